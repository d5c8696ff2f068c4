package com.tormelin.ereader.widget

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable

/**
 * Stands in a text for the image at [url] while it loads: draws nothing until [wrappedDrawable] is set, then that.
 */
class UrlDrawableWrapper(val url: String) : Drawable() {
    var wrappedDrawable: Drawable? = null

    override fun draw(canvas: Canvas) {
        wrappedDrawable?.draw(canvas)
    }

    override fun setAlpha(alpha: Int) {
        wrappedDrawable?.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        wrappedDrawable?.colorFilter = colorFilter
    }

    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
}
