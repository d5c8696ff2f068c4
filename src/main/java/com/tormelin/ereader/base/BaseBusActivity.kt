/*
 * Keeps a floating app-update view attached to the window manager while
 * AppUpdateHelper.snackBarShow is true and detached otherwise, checking on every resume and on
 * each "appUpdateSnackBarShow" bus event, and onDestroy removes any view still attached. The
 * activity also opts out of AutoSize adaptation and starts push handling once creation is done.
 */
package com.tormelin.ereader.base

import android.os.Bundle
import com.tormelin.ereader.core.base.BaseActivity
import com.tormelin.ereader.push.base.PushManager
import com.tormelin.ereader.repository.AppUpdateHelper
import com.tormelin.ereader.repository.biz.AppBizDataManager
import com.tormelin.ereader.ui.widget.AppUpdateSnackBar
import com.jeremyliao.liveeventbus.LiveEventBus
import me.jessyan.autosize.internal.CancelAdapt

abstract class BaseBusActivity : BaseActivity(), CancelAdapt {

    /**
     * 悬浮应用更新弹框
     */
    private var snackBar: AppUpdateSnackBar? = null

    fun updateSnackBar() {
        if (AppUpdateHelper.snackBarShow) {
            // The null check means repeated calls add the view only once and remove it only once.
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
        // This runs after the base class has finished its own post-create step.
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
