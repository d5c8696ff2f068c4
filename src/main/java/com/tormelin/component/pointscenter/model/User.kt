package com.tormelin.component.pointscenter.model

/** The points-center state of a user: energy gathered and walks left for today. */
data class User(
    val userId: Long = 0L,
    val totalEnergy: Long = 0L,
    val takeAWalkLeftTimes: Int = 0,
)
