/*
 * Builds one marquee row per MarqueeMsg: SpanTextHelper styles the content text with a fixed pink
 * color and a 12sp size converted to pixels. When the message sets showIcon, two card icons switch
 * between active and inactive images based on the bundle gain passed in at construction.
 */
package com.tormelin.ereader.ui.activity

import marquee.BaseMarqueeItemFactory

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.tormelin.ereader.core.util.DisplayUtil
import com.tormelin.ereader.model.MarqueeMsg
import com.tormelin.ereader.model.SignCardBundleInfoGain
import com.tormelin.ereader.util.SpanTextHelper
import com.tormelin.ereader3.pt.R

class SignCardBundleMarqueeAdapter(
    context: Context,
    private var gain: SignCardBundleInfoGain
) :
    BaseMarqueeItemFactory<LinearLayout, MarqueeMsg>(context) {

    var inflater: LayoutInflater = LayoutInflater.from(context)

    override fun createItemView(data: MarqueeMsg): LinearLayout {
        // A new view is inflated with no parent on every call, so nothing is reused between rows.
        val view = inflater.inflate(R.layout.daily_coins_bundle_b_marquee_item, null) as LinearLayout

        val cardTaskGroup = view.findViewById<ViewGroup>(R.id.cardTaskGroup)
        val taskIcon1 = view.findViewById<ImageView>(R.id.taskIcon1)
        val taskIcon2 = view.findViewById<ImageView>(R.id.taskIcon2)

        val contentView = view.findViewById<TextView>(R.id.contentView)
        val textSize = DisplayUtil.sp2pxInt(context, 12f)
        contentView.text = SpanTextHelper.buildSpannedText(data.content,
            Color.parseColor("#ea328d"), true, true, textSize)

        if (data.showIcon) {
            cardTaskGroup.visibility = View.VISIBLE
            val buyNum = gain.buyNum
            // Icons fill in order from buyNum: 0 leaves both inactive, 1 activates only the first,
            // and 2 or more activate both.
            if (buyNum > 0) {
                taskIcon1.setImageResource(R.drawable.limit_card_free_coin_card_activation)
            } else {
                taskIcon1.setImageResource(R.drawable.limit_card_free_coin_card_inactivated)

            }

            if (buyNum > 1) {
                taskIcon2.setImageResource(R.drawable.limit_card_free_coin_card_activation)
            } else {
                taskIcon2.setImageResource(R.drawable.limit_card_free_coin_card_inactivated)
            }
        } else {
            // GONE is used rather than INVISIBLE, so the icon group takes no space in rows without
            // icons.
            cardTaskGroup.visibility = View.GONE
        }

        return view
    }
}
