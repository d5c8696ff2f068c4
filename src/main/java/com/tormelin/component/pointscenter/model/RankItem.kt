package com.tormelin.component.pointscenter.model

/** One row of the donation ranking; the texts come ready to show. */
data class RankItem(
    val userId: Long = 0L,
    val rankNum: String? = null,
    val userIcon: String? = null,
    val headFrameUrl: String? = null,
    val nickname: String? = null,
    val donateCount: String? = null,
    val energy: String? = null,
)
