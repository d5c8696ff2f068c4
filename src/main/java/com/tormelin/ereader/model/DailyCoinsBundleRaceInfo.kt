package com.tormelin.ereader.model

/** One row of the daily-coins race marquee: who got coins, what and when. */
data class DailyCoinsBundleRaceInfo(
    val headImgUrl: String? = null,
    val nickname: String? = null,
    val remark: String? = null,
    val time: String? = null,
)
