/*
 * Hosts an ad card shown inside a reading page. It inflates its layout on construction and can
 * show an optional bitmap snapshot. The page passes each touch event to handleTouch using
 * coordinates in the page's own space, and offsetX and offsetY shift each candidate view's
 * on-screen corner into that space. A press stays pending only while horizontal movement stays
 * within touch slop. An up event then calls performClick on the view that was hit at down time.
 */
package com.tormelin.ereader.readerengine.page

import android.content.Context
import android.graphics.Bitmap
import android.graphics.PointF
import android.graphics.Rect
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.FrameLayout
import com.tormelin.app.ereader.R
import com.tormelin.ereader.core.widget.RoundCornerImageView
import com.tormelin.ereader.readerengine.model.ReadPageBookInfo
import com.tormelin.ereader.readerengine.model.ReadPageChapterInfo

class ReadPageThirdAdView @JvmOverloads constructor(
    context: Context
) : FrameLayout(context)  {
    /**
     * Set on down when the point falls inside a clickable view; cleared by the next down or by a
     * move past touch slop.
     */
    private var clickPending = false
    private var pressedView: View? = null
    /**
     * Added to a view's on-screen top-left before hit-testing, so a view at left 100 with offsetX
     * 20 is tested from x 120.
     */
    var offsetX: Float = 0F
    var offsetY: Float = 0F
    /**
     * Replaced on every down; later moves compare only its x.
     */
    private var downPoint = PointF()

    init {
        inflateLayout(context)
    }
    private fun getClickableView(): ArrayList<View> {
        return arrayListOf()
    }

    fun setSnapshot(bitmap: Bitmap?) {
        // A null bitmap clears the image view instead of leaving the previous snapshot showing.
        if (bitmap==null){
            findViewById<RoundCornerImageView>(R.id.adSnapshotView)?.setImageDrawable(null)
        }else{
            findViewById<RoundCornerImageView>(R.id.adSnapshotView)?.setImageBitmap(bitmap)
        }
    }

    fun bindChapter(bookInfo: ReadPageBookInfo, chapterInfo: ReadPageChapterInfo) {
        // A null or blank book id returns before listeners are set up.
        if (chapterInfo.bookId.isNullOrBlank()){
            return
        }
        initListeners()
    }



    fun inflateLayout(context: Context) {
        LayoutInflater.from(context)
            .inflate(com.tormelin.ereader3.pt.R.layout.read_page_third_ad_view, this)

        initListeners()
    }
    fun handleTouch(x: Float, y: Float, event: MotionEvent) : Boolean{
        when(event.action) {
            MotionEvent.ACTION_DOWN -> {

                clickPending = false
                pressedView = null

                downPoint = PointF(x, y)

                // The first view whose shifted area holds the point wins, and down returns true at
                // once. For example, a visible rect at left 100 and top 200, offsetY -50 and a
                // 300x150 view give an area from 100,150 to 400,300.
                getClickableView().forEach {
                    val loc = IntArray(2)
                    Rect().run {
                        it.getGlobalVisibleRect(this)

                        loc[0] = left
                        loc[1] = top

                        // Inside apply, left and top refer to the new Rect, so right and bottom
                        // are built from the shifted corner.
                        Rect().apply {
                            left = loc[0] + offsetX.toInt()
                            top = loc[1] + offsetY.toInt()
                            right = left + it.width
                            bottom = top + it.height
                        }
                    }.also { area ->
                        if (area.contains(x.toInt(), y.toInt())) {
                            clickPending = true
                            pressedView = it

                            return clickPending
                        }
                    }
                }
            }
            MotionEvent.ACTION_MOVE -> {
                // Only horizontal drift is measured, so a vertical drag past slop keeps the press
                // pending.
                if (Math.abs(x - downPoint.x) > ViewConfiguration.get(getContext()).scaledTouchSlop) {
                    clickPending = false
                    pressedView = null
                }
            }
            MotionEvent.ACTION_UP -> {
                // The click goes to the view stored at down, not to whatever lies under the up
                // point.
                if (clickPending) pressedView?.performClick()
            }
        }
        // Up does not reset clickPending, so it returns the same flag it had before the click.
        return clickPending
    }
    override fun onFinishInflate() {
        super.onFinishInflate()
        initListeners()
    }

    fun initListeners() {

    }

    fun release(){

    }
}
