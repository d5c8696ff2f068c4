/*
 * Chapter-end recharge-coin page holding an optional coin view; clearView forwards to it and does
 * nothing while the view is null.
 */
package com.tormelin.ereader.readerengine.page.additionalpage

/**
 * 章末充值金币View持有者
 */
class ChapterEndRechargeCoinHolder : AdditionalPage() {
    /**
     * 章末充值金币View
     */
    @JvmField
    var rechargeCoinView: ReadPageChapterEndRechargeCoinItemView? = null

    /**
     * 清理View
     */
    fun clearView() {
        rechargeCoinView?.clearView()
    }
}
