package com.tormelin.component.pointscenter.model

/** A book that can be donated, with how many copies the page's user has donated. */
data class Book(
    val id: Long = 0L,
    val name: String = "",
    val coverUrl: String? = null,
    val userDonateCount: Int = 0,
)
