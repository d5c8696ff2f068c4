package com.tormelin.ereader.core.widget.toastcompat

import android.content.Context
import android.view.WindowManager
import android.widget.Toast

/**
 * Shows a toast without letting a window that is already gone (BadTokenException, as on Android 7.1) crash the app.
 */
class ToastCompat private constructor(private val toast: Toast) {

    fun show() {
        try {
            toast.show()
        } catch (e: WindowManager.BadTokenException) {
            e.printStackTrace()
        }
    }

    companion object {
        @JvmStatic
        fun make(context: Context, toast: Toast): ToastCompat = ToastCompat(toast)
    }
}
