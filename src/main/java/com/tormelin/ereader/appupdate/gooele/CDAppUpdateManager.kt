/*
 * Wraps the Play in-app update API and turns its results into calls on one UpdateCallback.
 * startUpdate stores the callback, builds a fresh manager and asks it for update info
 * asynchronously. StartUpdateCallback then reports availability, stops early if a download is
 * already finished, and otherwise, when the requested type is allowed, registers an install-state
 * listener and starts the update flow. Download progress goes through onInstallState, and dialog
 * results go through StartUpdateResultCallback and the notify helpers. All paths share
 * appUpdateManager, installListener and callback, so release clears all three and silences every
 * later event.
 */
package com.tormelin.ereader.appupdate.gooele

import android.app.Activity
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.appupdate.AppUpdateOptions
import com.google.android.play.core.install.InstallState
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability

/**
 * [createManager] makes the Play update manager of each check (Play's own by default; a test hands in its fake).
 */
class CDAppUpdateManager(
    private val createManager: (Activity) -> AppUpdateManager = { AppUpdateManagerFactory.create(it) }
) {

    // Manager of the latest startUpdate call; null before the first call and after release.
    private var appUpdateManager: AppUpdateManager? = null
    // Kept so the listener can be unregistered before it is replaced or in release.
    private var installListener: InstallStateUpdatedListener? = null
    // Internal so StartUpdateResultCallback can reach it; every event goes through this field.
    internal var callback: UpdateCallback? = null

    // Holds the type and activity of the startUpdate call that created it, until the info arrives.
    private inner class StartUpdateCallback(
        private val cdAppUpdateType: CDAppUpdateType,
        private val activity: Activity
    ) : Function1<AppUpdateInfo, Unit> {
        override fun invoke(info: AppUpdateInfo) {
            // release may have run while the info request was still pending.
            if (appUpdateManager == null) return
            callback?.onUpdateAvailable(info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE)
            // A finished download needs no new flow; the caller can go straight to installUpdate.
            if (info.installStatus() == InstallStatus.DOWNLOADED) {
                callback?.onDownloaded()
                return
            }
            // For example, IMMEDIATE requested while only flexible is allowed starts nothing, so
            // the caller only gets onUpdateAvailable; both type checks amount to
            // isUpdateTypeAllowed(cdAppUpdateType.value).
            if ((info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE || info.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS)
                && ((cdAppUpdateType == CDAppUpdateType.FLEXIBLE && info.isUpdateTypeAllowed(cdAppUpdateType.value))
                        || (cdAppUpdateType == CDAppUpdateType.IMMEDIATE && info.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)))
            ) { // 有可用更新且允许该更新方式
                // Without this, an info result arriving twice on the same manager would deliver
                // each state event twice.
                installListener?.let { appUpdateManager?.unregisterListener(it) }
                installListener = InstallStateUpdatedListener { state ->
                    onInstallState(this@CDAppUpdateManager, state)
                }
                // 安装包下载监听器
                appUpdateManager?.registerListener(installListener!!)
                // The task's result is the dialog's result code; task failure and cancellation
                // report the FAILED and CANCEL choices.
                appUpdateManager?.startUpdateFlow(
                    info, activity,
                    AppUpdateOptions.defaultOptions(cdAppUpdateType.value)
                )
                    ?.addOnSuccessListener(
                        StartUpdateResultCallback(this@CDAppUpdateManager)
                    )
                    ?.addOnFailureListener { e ->
                        notifyFailed(this@CDAppUpdateManager, e)
                    }
                    ?.addOnCanceledListener {
                        notifyCanceled(this@CDAppUpdateManager)
                    }
            }
        }
    }

    fun startUpdate(
        activity: Activity,
        cdAppUpdateType: CDAppUpdateType,
        callback: UpdateCallback
    ) {
        this.callback = callback
        // Each call creates a new manager and replaces the callback, so an earlier caller gets no
        // further events. An earlier flow's listener leaves the manager it was registered on first.
        installListener?.let { appUpdateManager?.unregisterListener(it) }
        appUpdateManager =
            createManager(activity)
        // Asynchronous: a failed info request reaches onError, and success is handled by
        // StartUpdateCallback.
        appUpdateManager!!.appUpdateInfo
            .addOnSuccessListener(
                StartUpdateCallback(
                    cdAppUpdateType,
                    activity
                )
            )
            .addOnFailureListener { e ->
                notifyError(this, e)
            }
    }

    /*
    *  如果不想用了，释放掉回调
    * */
    fun release() {
        // Unregister while the manager is still referenced; after the nulling below it cannot be
        // reached.
        if (appUpdateManager != null && installListener != null) {
            appUpdateManager!!.unregisterListener(installListener!!)
        }
        appUpdateManager = null
        callback = null
        installListener = null
    }
    /*
   *  安装下载的安装包
   * */
    fun installUpdate() {
        // Does nothing before startUpdate or after release.
        appUpdateManager?.completeUpdate()
    }

    // Only DOWNLOADED, FAILED and CANCELED reach the callback; other statuses are ignored.
    private fun onInstallState(
        client: CDAppUpdateManager,
        installState: InstallState
    ) = when (installState.installStatus()) {
        InstallStatus.DOWNLOADED -> { // 下载完成
            client.callback?.onDownloaded()
        }
        InstallStatus.FAILED -> { // 失败
            client.callback?.onFailed()
        }
        InstallStatus.CANCELED -> { // 取消
            client.callback?.onCanceled()
        }
        else -> {
        }
    }

    private fun notifyCanceled(client: CDAppUpdateManager) {
        client.callback?.onUserSelect(CDAppUpdateUserSelectType.CANCEL)
    }

    // The exception is dropped; only the FAILED choice is reported.
    private fun notifyFailed(client: CDAppUpdateManager, e: java.lang.Exception) {
        client.callback?.onUserSelect(CDAppUpdateUserSelectType.FAILED)
    }

    private fun notifyError(client: CDAppUpdateManager, e: java.lang.Exception) {
        client.callback?.onError(e)
    }
}
