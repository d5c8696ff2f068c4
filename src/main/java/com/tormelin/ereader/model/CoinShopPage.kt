package com.tormelin.ereader.model

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

/** The coin shop's page as the server answers it. */
data class CoinShopPage(
    var paymentList: ArrayList<PaymentTypeInfo> = arrayListOf(),
    var newBonusCards: ArrayList<DailyCoinsBundleBCardInfo> = arrayListOf(),
    var svipItems: ArrayList<SVIPCardInfo> = arrayListOf(),
    var itemList: ArrayList<CoinShopItem> = arrayListOf(),
    var paySource: String = "",
    var marquee: List<MarqueeMsg>? = null,
    /** Seconds left of the double-coins offer. */
    var remainingTime: Long = 0,
    var hasCoupon: Boolean = false,
    var couponNumRemark: String? = null,
)

/** One payment type; the local one (isLocal) stands for "none chosen" and makes the pay flow use the last pay type. */
data class PaymentTypeInfo(
    val isLocal: Boolean = false,
    var code: Int = 0,
    var minMoney: Double = 0.0,
    var imgUrl: String? = null,
    var thirdPaymentUrl: String = "",
    var pmId: String = "",
) {
    fun isUnspecified() = isLocal
}

/** A payment type's own SKU of an item. */
data class PaymentCorrespondingSkuItem(
    var code: Int = 0,
    var id: Int = 0,
    var itemId: String = "",
    var tip: String? = null,
    var shopPayType: Int = 0,
    var extStr: String? = null,
    var percentage: String? = null,
    var subTitle: String? = null,
    var btnString: String? = null,
    var svipType: Int = 0,
) : Serializable

/** A coin pack. A limited offer (actTime > 0) counts down from lastUpdateTime once exposed. */
data class CoinShopItem(
    var id: Int = 0,
    var itemId: String = "",
    var shopItemId: Long = 0,
    var price: Double = 0.0,
    var code: Int = 0,
    var title: String? = null,
    var detail: String? = null,
    var extStr: String? = null,
    var extIconUrl: String? = null,
    var percentage: String? = null,
    var chargeItemTag: String? = null,
    var bottomLeftTagName: String? = null,
    var shopPayType: Int = 0,
    var isDefault: Boolean = false,
    var isSelected: Boolean = false,
    var canUseCoupon: Boolean = false,
    var couponId: String = "0",
    var couponRemark: String? = null,
    var couponExtIconUrl: String? = null,
    var payCustomData: String? = null,
    var cdTrackPosition: String? = null,
    var needExpose: Boolean = false,
    var costKey: String = "",
    var actTime: Long = 0,
    var lastUpdateTime: Long = 0,
    var correspondingSkuItemList: List<PaymentCorrespondingSkuItem> = emptyList(),
) {
    fun activityEndTime() = lastUpdateTime + actTime * 1000
}

data class SVIPCardInfo(
    var id: Int = 0,
    var itemId: String = "",
    var shopItemId: Long = 0,
    var price: Double = 0.0,
    var code: Int = 0,
    var isFree: Boolean = false,
    var title: String? = null,
    var subTitle: String? = null,
    var btnString: String? = null,
    var tipStr: String? = null,
    var ruleText: String? = null,
    var svipType: Int = 0,
    var payCustomData: String? = null,
    var cdTrackPosition: String? = null,
    var needExpose: Boolean = false,
    var costKey: String = "",
    var actTime: Long = 0,
    var lastUpdateTime: Long = 0,
    var correspondingSkuItemList: List<PaymentCorrespondingSkuItem> = emptyList(),
) {
    fun activityEndTime() = lastUpdateTime + actTime * 1000
}

/** A daily coins bundle: coins now plus the gifts (extCardRewards) it brings. */
data class DailyCoinsBundleBCardInfo(
    var id: Int = 0,
    var itemId: String = "",
    var shopItemId: Long = 0,
    var price: Double = 0.0,
    var code: Int = 0,
    var title: String? = null,
    var priceText: String? = null,
    var giftText: String? = null,
    var isTla: Boolean = false,
    var extCardRewards: List<CardReward>? = null,
    var payCustomData: String? = null,
    var cdTrackPosition: String? = null,
    var needExpose: Boolean = false,
    var costKey: String = "",
    var actTime: Long = 0,
    var lastUpdateTime: Long = 0,
    var correspondingSkuItemList: List<PaymentCorrespondingSkuItem> = emptyList(),
) : Serializable {
    fun activityEndTime() = lastUpdateTime + actTime * 1000
}

data class CardReward(var name: String = "", var num: String = "") : Serializable

/** What the recharge events carry: the caller's extra parameter. */
data class LocalRechargeResult(val extraParam: String = "")

/** A coupon; the local one stands for "none chosen". */
data class CouponItem(
    val isLocal: Boolean = false,
    var id: String = "",
    var needCharge: Double = 0.0,
    var donotUse: Boolean = false,
    var couponRemark: String? = null,
    var couponExtIconUrl: String? = null,
    var title: String? = null,
) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(if (isLocal) 1 else 0)
        dest.writeString(id)
        dest.writeDouble(needCharge)
        dest.writeInt(if (donotUse) 1 else 0)
        dest.writeString(couponRemark)
        dest.writeString(couponExtIconUrl)
        dest.writeString(title)
    }

    companion object CREATOR : Parcelable.Creator<CouponItem> {
        override fun createFromParcel(p: Parcel) = CouponItem(
            p.readInt() == 1, p.readString() ?: "", p.readDouble(), p.readInt() == 1,
            p.readString(), p.readString(), p.readString()
        )

        override fun newArray(size: Int) = arrayOfNulls<CouponItem>(size)
    }
}
