package com.tormelin.ereader.util

import android.graphics.Color
import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.core.util.DisplayUtil

/** Renders the server's texts with highlight marks: each part written between `{` and `}` is highlighted. */
object SpanTextHelper {

    /**
     * [content] with its marks dropped and each marked part in [color], bold when [bold], and [textSizePx] large when
     * [sized]. A `{` without its `}` stays as it is.
     */
    fun buildSpannedText(content: String?, color: Int, bold: Boolean, sized: Boolean, textSizePx: Int): CharSequence {
        val text = SpannableStringBuilder()
        var rest = content.orEmpty()
        while (true) {
            val start = rest.indexOf('{')
            val end = if (start < 0) -1 else rest.indexOf('}', start + 1)
            if (end < 0) return text.append(rest)
            text.append(rest, 0, start)
            val from = text.length
            text.append(rest, start + 1, end)
            text.setSpan(ForegroundColorSpan(color), from, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            if (bold) text.setSpan(StyleSpan(Typeface.BOLD), from, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            if (sized) text.setSpan(AbsoluteSizeSpan(textSizePx), from, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            rest = rest.substring(end + 1)
        }
    }

    /** A coin pack's text (as "{500} coins"): its marked part bold, in the shop's orange, [textSizeSp] large. */
    fun formatDetail(detail: String?, textSizeSp: Int): CharSequence = buildSpannedText(
        detail, Color.parseColor("#ff6a2b"), true, true, DisplayUtil.sp2pxInt(CDApplication.CONTEXT, textSizeSp.toFloat())
    )
}
