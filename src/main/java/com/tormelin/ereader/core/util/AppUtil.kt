package com.tormelin.ereader.core.util

import android.content.Context

object AppUtil {
    /** The installed version name, or "" when the package manager does not know it. */
    fun getAppVersion(context: Context): String =
        runCatching { context.packageManager.getPackageInfo(context.packageName, 0).versionName }.getOrNull().orEmpty()

    fun getPackageName(context: Context): String = context.packageName
}
