package com.tormelin.component.pointscenter.model

/** status 1 is ripe (0 still growing); vipType 0 is an ordinary ball, others only the owner gathers. */
data class EnergyBall(
    val id: Long = 0L,
    val energy: Int = 0,
    val status: Int = 0,
    val vipType: Int = 0,
)
