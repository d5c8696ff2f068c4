package com.tormelin.ereader.core.business.user

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * ## 用户福利充值包信息
 */
data class UserWelfarePackageInfo(
    /**
     * 标题:
     * - 卡面展示文案，偏品牌形象，不会给出具体的返利金额或者比例：如增值特惠大放送
     * 配置样例：
     * - "权益富翁"，"尊享好礼"，"尊享返利"，"尊尊返利"，"增值大礼包"，"增值豪礼"，"增值鸿礼"…
     */
    @SerializedName("Title") val title: String = "",
    /**
     * 按钮名称:
     * - 领取按钮名称
     * 配置样例：
     * - eg. "我要返利20.00%"
     */
    @SerializedName("BtnName") val btnName: String = "",
    /**
     * NdAction
     */
    @SerializedName("NdAction") val ndAction: String = "",
    /**
     * 返利百分比:
     * 配置样例: 20%
     */
    @SerializedName("BonusProportion") val bonusProportion: String = "",

    /**
     * 限时返利剩余时间
     */
    @SerializedName("LimitTimeSeconds") val limitTimeSeconds: Long = 0L,

    /**
     * 充值原额（没有享受内购优惠的充值总额）
     */
    @SerializedName("TotalOrgin") val totalOrigin: Int = 0,

    /**
     * 充值额（享受优惠后的充值总额）
     */
    @SerializedName("Total") val total: Int = 0,

    /**
     * 原额显示内容
     * - 首购充值包（RMB）
     * - RMB
     */
    @SerializedName("TotalOrginStr") val totalOriginStr: String = "0",

    /**
     * 充值额-显示内容
     * - 首购充值包（RMB）
     * - RMB
     */
    @SerializedName("TotalStr") val totalStr: String = "0",

    /**
     * 充值价格，即购买充值包的价格-显示内容
     * - "￥0.1"
     */
    @SerializedName("Price") val price: String = "0",

    /**
     * 是否有赠送卡
     * - true/false
     */
    @SerializedName("HasRecommendCrads") val hasRecommendCards: Boolean = false,

    /**
     * 是否需要曝光
     */
    @SerializedName("NeedExpose") var needExpose: Boolean = false,

    /**
     * CostKey
     */
    @SerializedName("CostKey") val costKey: String = "",

    /**
     * 本地自定义字段: 是否选中
     */
    var isSelected: Boolean = false,

    ) : Serializable {
}
