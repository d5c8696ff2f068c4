package com.tormelin.ereader.repository.biz

import android.app.Activity

/** The app's business data that its pages act on when they come to the front. */
object AppBizDataManager {

    /** The server's pending action popup is shown here once ActionPopupDialog is in the build (it needs NdActionUtil). */
    fun onResume(activity: Activity) {
    }
}
