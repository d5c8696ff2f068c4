/*
 * Carries one user id in a walk's answer.
 */
package com.tormelin.component.pointscenter.model

data class VisitUser(var userId: Long = 0L)
