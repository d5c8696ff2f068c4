/*
 * Holds the string keys that LiveEventBus messages are posted and observed under, grouped roughly
 * by screen or flow: bookstore and bookshelf, read-page payment hints, chapter-end recharge and
 * ads, cooling and countdown dialogs, recharge results, reward-ad reports, and app-wide changes
 * such as user, time and battery. A poster and its observers meet only when they use the same
 * string, so keys must stay distinct. Some names differ from their strings; for example,
 * READ_PAGE_RESET_PREVIEW_CHAPTER carries "readPageRefreshPreviewChapter", so search by the string
 * as well as the name.
 */
package com.tormelin.ereader.service.provider

/**
 * LiveEventBus的消息常量
 */
object LiveEventBusConstants {
    /**
     * Being const val, each key is inlined into every class that uses it, so code compiled against
     * an older string keeps that string until it is rebuilt.
     */
    const val BOOKSTORE_RECENT_READ_VISIBLE = "bookstoreRecentReadVisible"

    /**
     * Each popup action has its own key, so an observer subscribes to exactly the actions it
     * handles.
     */
    const val BOOKSHELF_TOOLBAR_POPUP_READ_HISTORY = "bookshelfToolbarPopupReadHistory"
    const val BOOKSHELF_TOOLBAR_POPUP_EDIT = "bookshelfToolbarPopupEdit"
    const val BOOKSHELF_TOOLBAR_POPUP_SHOW_CUSTOM_SERVICE = "bookshelfToolbarPopupShowCustomService"

    const val READ_RECORD_ENTITY_ADD_OR_UPDATE = "readRecordEntityAddOrUpdate"
    /**
     * Add and remove are separate keys, so an observer that must track both has to subscribe to
     * each one.
     */
    const val BOOKSHELF_ADD_BOOK = "bookshelfAddBook"
    const val BOOKSHELF_REMOVE_BOOK = "bookshelfRemoveBook"

    const val APP_LANG_ID_CHANGED_FROM_READ_BOOK = "appLangIdChangedFromReadBook"

    /**
     * 批量购买
     */
    const val READ_PAGE_PAY_VIEW_BULK_BUY = "readPagePayViewBulkBuy"

    /**
     * This key is separate from READ_PAGE_PAY_VIEW_BULK_BUY, so observers of the single bulk-buy
     * event do not receive this one.
     */
    const val READ_PAGE_PAY_VIEW_BULK_BUY_ALL = "readPagePayViewBulkBuyAll"

    /**
     * Every read-page pay hint string starts with "readPagePayHint", which keeps these keys apart
     * from those of other screens.
     */
    const val READ_PAGE_PAY_HINT_SHOW_COIN_SHOP_VIEW = "readPagePayHintShowCoinShopView"
    const val READ_PAGE_PAY_HINT_WATCH_AD_TASK_CLICK = "readPagePayHintWatchAdTaskClick"
    const val READ_PAGE_PAY_HINT_NORMAL_WATCH_AD_CLICK = "readPagePayHintNormalWatchAdClick"
    const val READ_PAGE_PAY_HINT_FIXED_PRICE_BUY = "readPagePayHintFixedPriceBuy"
    const val READ_PAGE_PAY_HINT_QUESTION_SHOW_DETAIL_DESC = "readPagePayHintQuestionShowDetailDesc"
    const val READ_PAGE_PAY_HINT_RECHARGE_COIN_ITEM_EXPOSE = "readPagePayHintRechargeCoinItemExpose"
    const val READ_PAGE_PAY_HINT_DO_PAY_ITEM = "readPagePayHintDoPayItem"

    const val READ_PAGE_PAY_HINT_OPEN_RECHARGE_CENTER = "readPagePayHintOpenRechargeCenter"

    const val READ_PAGE_PAY_HINT_HANDLE_ND_ACTION="readPagePayHintHandleNdAction"

    /**
     * 更新自动批量购买状态
     */
    const val READ_PAGE_UPDATE_AUTO_BULK_BUY_STATUS = "readPageUpdateAutoBulkBuyStatus"

