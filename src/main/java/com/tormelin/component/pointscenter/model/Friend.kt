/*
 * A friend as their home page shows them, with donations and thumb-ups.
 */
package com.tormelin.component.pointscenter.model

data class Friend(
    val userId: Long = 0L,
    val nickname: String = "",
    val headUrl: String? = null,
    val donateNum: Int = 0,
    val thumbUpNum: String? = null,
    val hasThumbUp: Boolean = false,
)
