package com.tormelin.ereader.core.business

import com.tormelin.ereader.core.business.user.UserManager

/**
 * The ids the server knows this app by.
 */
object CDId {
    /** The session the server gave the current user; empty until the user is loaded. */
    fun getUserSession(): String = UserManager.user?.session.orEmpty()
}
