package com.tormelin.component.pointscenter.model

/** The answer for a friend's home page: the friend, the balls, one page of events and the visitor's own state. */
data class OthersIndexPage(
    val user: User? = null,
    val friend: Friend = Friend(),
    val energyBalls: ArrayList<EnergyBall?> = arrayListOf(),
    val events: ArrayList<Event?> = arrayListOf(),
)
