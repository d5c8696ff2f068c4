package com.tormelin.ereader.ui.fragment

/**
 * Fragment 返回事件处理接口
 */
interface BackPressHandler {
    /**
     * 处理返回事件
     * @return 是否已处理返回事件
     */
    fun onBackPressed(): Boolean
}
