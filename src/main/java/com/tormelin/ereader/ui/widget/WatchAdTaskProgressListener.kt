/*
 * Relays ad-watching progress callbacks to a bookshelf task view through the static updateProgress
 * helper, so the listener keeps no state of its own; a finish callback always reports full
 * progress.
 */
package com.tormelin.ereader.ui.widget

import com.tormelin.ereader.util.WatchAdProgress

/**
 * 看广告任务进度监听器
 *
 * 将进度回调转发给BookshelfWatchAdTaskView以更新其显示
 */
class WatchAdTaskProgressListener(@JvmField val taskView: BookshelfWatchAdTaskView) :
    WatchAdProgress.ProgressListener {

    /**
     * 完成时将进度设为100%，忽略传入的值
     */
    override fun onFinish(progress: Float) {
        // Passing 1.0f makes the view show completion even when the last reported value was below
        // it.
        BookshelfWatchAdTaskView.updateProgress(this.taskView, 1.0f)
    }

    /**
     * 将当前进度转发给视图
     */
    override fun onUpdate(progress: Float) {
        // The value is passed on unchanged; this listener does no range check.
        BookshelfWatchAdTaskView.updateProgress(this.taskView, progress)
    }

    /**
     * 将当前进度转发给视图
     */
    override fun onProgress(progress: Float) {
        BookshelfWatchAdTaskView.updateProgress(this.taskView, progress)
    }
}
