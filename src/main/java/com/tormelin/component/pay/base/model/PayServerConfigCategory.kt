/*
 * Holds one payment category with its display fields and channel list; defaults allow building it
 * empty.
 */
package com.tormelin.component.pay.base.model

import java.util.ArrayList

data class PayServerConfigCategory(
        var code: Int = 1,
        var name: String = "",
        var viewType: Int = 1,
        var subTitle: String = "",
        var channelList: ArrayList<PayServerConfigChannel> = arrayListOf()
)
