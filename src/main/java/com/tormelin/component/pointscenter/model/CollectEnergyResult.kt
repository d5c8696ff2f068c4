package com.tormelin.component.pointscenter.model

/** The answer to a collect: the slot, the grams gained, what the slot shows now, or that the friend resisted. */
data class CollectEnergyResult(
    val position: Int = 0,
    val energy: Int = 0,
    val newEnergyBall: EnergyBall? = null,
    val beResisted: Boolean = false,
    val user: User? = null,
)
