package com.tormelin.ereader.model

/** What the recharge events carry: the caller's extra parameter. */
data class LocalRechargeResult(val extraParam: String = "")
