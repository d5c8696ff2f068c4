package com.tormelin.ereader.core.business.user

/**
 * The current user as the server knows them.
 */
data class User(
    val userId: Long = 0L,
    /** Coin balance. */
    val money: Int = 0,
    /** The session the server opened for this user. */
    val session: String = "",
    /** Buys coins in the coin shop (rather than in the recharge store). */
    val coinShopUser: Boolean = false,
) {
    fun isCoinShopUser(): Boolean = coinShopUser
}
