/*
 * Shows a list of SVIPCardInfo cards in a RecyclerView. setCards replaces the data and recomputes
 * hasFreeCard, which bind then reads to pad the paid cards. Countdown state is handled apart from
 * bind: it starts when a row is attached to the window and is reset when the row is detached. Buy
 * and question clicks, and countdown expiry, all go to one optional OnItemClickListener. Clicks
 * report the holder's adapterPosition.
 */
package com.tormelin.ereader.pay

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.core.kt.gone
import com.tormelin.ereader.core.kt.visible
import com.tormelin.ereader.core.util.DisplayUtil
import com.tormelin.ereader.model.SVIPCardInfo
import com.tormelin.ereader.ui.widget.SimpleCountdownView
import com.tormelin.ereader.util.SpanTextHelper
import com.tormelin.ereader3.pt.R

/**
 * Passed to every holder's countdown view through setAutoRelease.
 */
class SVIPCardAdapter(private val autoRelease: Boolean = true) :
    RecyclerView.Adapter<SVIPCardAdapter.SVIPCardAdapterViewHolder>() {

    private var cards = arrayListOf<SVIPCardInfo>()
    /**
     * 6.5dp in pixels, computed once from the application context.
     */
    private val itemPadding: Int = DisplayUtil.dp2pxInt(
        CDApplication.CONTEXT,
        6.5F
    )
    /**
     * True when at least one card in the current list is free. It is only refreshed by setCards.
     */
    private var hasFreeCard: Boolean = false

    /**
     * A null list becomes an empty one. hasFreeCard must be updated before notifyDataSetChanged,
     * because the rebinds it triggers read it.
     */
    fun setCards(cards: ArrayList<SVIPCardInfo>?) {
        this.cards = cards ?: arrayListOf()
        hasFreeCard = this.cards.any { it.isFree }
        notifyDataSetChanged()
    }

    /**
     * Resets the countdown before the row leaves the screen, so an off-screen row does not keep
     * counting.
     */
    override fun onViewDetachedFromWindow(holder: SVIPCardAdapterViewHolder) {
        holder.releaseCountdown()
        super.onViewDetachedFromWindow(holder)
    }

    override fun onViewAttachedToWindow(holder: SVIPCardAdapterViewHolder) {
        super.onViewAttachedToWindow(holder)
        // The countdown is bound here rather than in bind, so it is rebuilt from the current time
        // each time the row reappears.
        holder.bindCountdown(cards[holder.position])
    }

    inner class SVIPCardAdapterViewHolder(val containerView: View) :
        RecyclerView.ViewHolder(containerView) {

        val backgroundView: ImageView = containerView.findViewById(R.id.backgroundView)
        val titleView: TextView = containerView.findViewById(R.id.titleView)
        val subTitleView: TextView = containerView.findViewById(R.id.subTitleView)
        val buyButton: TextView = containerView.findViewById<TextView>(R.id.buyBtn).apply {
            setOnClickListener {
                // The listener field is read at click time, so a listener set after the holders
                // were created still gets the clicks.
                onItemClickListener?.onBuyClick(this@SVIPCardAdapter, it, adapterPosition)
            }
        }
        val questionButton: View = containerView.findViewById<View>(R.id.questionBtn).apply {
            setOnClickListener {
                onItemClickListener?.onQuestionClick(this@SVIPCardAdapter, it, adapterPosition)
            }
        }
        val countdownView: SimpleCountdownView = containerView.findViewById<SimpleCountdownView>(R.id.countdownView)
            .apply {
                setAutoRelease(autoRelease)
            }

        val tipView: TextView = containerView.findViewById(R.id.tipView)

        /**
         * Picks one of four cases. If needExpose is set and actTime > 0, it shows actTime as fixed
         * text with no ticking. Otherwise, if the end time is still ahead, it ticks down from the
         * seconds left; for example, 90,500 ms left gives 90. Otherwise, if actTime > 0, it hides
         * the countdown and reports it finished at once. In any other case it just hides the
         * countdown.
         */
        fun bindCountdown(card: SVIPCardInfo) {
            val timeLeft = (card.activityEndTime() - System.currentTimeMillis()) / 1000
            if (card.needExpose && card.actTime > 0) {
                countdownView.visibility = View.VISIBLE
                countdownView.setCountdownText(card.actTime)
                countdownView.reset()
            } else if (timeLeft > 0) {
                countdownView.visibility = View.VISIBLE

                countdownView.setOnCountdownListener(
                    object : SimpleCountdownView.CountdownListener {
                        override fun onExpired() {
                            onItemClickListener?.onCountdownFinished()
                        }
                    }
                )
                // 开始倒计时
                countdownView.startCountdown(timeLeft)
            } else if (card.actTime > 0) {
                countdownView.visibility = View.GONE
                countdownView.reset()
                onItemClickListener?.onCountdownFinished()
            } else {
                countdownView.visibility = View.GONE
                countdownView.reset()
            }
            // A null tipStr makes the comparison false, so the tip stays hidden. It shows only
            // when the countdown is hidden and the tip has non-blank text.
            if (countdownView.visibility != View.VISIBLE && card.tipStr?.isBlank() == false) {
                tipView.text = card.tipStr
                tipView.visible()
            } else {
                tipView.gone()
            }
        }

        /**
         * Each branch sets both the visible and the gone state, because recycled holders keep
         * whatever state the previous card left. A null card hides the whole row.
         */
        fun bind(card: SVIPCardInfo?) {
            if (card == null) {
                itemView.gone()
            } else {
                itemView.visible()
                // A paid card gets itemPadding above and below only when the list also holds a
                // free card. For example, with [free, paid] the paid card is padded, while with
                // [paid, paid] it gets 0.
                val verticalPadding =
                    if (!card.isFree && hasFreeCard) itemPadding else 0
                itemView.setPadding(
                    0, verticalPadding, 0,
                    verticalPadding
                )
                if (card.isFree) {
                    backgroundView.setImageDrawable(
                        backgroundView.context.getDrawable(
                            R.drawable.svip_card_view_free_bg
                        )
                    )
                } else {
                    backgroundView.setImageDrawable(
                        backgroundView.context.getDrawable(
                            R.drawable.svip_card_view_chargeable_bg
                        )
                    )
                }

                if (card.title.isNullOrBlank()) {
                    titleView.gone()
                } else {
                    titleView.visible()
                    titleView.text = card.title
                }


                // Free cards let the subtitle wrap to two lines; paid cards keep it to one.
                if (card.isFree)
                    subTitleView.maxLines = 2
                else
                    subTitleView.maxLines = 1

                if (card.subTitle.isNullOrBlank()) {
                    subTitleView.gone()
                } else {
                    subTitleView.visible()
                    // subTitle is non-null here because of the isNullOrBlank check above.
                    subTitleView.text =
                        SpanTextHelper.buildSpannedText(
                            card.subTitle!!,
                            Color.parseColor("#ffc703"),
                            false,
                            false,
                            DisplayUtil.sp2pxInt(
                                subTitleView.context,
                                12F
                            )
                        )
                }
                if (card.btnString.isNullOrBlank()) {
                    buyButton.gone()
                } else {
                    buyButton.visible()
                    buyButton.text = card.btnString
                }
            }
        }

        fun releaseCountdown() {
            countdownView.reset()
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): SVIPCardAdapterViewHolder {
        // attachToRoot is false because the RecyclerView attaches the row itself. The parent is
        // still passed so the layout's params come from it.
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.svip_card_view_list_item, parent, false)
        return SVIPCardAdapterViewHolder(view)
    }

    /**
     * Returns null for any position outside the list instead of throwing.
     */
    fun getItem(position: Int): SVIPCardInfo? {
        return cards.getOrNull(position)
    }

    override fun onBindViewHolder(viewHolder: SVIPCardAdapterViewHolder, position: Int) {
        // An out-of-range position binds null, which hides the row.
        viewHolder.bind(cards.getOrNull(position))
    }

    override fun getItemCount() = cards.size

    /**
     * Holds at most one listener; passing null removes it.
     */
    private var onItemClickListener: OnItemClickListener? = null

    fun setOnItemClickListener(listener: OnItemClickListener?) {
        onItemClickListener = listener
    }

    interface OnItemClickListener {
        fun onBuyClick(adapter: SVIPCardAdapter, view: View, position: Int)
        fun onQuestionClick(adapter: SVIPCardAdapter, view: View, position: Int)
        /**
         * Carries no position. It fires when a ticking countdown expires, or at once from
         * bindCountdown when actTime > 0 but the end time has passed.
         */
        fun onCountdownFinished()
    }
}
