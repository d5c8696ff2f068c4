/*
 * The answer to taking a walk: the user's updated state and a list of users.
 */
package com.tormelin.component.pointscenter.model

data class TakeAWalkResult(
    val user: User = User(),
    val visitors: ArrayList<VisitUser> = arrayListOf(),
)
