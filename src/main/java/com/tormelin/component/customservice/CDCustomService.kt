package com.tormelin.component.customservice

import android.app.Activity
import com.tormelin.ereader.util.AppHelper
import com.tormelin.ereader.web.CDWebViewActivity

/** Customer service: its conversation is the help center's page. */
object CDCustomService {
    fun showConversationView(activity: Activity) {
        CDWebViewActivity.start(activity, AppHelper.getUserHelpCenterUrl())
    }
}
