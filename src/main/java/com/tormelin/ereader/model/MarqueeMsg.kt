package com.tormelin.ereader.model

/** One marquee message: its text (with highlight marks) and whether the sign-card icons go with it. */
data class MarqueeMsg(
    val content: String? = null,
    val showIcon: Boolean = false,
)