    const val READ_PAGE_NEWBIE_UNLOCK_CURRENT_CHAPTER="readPageNewbieUnlockCurrentChapter"

    const val REPORT_READ_PAGE_RECHARGE_BUY_NOW_EXPOSURE = "reportReadPageRechargeBuyNowExposure"

    /**
     * 上报阅读时长结果
     */
    const val READ_PAGE_REPORT_READING_TIME_RESULT = "readPageReportReadingTimeResult"
    /**
     * 刷新阅读页章节内容
     */
    const val READ_PAGE_RESET_PREVIEW_CHAPTER = "readPageRefreshPreviewChapter"
    /**
     * 刷新阅读页章节内容（保持当前章节）
     */
    const val READ_PAGE_RESET_PREVIEW_CHAPTER_KEEP_CURRENT = "readPageRefreshPreviewChapterKeepCurrent"

    const val READ_PAGE_POPUP_TASK_ENTRY_INFO_CLICK = "readPagePopupTaskEntryInfoClick"

    /**
     * 通用刷新页面章节数据
     */
    const val READ_PAGE_RELOAD_DATA = "readPageReloadData"

    const val READ_PAGE_SHOW_DAILY_COINS_BUNDLE_GIFT_VIEW = "readPageShowDailyCoinsBundleGiftView"

    /**
     * 显示阅读页冷却结束弹框
     */
    const val SHOW_READ_PAGE_COOLING_FINISHED_DIALOG = "showReadPageCoolingFinishedDialog"

    /**
     * This key is separate from SHOW_READ_PAGE_COOLING_FINISHED_DIALOG, so the two dialogs are
     * signalled independently and need separate observers.
     */
    const val SHOW_READ_PAGE_POPUP_TASK_DIALOG_FROM_COOLING_FINISHED =
        "showReadPagePopupTaskDialogFromCoolingFinished"

    /**
     * 充值项倒计时结束
     */
    const val READ_PAGE_RECHARGE_ITEM_COUNTDOWN_FINISHED = "readPageRechargeItemCountdownFinished"

    const val READ_PAGE_RECHARGE_BUY_NOW_CLOSE = "readPageRechargeBuyNowClose"

    /**
     * This is not the same event as READ_PAGE_RECHARGE_ITEM_COUNTDOWN_FINISHED, because
     * chapter-end recharge countdowns post under their own string.
     */
    const val READ_PAGE_CHAPTER_END_RECHARGE_COUNTDOWN_FINISHED =
        "readPageChapterEndRechargeCountdownFinished"
    const val READ_PAGE_CHAPTER_END_RECHARGE_DO_PAY = "readPageChapterEndRechargeDoPay"
    const val READ_PAGE_CHAPTER_END_RECHARGE_EXPOSE = "readPageChapterEndRechargeExpose"
    const val READ_PAGE_CHAPTER_END_AD_LOAD = "readPageChapterEndAdLoad"
    const val READ_PAGE_CHAPTER_END_BOOK_RECOMMEND_CLICK = "readPageChapterEndBookRecommendClick"
    const val READ_PAGE_CHAPTER_END_REMOVE_AD_HANDLE_ND_ACTION = "readPageChapterEndRemoveAdHandleNdAction"
    const val READ_PAGE_CHAPTER_END_TEXT_LINK_RECOMMEND_CLICK = "readPageChapterEndTextLinkRecommendClick"

    // ----------------------------------------------------- 刷新数据 -----------------------------------------------------

    const val NOTIFY_BOOKSHELF_UPDATE = "notifyBookshelfUpdate"

    /**
     * This key is kept apart from NOTIFY_BOOKSHELF_UPDATE, so a general bookshelf refresh does not
     * reach observers of the watch-ad task key, and the reverse.
     */
    const val NOTIFY_BOOKSHELF_WATCH_AD_TASK_UPDATE = "notifyBookshelfWatchAdTaskUpdate"

    // ----------------------------------------------------- 返回阅读 -----------------------------------------------------

