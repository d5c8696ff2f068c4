/*
 * Binds the coin shop's daily coins bundle cards. Title, price and gift text are set on bind, and
 * each card's offer countdown runs only while its view is attached. Taps go to the listener's
 * onBuyClick with the tapped view and position. A countdown that reaches zero, or an offer found
 * already over, calls onExpired. The listener may be null, and then taps and expiries are dropped.
 */
package com.tormelin.ereader.pay

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tormelin.ereader.core.kt.gone
import com.tormelin.ereader.core.kt.visible
import com.tormelin.ereader.model.DailyCoinsBundleBCardInfo
import com.tormelin.ereader.ui.widget.SimpleCountdownView
import com.tormelin.ereader3.pt.R

/** The daily coins bundle cards of the coin shop's pager: a tap on the card buys it, on its gift area or help icon shows the gifts. */
class CoinShopBundleCardBAdapter : RecyclerView.Adapter<CoinShopBundleCardBAdapter.ViewHolder>() {

    /**
     * Held as given, not copied; replaced only by setCards.
     */
    private var cards = ArrayList<DailyCoinsBundleBCardInfo>()

    var listener: OnItemClickListener? = null

    abstract class OnItemClickListener {
        abstract fun onBuyClick(adapter: CoinShopBundleCardBAdapter, view: View, position: Int)

        /** A card's offer ran out. */
        abstract fun onExpired()
    }

    fun setCards(cards: ArrayList<DailyCoinsBundleBCardInfo>) {
        this.cards = cards
        notifyDataSetChanged()
    }

    /**
     * Null when out of range, e.g. the position -1 of a holder that is no longer bound.
     */
    fun getItem(position: Int): DailyCoinsBundleBCardInfo? = cards.getOrNull(position)

    override fun getItemCount() = cards.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.coin_shop_bundle_card_b_item, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val card = cards[position]
        holder.titleView.text = card.title
        holder.priceView.text = card.priceText
        holder.giftTextView.text = card.giftText
    }

    /**
     * The countdown starts here rather than on bind, so only cards on screen tick.
     */
    override fun onViewAttachedToWindow(holder: ViewHolder) {
        super.onViewAttachedToWindow(holder)
        getItem(holder.bindingAdapterPosition)?.let { holder.bindCountdown(it) }
    }

    /**
     * Stops the timer before the view leaves, so a recycled holder does not tick for an old card.
     */
    override fun onViewDetachedFromWindow(holder: ViewHolder) {
        holder.countdownView.reset()
        super.onViewDetachedFromWindow(holder)
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val titleView: TextView = view.findViewById(R.id.titleView)
        val priceView: TextView = view.findViewById(R.id.priceView)
        val giftTextView: TextView = view.findViewById(R.id.giftTextView)
        val countdownView: SimpleCountdownView = view.findViewById(R.id.countdownView)

        init {
            // All three views send onBuyClick; the listener tells them apart by the view passed.
            val click = View.OnClickListener { listener?.onBuyClick(this@CoinShopBundleCardBAdapter, it, bindingAdapterPosition) }
            view.findViewById<View>(R.id.rootView).setOnClickListener(click)
            view.findViewById<View>(R.id.giftContentViewGroup).setOnClickListener(click)
            view.findViewById<View>(R.id.illustrateIconView).setOnClickListener(click)
        }

        /** An offer not yet seen shows its whole time; a seen one counts down and tells the listener when it runs out. */
        fun bindCountdown(card: DailyCoinsBundleBCardInfo) {
            // Whole seconds left, truncated: 90,500 ms left gives 90.
            val left = (card.activityEndTime() - System.currentTimeMillis()) / 1000
            // Clears the timer of any card this holder showed before.
            countdownView.reset()
            when {
                card.actTime <= 0 -> countdownView.gone()
                // An offer not yet exposed shows its full actTime without counting down.
                card.needExpose -> {
                    countdownView.visible()
                    countdownView.setCountdownText(card.actTime)
                }
                left > 0 -> {
                    countdownView.visible()
                    countdownView.setOnCountdownListener(object : SimpleCountdownView.CountdownListener {
                        override fun onExpired() {
                            listener?.onExpired()
                        }
                    })
                    countdownView.startCountdown(left)
                }
                else -> {
                    countdownView.gone()
                    listener?.onExpired()
                }
            }
        }
    }
}
