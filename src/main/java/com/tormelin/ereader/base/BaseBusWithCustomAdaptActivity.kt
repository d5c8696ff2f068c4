/*
 * Shows and hides the floating app-update view in the same way as the bus activity: it is attached
 * while AppUpdateHelper.snackBarShow is true and removed when it is false, on each resume and each
 * "appUpdateSnackBarShow" event, and it is detached in onDestroy. Unlike the bus activity, this
 * one opts into AutoSize custom adaptation.
 */
package com.tormelin.ereader.base

import android.os.Bundle
import com.tormelin.ereader.core.base.BaseActivity
import com.tormelin.ereader.push.base.PushManager
import com.tormelin.ereader.repository.AppUpdateHelper
import com.tormelin.ereader.repository.biz.AppBizDataManager
import com.tormelin.ereader.ui.widget.AppUpdateSnackBar
import com.jeremyliao.liveeventbus.LiveEventBus
import me.jessyan.autosize.internal.CustomAdapt

abstract class BaseBusWithCustomAdaptActivity : BaseActivity(), CustomAdapt {

    /**
     * 悬浮应用更新弹框
     */
    private var snackBar: AppUpdateSnackBar? = null

    /**
     * Returning true makes AutoSize treat getSizeInDp as the design width rather than the design
     * height.
     */
    override fun isBaseOnWidth(): Boolean {
        return true
    }

    /**
     * For example, a screen 1080 px wide maps these 360 dp across its full width, which gives a
     * density of 3.
     */
    override fun getSizeInDp(): Float {
        return 360F
    }

    private fun updateSnackBar() {
        if (AppUpdateHelper.snackBarShow) {
            // A view is added only when none is attached, so repeated events never stack views.
            if (snackBar == null) {
                snackBar = AppUpdateSnackBar(this)
                windowManager.addView(snackBar!!, snackBar!!.windowManagerLayoutParams)
            }
        } else {
            if (null != snackBar) {
                windowManager.removeView(snackBar)
                snackBar = null
            }
        }
    }

    override fun afterSuperOnCreate(savedInstanceState: Bundle?) {
        super.afterSuperOnCreate(savedInstanceState)
        PushManager.umengPushOnAppStart()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LiveEventBus.get<Any>("appUpdateSnackBarShow").observe(this) {
            updateSnackBar()
        }
    }

    override fun onDestroy() {
        snackBar?.run {
            windowManager.removeView(this)
            snackBar = null
        }
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        updateSnackBar()
        AppBizDataManager.onResume(this)
    }
}
