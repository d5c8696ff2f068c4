package com.tormelin.ereader.ui.widget

import android.app.Activity
import android.graphics.PixelFormat
import android.view.Gravity
import android.view.LayoutInflater
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.TextView
import com.tormelin.ereader.repository.AppUpdateHelper
import com.tormelin.ereader3.pt.R

/**
 * The floating "update ready" bar that the base activities add to their window once an update has downloaded.
 * Its install button installs the update and takes the bar away.
 */
class AppUpdateSnackBar(activity: Activity) : FrameLayout(activity) {

    val windowManagerLayoutParams = WindowManager.LayoutParams(
        WindowManager.LayoutParams.MATCH_PARENT,
        WindowManager.LayoutParams.WRAP_CONTENT,
        WindowManager.LayoutParams.TYPE_APPLICATION,
        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
        PixelFormat.TRANSLUCENT
    ).apply {
        gravity = Gravity.BOTTOM
    }

    init {
        LayoutInflater.from(activity).inflate(R.layout.app_update_snack_bar, this, true)
        findViewById<TextView>(R.id.installBtn).setOnClickListener {
            AppUpdateHelper.resumeUpdate()
            AppUpdateHelper.setSnackBarShow(false)
        }
    }
}
