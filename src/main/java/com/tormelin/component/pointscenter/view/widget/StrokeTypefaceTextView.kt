package com.tormelin.component.pointscenter.view.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet

/** Bold text drawn with a white outline around the letters. */
class StrokeTypefaceTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    TypefaceTextView(context, attrs) {

    private val strokeWidthPx = 3 * resources.displayMetrics.density

    override fun onDraw(canvas: Canvas) {
        layout?.let {
            // The outline is the same layout drawn with a stroke underneath; super.onDraw fills it.
            paint.style = Paint.Style.STROKE
            paint.strokeWidth = strokeWidthPx
            paint.color = Color.WHITE
            canvas.save()
            canvas.translate(totalPaddingLeft.toFloat(), totalPaddingTop.toFloat())
            it.draw(canvas)
            canvas.restore()
            paint.style = Paint.Style.FILL
        }
        super.onDraw(canvas)
    }
}
