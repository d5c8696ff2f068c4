/*
 * Events CDAppUpdateManager delivers about checking, downloading and installing an update.
 */
package com.tormelin.ereader.appupdate.gooele

interface UpdateCallback {
    // 有可用更新
    fun onUpdateAvailable(available: Boolean)
    // 下载完成
    fun onDownloaded()
    // 安装失败
    fun onFailed()
    // 取消安装
    fun onCanceled()
    // 获取更新信息失败
    fun onError(exception: Exception)
    // 用户操作（弹窗内）
    fun onUserSelect(selectType: CDAppUpdateUserSelectType)
}
