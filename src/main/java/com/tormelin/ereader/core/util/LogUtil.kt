package com.tormelin.ereader.core.util

import java.io.PrintWriter
import java.io.StringWriter

object LogUtil {
    /** The whole stack trace with its causes (unlike Log.getStackTraceString, which hides UnknownHostException). */
    fun getStackTraceString(t: Throwable): String {
        val writer = StringWriter()
        PrintWriter(writer).use { t.printStackTrace(it) }
        return writer.toString()
    }
}
