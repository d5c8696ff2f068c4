package com.tormelin.ereader.core.util

import android.content.Context
import android.util.TypedValue
import kotlin.math.roundToInt

object DisplayUtil {
    fun dp2pxInt(context: Context, dp: Float): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.resources.displayMetrics).roundToInt()

    fun sp2pxInt(context: Context, sp: Float): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.resources.displayMetrics).roundToInt()

    /** [dp] of a design [designWidthDp] wide, scaled to the screen's width (so it keeps its share of the width). */
    fun dp2pxIntInStrictDesignSize(context: Context, designWidthDp: Int, dp: Float): Int =
        (getScreenWidth(context) * dp / designWidthDp).roundToInt()

    fun getScreenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels
}
