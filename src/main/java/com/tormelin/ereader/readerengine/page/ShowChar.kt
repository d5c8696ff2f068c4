/*
 * Per-character layout record for a rendered page, holding the character text, its index, drawn
 * width, four corner points and a selection flag; toString prints every field.
 */
package com.tormelin.ereader.readerengine.page

import android.graphics.Point

/**
 * 字信息
 */
class ShowChar {
    var isSelected = false// 是否选中

    var index = 0// 索引

    var width = 0f//字符宽度

    var data = " "// 字符数据

    /**
     * Each corner starts as a new Point at (0,0) until layout sets it.
     */
    var topLeftPosition = Point()

    var topRightPosition = Point()

    var bottomLeftPosition = Point()

    var bottomRightPosition = Point()

    override fun toString(): String {
        return ("ShowChar [Data=" + data + ", IsSelected="
                + isSelected + ", TopLeftPosition=" + topLeftPosition + ", TopRightPosition="
                + topRightPosition + ", BottomLeftPosition=" + bottomLeftPosition + ", BottomRightPosition="
                + bottomRightPosition + ", width=" + width + ", Index=" + index + "]")
    }


}
