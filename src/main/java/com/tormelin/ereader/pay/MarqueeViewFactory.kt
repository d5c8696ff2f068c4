/*
 * Builds one marquee row per MarqueeMsg by inflating the coin shop marquee item layout and filling
 * its text view with styled content from SpanTextHelper.
 */
package com.tormelin.ereader.pay

import marquee.BaseMarqueeItemFactory

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import com.tormelin.ereader.core.util.DisplayUtil
import com.tormelin.ereader.model.MarqueeMsg
import com.tormelin.ereader.util.SpanTextHelper
import com.tormelin.ereader3.pt.R

class MarqueeViewFactory(context: Context) : BaseMarqueeItemFactory<LinearLayout, MarqueeMsg>(context) {
    /**
     * Created once per factory and reused for every item view.
     */
    val inflater: LayoutInflater = LayoutInflater.from(context)
    override fun createItemView(data: MarqueeMsg): LinearLayout {
        // With a null root the inflated row is not attached to any parent, so the caller must add
        // it to its own container.
        val view = inflater.inflate(R.layout.coin_shop_b_marquee_item, null) as LinearLayout
        // The font size passed is 12sp converted to pixels for this context, so text scales with
        // the user's font setting.
        view.findViewById<TextView>(R.id.contentView).text =
            SpanTextHelper.buildSpannedText(
                data.content,
                Color.parseColor("#af672f"),
                true,
                true,
                DisplayUtil.sp2pxInt(context, 12F)
            )
        return view
    }
}
