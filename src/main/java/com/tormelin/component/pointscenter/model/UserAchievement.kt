/*
 * A user's totals: energy gathered, donations and medals counted.
 */
package com.tormelin.component.pointscenter.model

data class UserAchievement(
    val totalEnergy: Long = 0L,
    val donateNum: Int = 0,
    val medalNum: Int = 0,
)
