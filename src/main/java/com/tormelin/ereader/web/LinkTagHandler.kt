package com.tormelin.ereader.web

import android.text.Editable
import android.text.Html
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import org.xml.sax.XMLReader

/**
 * Makes each <linked>…</linked> of an HTML text clickable, numbered from 1 in order (not <link>: Android's HTML parser
 * takes that as an empty element).
 */
class LinkTagHandler(private val listener: LinkClickListener) : Html.TagHandler {
    private var start = 0
    private var count = 0

    override fun handleTag(opening: Boolean, tag: String, output: Editable, xmlReader: XMLReader) {
        if (!tag.equals("linked", ignoreCase = true)) return
        if (opening) {
            start = output.length
            return
        }
        val position = ++count
        output.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) = listener.onLinkClick(widget, position)
        }, start, output.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
}
