/*
 * Base64 without line breaks, so the text stays on one line.
 */
package com.tormelin.ereader.core.util

import android.util.Base64

object CipherUtil {
    fun base64EncodeToString(bytes: ByteArray): String = Base64.encodeToString(bytes, Base64.NO_WRAP)
}
