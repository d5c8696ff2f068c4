/*
 * Shows toasts on the application context, long unless asked short, through ToastCompat so a
 * failed show is caught.
 */
package com.tormelin.ereader.core.util

import android.content.Context
import android.widget.Toast
import androidx.annotation.StringRes
import com.tormelin.ereader.core.widget.toastcompat.ToastCompat

object ToastUtil {
    fun showToast(context: Context, text: String) = show(context, text, Toast.LENGTH_LONG)

    fun showToast(context: Context, @StringRes resId: Int) = show(context, context.getString(resId), Toast.LENGTH_LONG)

    fun showToastShort(context: Context, text: String) = show(context, text, Toast.LENGTH_SHORT)

    /**
     * The Toast is built on the application context, and ToastCompat swallows a BadTokenException
     * from show.
     */
    private fun show(context: Context, text: String, duration: Int) {
        ToastCompat.make(context, Toast.makeText(context.applicationContext, text, duration)).show()
    }
}
