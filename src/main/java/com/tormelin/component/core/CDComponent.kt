package com.tormelin.component.core

import com.tormelin.ereader.core.business.user.UserManager

/** The components' view of the host app: who is signed in. */
class CDComponent private constructor() {

    /** The signed-in user's id as text; empty until the app knows its user. */
    val userId: String
        get() = UserManager.user?.userId?.toString() ?: ""

    companion object {
        private val instance = CDComponent()

        @JvmStatic
        fun getInstance(): CDComponent = instance
    }
}
