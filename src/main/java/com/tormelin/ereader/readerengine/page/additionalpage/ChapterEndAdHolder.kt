/*
 * Chapter-end ad page that holds an optional ad view and forwards clearing to it, doing nothing
 * while no view is attached.
 */
package com.tormelin.ereader.readerengine.page.additionalpage

import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader3.pt.R

class ChapterEndAdHolder : AdditionalPage() {

    @JvmField
    var adView: ReadPageChapterEndAdView? = null

    /**
     * 清理View
     */
    fun clearView() {
        adView?.clearView()
    }

    companion object {

        /**
         * Read once from the dimension resource on first companion access and truncated by toInt,
         * so 250.7 pixels becomes 250.
         */
        val templateHeight = CDApplication.CONTEXT.resources
                .getDimension(R.dimen.gnt_medium_template_view_height).toInt()

    }
}
