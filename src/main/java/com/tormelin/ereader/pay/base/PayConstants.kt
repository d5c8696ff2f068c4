package com.tormelin.ereader.pay.base

object PayConstants {
    /** The version of the pay configuration that this app reads. */
    const val RECHARGE_ITEM_CONFIG_VERSION = 3
}
