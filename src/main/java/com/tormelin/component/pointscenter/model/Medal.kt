/*
 * A medal with its icon and description, and whether the user obtained it.
 */
package com.tormelin.component.pointscenter.model

data class Medal(
    val id: Long = 0L,
    val name: String = "",
    val iconUrl: String? = null,
    val desc: String = "",
    val obtained: Boolean = false,
)
