package com.tormelin.component.pointscenter.model

/** Thumb-ups a user got; iconUrls holds the avatars of the latest three, comma-separated. */
data class ThumbUp(
    val number: Long = 0L,
    val numberStr: String = "0",
    val iconUrls: String = "",
)
