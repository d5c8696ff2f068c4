/*
 * Describes one payment channel; every field has a default, with payType and payId starting at -1
 * and amountLimit at 0.
 */
package com.tormelin.component.pay.base.model

data class PayServerConfigChannel(
        /**
         * 渠道名称
         */
        var name: String = "",
        /**
         * 描述 eg：首次有优惠
         */
        var description: String = "",

        /**
         * 支付渠道类型标示
         */
        var payType: Int = -1,

        var payId: Int = -1,

        var viewType: Int = 1,
        var weixinItems: String = "",
        var amountLimit: Int = 0
)
