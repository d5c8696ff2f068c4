/*
 * Maps a Boolean to 1 or 0 and back; null or any other integer gives null.
 */
@file:JvmName("UtilsKt")

package io.bidmachine.core

fun Boolean?.toInt(): Int? = this?.toInt()

fun Boolean.toInt(): Int = if (this) 1 else 0

fun Int?.toBoolean(): Boolean? = when (this) {
    1 -> true
    0 -> false
    else -> null
}
