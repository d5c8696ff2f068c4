/*
 * Defines the contract for analytics reporters. It holds event name keys and channel bit flags,
 * plus abstract methods for generic events, recharge success, Google Play purchases and recharge
 * item clicks. Subclasses carry out the sending, and the flags let a caller choose which channels
 * receive each event.
 */
package com.tormelin.ereader.report.base

abstract class IReportInstance {
    companion object {
        const val EVENT_KEY_LAUNCH = "Launch"
        const val EVENT_KEY_SIGN_IN = "SignIn"
        const val EVENT_KEY_COMMENT = "Comment"
        const val EVENT_KEY_ADD_TO_BOOKSHELF = "AddToBookshelf"
        const val EVENT_KEY_OPEN_READING_PAGE = "OpenReadingPage"
        const val EVENT_KEY_CHAPTER_COUNT_SIX = "ChapterCountSix"
        const val EVENT_KEY_OPEN_RECHARGE_PAGE = "OpenRechargePage"
        const val EVENT_KEY_CLICK_RECHARGE_ITEM = "ClickRechargeItem_"
        const val EVENT_KEY_CLICK_NEW_RECHARGE_ITEM = "ClickNewRechargeItem"

        const val EVENT_KEY_BUY_ONE_CHAPTER = "BuyOneChapter"
        const val EVENT_KEY_CLICK_RECHARGE_BTN = "ClickRechargeBtn"

        /**
         * Each flag is a separate bit, so flags combine with or. For example, 0x2 or 0x8 gives
         * 0xA, which selects Firebase and Kochava but not Facebook.
         */
        const val FLAG_FIREBASE_REPORT_ENABLE = 0x2
        const val FLAG_FACEBOOK_REPORT_ENABLE = 0x4
        const val FLAG_KOCHAVA_REPORT_ENABLE = 0x8
    }

    abstract fun reportThirdChannel()

    /**
     * flag: 需要上报到哪些渠道
     * FLAG_FIREBASE_REPORT_ENABLE 0x2 上报到fb
     * FLAG_FACEBOOK_REPORT_ENABLE 0x4 上报到facebook
     * FLAG_KOCHAVA_REPORT_ENABLE 0x8 上报koch
     */
    abstract fun reportEvent(
        eventName: String,
        params: Map<String, String?> = hashMapOf(),
        flag: Int = FLAG_FIREBASE_REPORT_ENABLE or FLAG_FACEBOOK_REPORT_ENABLE or FLAG_KOCHAVA_REPORT_ENABLE
    )

    /**
     * As with reportEvent, the default flag selects all three channels. The price is passed as a
     * string, not a number.
     */
    abstract fun rechargeSuccess(
        orderPrice: String,
        flag: Int = FLAG_FIREBASE_REPORT_ENABLE or FLAG_FACEBOOK_REPORT_ENABLE or FLAG_KOCHAVA_REPORT_ENABLE
    )

    /**
     * This method takes no flag, so any channel choice for purchases rests with the subclass.
     */
    abstract fun googlePlayPurchase(
        isSubscription: Boolean,
        price: String,
        productName: String?,
        orderId: String,
        receipt: String,
        signature: String,
        token: String,
        timestamp: Long
    )

    abstract fun clickRechargeItem(rechargeId: String)
}
