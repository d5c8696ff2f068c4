/*
 * Bottom dialog that offers to buy a whole book. bindBook wires the two buttons and fills in the
 * cover, name, author, price and the user's balance, then applies day or night colors. Button taps
 * go to an OnBuyFullBookListener, which dismiss clears, so a reused dialog needs setListener
 * again. updateMoney re-reads only the balance. It does nothing while the dialog is hidden.
 * bindBook looks views up by id, so the content view must already exist when it is called.
 */
package com.tormelin.ereader.ui.dialog

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import coil.Coil
import coil.request.ImageRequest
import com.tormelin.app.ereader.R.id as AppId
import com.tormelin.ereader.core.business.user.UserManager
import com.tormelin.ereader.core.widget.BottomDialog
import com.tormelin.ereader.core.widget.RoundCornerImageView
import com.tormelin.ereader.model.FullBook
import com.tormelin.ereader.readerengine.ReadBookControl
import com.tormelin.ereader3.pt.R
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper

class BuyFullBookDialog(
    context: Context,
    private val nightMode: Boolean = false
) : BottomDialog(context), View.OnClickListener {

    /**
     * Holds the listener only until dismiss. While it is null, button taps are only tracked.
     */
    private var listener: OnBuyFullBookListener? = null
    fun setListener(listener: OnBuyFullBookListener?) {
        this.listener = listener
    }

    override fun getContentViewResId(): Int {
        return R.layout.dialog_buy_full_book
    }

    /**
     * The listener is dropped before the dialog closes, so the dialog stops referencing the caller
     * once dismissed.
     */
    override fun dismiss() {
        listener = null
        super.dismiss()
    }

    override fun onClick(v: View) {
        when (v.id) {
            // These two ids are the only handled ones. Any other click only reaches the tracking
            // call.
            R.id.rechargeBtn -> listener?.onRecharge()
            R.id.buyBtn -> listener?.onBuy()
        }

        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    interface OnBuyFullBookListener {
        fun onRecharge()

        fun onBuy()
    }

    fun updateMoney() {
        try {
            // The isShowing check leaves a hidden dialog's views untouched. Any exception from the
            // lookup is printed and swallowed.
            if (isShowing) {
                // A null user or a null money value yields an empty string, which is shown as "0".
                // A money value of 120 is shown as "120".
                val money =
                    UserManager.user?.money
                        ?.toString().orEmpty()
                if (money.isEmpty()) {
                    findViewById<TextView>(AppId.accountMoneyView).text = "0"
                } else {
                    findViewById<TextView>(AppId.accountMoneyView).text = money
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun bindBook(book: FullBook) {
        // Click listeners are attached here rather than at creation, so both buttons stay inert
        // until bindBook runs.
        findViewById<TextView>(AppId.rechargeBtn).setOnClickListener(this)
        findViewById<TextView>(AppId.buyBtn).setOnClickListener(this)

        findViewById<RoundCornerImageView>(AppId.bookCoverView).let { bookCoverView ->
            val imageLoader = Coil.imageLoader(bookCoverView.context)
            val request = ImageRequest.Builder(bookCoverView.context)
                .data(book.coverUrl).target(bookCoverView).apply {
                    placeholder(R.drawable.default_book_cover_icon)
                    error(R.drawable.default_book_cover_icon)
                    fallback(R.drawable.default_book_cover_icon)
                }.build()
            imageLoader.enqueue(request)
        }

        findViewById<TextView>(AppId.bookNameView).text = book.bookName
        findViewById<TextView>(AppId.bookAuthorView).text = book.author
        findViewById<TextView>(AppId.needMoneyView).text = book.needCoin.toString()

        // Same balance rule as updateMoney, applied without the isShowing check.
        val money = UserManager.user?.money?.toString().orEmpty()
        if (money.isEmpty()) {
            findViewById<TextView>(AppId.accountMoneyView).text = "0"
        } else {
            findViewById<TextView>(AppId.accountMoneyView).text = money
        }
        // Colors are applied last, after every bound view has its content.
        applyTheme()
    }

    /**
     * 按阅读器的夜间模式切换日/夜间配色
     */
    fun applyTheme() {
        // Night colors need both the constructor flag and the reader's current night mode. If
        // either is false, the day palette is used. For example, nightMode true with the reader in
        // day mode gives day colors.
        if (nightMode && ReadBookControl.getInstance().isNightMode()) {
            findViewById<LinearLayout>(AppId.rootView).setBackgroundColor(context.resources.getColor(R.color.night_theme_bg_color))
            findViewById<TextView>(AppId.titleView).setTextColor(context.resources.getColor(R.color.main_text_night_color))
            findViewById<TextView>(AppId.rechargeBtn).setTextColor(context.resources.getColor(R.color.main_primary_night_color))
            findViewById<View>(AppId.divider1View).setBackgroundColor(context.resources.getColor(R.color.divider_night_color))
            // The mask over the cover is tinted only at night. The day branch sets it back to 0, a
            // fully transparent color.
            findViewById<RoundCornerImageView>(AppId.bookCoverMaskView).setBackgroundColor(Color.parseColor("#80000000"))
            findViewById<TextView>(AppId.moneyHintView).setTextColor(context.resources.getColor(R.color.main_primary_night_color))
            findViewById<TextView>(AppId.needMoneyView).setTextColor(context.resources.getColor(R.color.main_primary_night_color))
            findViewById<TextView>(AppId.buyFullBookTipView).setTextColor(context.resources.getColor(R.color.second_text_night_color))
            findViewById<TextView>(AppId.bookNameView).setTextColor(context.resources.getColor(R.color.main_text_night_color))
            findViewById<TextView>(AppId.bookAuthorView).setTextColor(context.resources.getColor(R.color.second_text_night_color))
            findViewById<View>(AppId.divider2View).setBackgroundColor(context.resources.getColor(R.color.divider_night_color))
            findViewById<TextView>(AppId.remainingHintView).setTextColor(context.resources.getColor(R.color.main_text_night_color))
            findViewById<TextView>(AppId.accountMoneyView).setTextColor(context.resources.getColor(R.color.main_text_night_color))
            findViewById<TextView>(AppId.coinHintView).setTextColor(context.resources.getColor(R.color.second_text_night_color))
            findViewById<TextView>(AppId.buyBtn).setBackgroundResource(R.drawable.confirm_buy_full_book_btn_night)
            findViewById<TextView>(AppId.buyBtn).setTextColor(Color.parseColor("#896d6a"))
        } else {
            findViewById<LinearLayout>(AppId.rootView).setBackgroundColor(context.resources.getColor(R.color.white))
            findViewById<TextView>(AppId.titleView).setTextColor(context.resources.getColor(R.color.main_text_color))
            findViewById<TextView>(AppId.rechargeBtn).setTextColor(context.resources.getColor(R.color.main_primary_color))
            findViewById<View>(AppId.divider1View).setBackgroundColor(Color.parseColor("#e5e5e5"))
            findViewById<RoundCornerImageView>(AppId.bookCoverMaskView).setBackgroundColor(0)
            findViewById<TextView>(AppId.moneyHintView).setTextColor(context.resources.getColor(R.color.main_primary_color))
            findViewById<TextView>(AppId.needMoneyView).setTextColor(context.resources.getColor(R.color.main_primary_color))
            findViewById<TextView>(AppId.buyFullBookTipView).setTextColor(context.resources.getColor(R.color.second_text_color))
            findViewById<TextView>(AppId.bookNameView).setTextColor(context.resources.getColor(R.color.main_text_color))
            findViewById<TextView>(AppId.bookAuthorView).setTextColor(context.resources.getColor(R.color.second_text_color))
            findViewById<View>(AppId.divider2View).setBackgroundColor(Color.parseColor("#e5e5e5"))
            findViewById<TextView>(AppId.remainingHintView).setTextColor(context.resources.getColor(R.color.main_text_color))
            findViewById<TextView>(AppId.accountMoneyView).setTextColor(context.resources.getColor(R.color.main_text_color))
            findViewById<TextView>(AppId.coinHintView).setTextColor(context.resources.getColor(R.color.second_text_color))
            // The buy button changes both its background drawable and its text color, so both have
            // to be reset together.
            findViewById<TextView>(AppId.buyBtn).setBackgroundResource(R.drawable.confirm_buy_full_book_btn)
            findViewById<TextView>(AppId.buyBtn).setTextColor(context.resources.getColor(R.color.white))
        }
    }
}
