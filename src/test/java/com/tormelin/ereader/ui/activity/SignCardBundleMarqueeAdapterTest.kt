/*
 * Checks a sign card bundle marquee row. Text inside braces is shown without its braces and
 * coloured by exactly one ForegroundColorSpan. The card icons light up according to the value
 * given to the adapter, and a message whose flag is false hides the whole card group.
 */
package com.tormelin.ereader.ui.activity

import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.tormelin.ereader.model.MarqueeMsg
import com.tormelin.ereader.model.SignCardBundleInfoGain
import com.tormelin.ereader3.pt.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SignCardBundleMarqueeAdapterTest {
    @Test
    fun rowHighlightsMarkedTextAndLightsOneCardPerPurchase() {
        val adapter = SignCardBundleMarqueeAdapter(RuntimeEnvironment.getApplication(), SignCardBundleInfoGain(1))
        // The closed pair {50} becomes the coloured span; the last lone { has no closing brace, so
        // it stays as plain text and gets no span.
        val row = adapter.generateMarqueeItemView(MarqueeMsg("Sign in for {50} coins {", true))
        val text = row.findViewById<TextView>(R.id.contentView).text as Spanned
        assertEquals("Sign in for 50 coins {", text.toString())
        val span = text.getSpans(0, text.length, ForegroundColorSpan::class.java).single()
        assertEquals("50", text.substring(text.getSpanStart(span), text.getSpanEnd(span)))
        fun icon(id: Int) = shadowOf(row.findViewById<ImageView>(id).drawable).createdFromResId
        // With 1 given to SignCardBundleInfoGain, the first icon uses the activation drawable and
        // the second the inactivated one.
        assertEquals(R.drawable.limit_card_free_coin_card_activation, icon(R.id.taskIcon1))
        assertEquals(R.drawable.limit_card_free_coin_card_inactivated, icon(R.id.taskIcon2))
        val plain = adapter.generateMarqueeItemView(MarqueeMsg("No cards", false))
        assertEquals(View.GONE, plain.findViewById<View>(R.id.cardTaskGroup).visibility)
    }
}