    /**
     * 返回阅读并继续阅读
     */
    const val READ_PAGE_RETURN_READ_RECOMMEND_CONTINUE_READ = "readPageReturnReadRecommendContinueRead"

    /**
     * The string omits the "Unread" that the name has, and posters and observers match on
     * "showCustomServiceTip".
     */
    const val SHOW_CUSTOM_SERVICE_UNREAD_TIP = "showCustomServiceTip"
    /**
     * This key is separate from WATCH_REWARD_AD_REPORT_SUCCESS below, so a report from the web
     * view does not reach observers of that key.
     */
    const val WEB_VIEW_WATCH_REWARD_AD_REPORT_SUCCESS =
        "webViewWatchRewardAdReportSuccess"   //H5 处上报激励广告成功
    const val WEB_VIEW_SAVED_TO_ALBUM_RESULT = "webViewSavedToAlbumResult"
    const val SEND_REWARD_GIFT_RESULT = "sendRewardGiftResult"
    const val TIME_CHANGED = "timeChanged"                            //时间发生变化
    const val COMMENT_CHANGED = "commentChanged"                        //评论发生变化时触发
    const val USER_LOGOFF_SUCCESS = "userLogoffSuccess"
    const val USER_CHANGED = "userChanged"                            //登录用户变化时触发
    const val APP_UPDATE_SNACK_BAR_SHOW = "appUpdateSnackBarShow"
    const val HIDE_USER_ACTIVITY_AD_FLOAT_VIEW = "hideUserActivityAdFloatView"
    const val ADMOB_UMP_CHANGED = "admobUMPChanged"

    /**
     * 电量变化
     */
    const val BATTERY_CHANGED = "batteryChanged"

    /**
     * 通知刷新阅读页面
     */
    const val READ_PAGE_REFRESH_UI = "readPageRefreshUI"

    /**
     * 阅读页 ： 解锁当前章
     */
    const val READ_PAGE_UNLOCK_CURRENT_CHAPTER = "readPageUnlockCurrentChapter"

    /**
     * 阅读页 ： 刷新当前页
     */
    const val READ_PAGE_INVALIDATE_CURRENT = "readPageInvalidateCurrent"

    /**
     * 阅读页 ： 刷新阅读页
     */
    const val READ_PAGE_INVALIDATE = "readPageInvalidate"

    /**
     * 阅读页 ： 使用优惠券
     */
    const val READ_PAGE_UNLOCK_CURRENT_CHAPTER_BY_COUPON = "readPageUnlockCurrentChapterByCoupon"

    /**
     * The three recharge outcomes are separate keys, so a screen waiting on a result must observe
     * each outcome it cares about.
     */
    const val RECHARGE_CANCEL = "rechargeCancel"             // 充值取消
    const val RECHARGE_FAILED = "rechargeFailed"             // 充值失败
    const val RECHARGE_SUCCESS = "rechargeSuccess"           // 充值成功

    /**
     * 绑定邮箱或同意评论隐私成功
     */
    const val BIND_EMAIL_OR_AGREED_COMMENT_PRIVACY_SUCCESS = "bindEmailOrAgreedCommentPrivacySuccess"

    /**
     * 看激励广告上报成功的几种情况
     */
    const val WATCH_REWARD_AD_REPORT_SUCCESS = "watchRewardAdReportSuccess"
    /**
     * These three variants and the plain WATCH_REWARD_AD_REPORT_SUCCESS are distinct strings, so
     * observing the plain key does not deliver them.
     */
    const val WATCH_REWARD_AD_REPORT_SUCCESS_HAS_EXTRA_AD = "watchRewardAdReportSuccessHasExtraAd"         //有额外广告奖励
    const val WATCH_REWARD_AD_REPORT_SUCCESS_TARGET_BOOKSHELF = "watchRewardAdReportSuccessTargetBookshelf"      //在书架侧
    const val WATCH_REWARD_AD_REPORT_SUCCESS_TARGET_REWARD_GIFT = "watchRewardAdReportSuccessTargetRewardGift"//在礼金侧

    const val PUSH_MESSAGE_RECEIVED = "pushMessageReceived"             // 推送消息
}
