/*
 * One entry of a user's latest events; content and time come as text.
 */
package com.tormelin.component.pointscenter.model

data class Event(
    val content: String = "",
    val time: String = "",
)
