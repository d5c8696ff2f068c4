/*
 * Makes every instance bold, keeping the typeface that the layout or style gave it.
 */
package com.tormelin.component.pointscenter.view.widget

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/** The points center's title text: bold. */
open class TypefaceTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {
    init {
        // The superclass constructor has already applied the XML attributes, so typeface here is
        // the one from the layout.
        setTypeface(typeface, Typeface.BOLD)
    }
}
