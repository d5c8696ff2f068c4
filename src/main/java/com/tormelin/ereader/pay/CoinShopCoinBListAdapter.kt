/*
 * Shows coin shop items as selectable rows in a RecyclerView list and reports row taps and expired
 * activity countdowns through one shared listener. setItems marks the default items as selected
 * and replaces the list. Each bind sets the text, the selection state and the icons loaded through
 * Coil. The countdown and the charge tag are set apart from the bind, on each window attach, and
 * the countdown is reset on detach, so only rows on screen run a timer.
 */
package com.tormelin.ereader.pay

import android.annotation.SuppressLint
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import coil.Coil
import coil.request.Disposable
import coil.request.ImageRequest
import coil.target.Target
import com.tormelin.ereader.model.CoinShopItem
import com.tormelin.ereader.ui.widget.SimpleCountdownView
import com.tormelin.ereader.util.SpanTextHelper
import com.tormelin.ereader3.pt.R

/**
 * autoRelease is passed to the countdown view of every row when its holder is created.
 */
class CoinShopCoinBListAdapter(
    private val autoRelease: Boolean = true
) : RecyclerView.Adapter<CoinShopCoinBListAdapter.CoinShopCoinListAdapterViewHolder>() {

    /**
     * Holds the list reference given to setItems itself, so changes made to that list by the
     * caller show up here.
     */
    private var items = ArrayList<CoinShopItem>()

    /**
     * Receives row taps and expiry events; while it is null, both are dropped.
     */
    var listener: ItemClickListener? = null


    /**
     * Marks every item whose isDefault is set as selected, but does not clear isSelected on the
     * others. A null list empties the adapter.
     */
    fun setItems(items: ArrayList<CoinShopItem>?) {
        items?.forEach { item ->
            if (item.isDefault) {
                item.isSelected = true
            }
        }
        this.items = items ?: arrayListOf()
        this.notifyDataSetChanged()
    }

    /**
     * Stops the timer of a row leaving the screen; onViewAttachedToWindow starts it again when the
     * row comes back.
     */
    override fun onViewDetachedFromWindow(holder: CoinShopCoinListAdapterViewHolder) {
        holder.releaseCountdown()
        super.onViewDetachedFromWindow(holder)
    }

    override fun onViewAttachedToWindow(holder: CoinShopCoinListAdapterViewHolder) {
        super.onViewAttachedToWindow(holder)
        // The countdown is bound here, not in onBindViewHolder, so each attach recomputes the time
        // left from the current clock.
        holder.bindCountdown(items[holder.position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CoinShopCoinListAdapterViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.coin_shop_coin_b_list_item, parent, false)
        return CoinShopCoinListAdapterViewHolder(view, this)
    }

    override fun onBindViewHolder(holder: CoinShopCoinListAdapterViewHolder, position: Int) {
        holder.bindItem(items[position])
    }

    /**
     * Returns null for any position outside the list, for example -1 or a position equal to the
     * size.
     */
    fun getItem(position: Int): CoinShopItem? {
        if (position in items.indices) {
            return items.getOrNull(position)
        }
        return null
    }

    override fun getItemCount(): Int {
        return items.size
    }

    inner class CoinShopCoinListAdapterViewHolder(view: View, val adapter: CoinShopCoinBListAdapter) :
        RecyclerView.ViewHolder(view) {
        val contentRootView = itemView.findViewById<ViewGroup>(R.id.contentRootView)
        val titleView = itemView.findViewById<TextView>(R.id.titleView)
        val priceView = itemView.findViewById<TextView>(R.id.priceView)
        val subTitleView = itemView.findViewById<TextView>(R.id.subTitleView)
        val couponExtView = itemView.findViewById<TextView>(R.id.couponExtView)
        val chargeItemTagView = itemView.findViewById<TextView>(R.id.chargeItemTagView)
        val tipView = itemView.findViewById<TextView>(R.id.tipView)
        val countdownView = itemView.findViewById<SimpleCountdownView>(R.id.countdownView)
        // The icon requests of the item last bound to this row; binding another item cancels them.
        private var subTitleIconRequest: Disposable? = null
        private var couponIconRequest: Disposable? = null

        init {
            view.setOnClickListener {
                // Reads the holder's position when the tap happens, not when the holder was
                // created, so the listener gets the row's current index.
                adapter.listener?.onItemClick(adapter, view, position)
            }
            countdownView.setAutoRelease(adapter.autoRelease)
        }

        /**
         * The time left until activityEndTime is turned into seconds. A live timer runs only when
         * needExpose is off or actTime is not positive. When needExpose is on and actTime is
         * positive, the view shows actTime as fixed text and no timer runs.
         */
        fun bindCountdown(data: CoinShopItem) {
            val endTimestamp = data.activityEndTime()
            val remaining = (endTimestamp - System.currentTimeMillis()) / 1000
            if (!data.needExpose || data.actTime <= 0) {
                if (remaining > 0) {
                    countdownView.visibility = View.VISIBLE
                    countdownView.setOnCountdownListener(object : SimpleCountdownView.CountdownListener {
                        override fun onExpired() {
                            adapter.listener?.onExpired()
                        }
                    })
                    countdownView.startCountdown(remaining)
                } else if (data.actTime > 0) {
                    countdownView.visibility = View.GONE
                    countdownView.reset()
                    adapter.listener?.onExpired()
                } else {
                    countdownView.visibility = View.GONE
                    countdownView.reset()
                }
            } else {
                countdownView.visibility = View.VISIBLE
                countdownView.setCountdownText(data.actTime)
                countdownView.reset()
            }

            // The tag depends on the countdown visibility set just above, so these two steps must
            // stay in this order. For example, a selected item with a running timer hides its tag,
            // even if the tag text is not blank.
            if (data.isSelected && countdownView.visibility != View.VISIBLE
                && !data.chargeItemTag.isNullOrBlank()
            ) {
                chargeItemTagView.visibility = View.VISIBLE
                chargeItemTagView.text = data.chargeItemTag

            } else {
                chargeItemTagView.visibility = View.GONE
                chargeItemTagView.text = ""
            }


        }

        /**
         * Any exception while filling the row is printed and dropped. Fields not yet set at that
         * point keep the values from the item this row showed before.
         */
        @SuppressLint("RestrictedApi")
        fun bindItem(item: CoinShopItem) {
            try {
                contentRootView.isSelected = item.isSelected
                // The value 18 is passed as it is to SpanTextHelper.formatDetail.
                titleView.text =
                    SpanTextHelper.formatDetail(item.detail, 18)
                priceView.text = item.title

                // subTitle sub 充值项返利描述
                subTitleIconRequest?.dispose()
                if (item.extStr.isNullOrEmpty()) {
                    subTitleView.visibility = View.GONE
                    subTitleView.text = ""
                    subTitleView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
                } else {
                    subTitleView.visibility = View.VISIBLE
                    subTitleView.text = item.extStr
                    // The old drawable is cleared before the load starts, so the row shows no icon
                    // until the new one arrives. If the load fails, the row stays without an icon.
                    subTitleView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
                    // size(30) asks Coil for a 30 by 30 pixel image. Crossfade is off because the
                    // result goes straight into a compound drawable and not into an ImageView.
                    val request = ImageRequest.Builder(subTitleView.context)
                        .data(item.extIconUrl)
                        .size(30)
                        .target(object : Target {
                            override fun onStart(placeholder: Drawable?) {
                            }

                            override fun onSuccess(result: Drawable) {
                                // runCatching drops any exception thrown while setting the
                                // drawable on a view that may have been reused by then.
                                runCatching {
                                    subTitleView.setCompoundDrawablesWithIntrinsicBounds(
                                        result,
                                        null,
                                        null,
                                        null
                                    )
                                }
                            }

                            override fun onError(error: Drawable?) {
                            }
                        })
                        .crossfade(false)
                        .build()
                    // The Disposable is kept so that the next bindItem on this holder can cancel
                    // this load.
                    subTitleIconRequest = Coil.imageLoader(subTitleView.context).enqueue(request)
                }

                // sub 充值项优惠券标签内容
                couponIconRequest?.dispose()
                if (item.couponRemark.isNullOrBlank()) {
                    couponExtView.visibility = View.GONE
                    couponExtView.text = ""
                    couponExtView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
                } else {
                    couponExtView.visibility = View.VISIBLE
                    couponExtView.text = item.couponRemark
                    val request = ImageRequest.Builder(couponExtView.context)
                        .data(item.couponExtIconUrl)
                        .size(30)
                        .target(object : Target {
                            override fun onStart(placeholder: Drawable?) {
                            }

                            override fun onSuccess(result: Drawable) {
                                runCatching {
                                    couponExtView.setCompoundDrawablesWithIntrinsicBounds(
                                        result,
                                        null,
                                        null,
                                        null
                                    )
                                }
                            }

                            override fun onError(error: Drawable?) {

                            }
                        })
                        .crossfade(false)
                        .build()
                    // Kept for the same reason as subTitleIconRequest: the next bind on this
                    // holder disposes it.
                    couponIconRequest = Coil.imageLoader(couponExtView.context).enqueue(request)
                }

                // The tip view is shown only when percentage has non-blank text, and it then shows
                // that text as it is.
                if (item.percentage.isNullOrBlank()) {
                    tipView.visibility = View.GONE
                    tipView.text = ""
                } else {
                    tipView.visibility = View.VISIBLE
                    tipView.text = item.percentage
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        fun releaseCountdown() {
            countdownView.reset()
        }
    }

    /**
     * onExpired is called by a running countdown when it ends. It is also called straight from
     * bindCountdown when a row is attached after its end time has passed, so it can fire again
     * each time such a row is attached.
     */
    interface ItemClickListener {
        fun onItemClick(
            adapter: CoinShopCoinBListAdapter,
            view: View,
            position: Int
        )

        fun onExpired()
    }
}
