package com.tormelin.component.pay.base.model

import com.tormelin.component.pay.base.CDPay

import java.util.ArrayList

/**
 * 虚拟币商品
 */
data class PayServerConfigMerchandise(
    var id: Long = CDPay.merchantId,
    var name: String = CDPay.mMerchandiseName,

    /**
     * 汇率
     */
    var rate: Int = 100,
    val categoryList: ArrayList<PayServerConfigCategory> = arrayListOf()
)
