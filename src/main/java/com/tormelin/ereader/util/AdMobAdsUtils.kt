/*
 * Manages AdMob ads: SDK start-up, consent gating through the User Messaging Platform, rewarded
 * ads that are loaded and shown on demand, rewarded ads preloaded per ad unit and grouped by
 * place, and chapter-end native ads that fall back through a list. All state lives in fields of
 * one singleton, so every call sees the same caches, place maps and consent flags. Most ad
 * requests first pass a consent check (canRequestAds). The on-demand rewarded path also waits for
 * SDK initialisation before requesting. requestUmpConsent must run before a consent form can
 * appear, because it is the only place that sets consentInformation. Each step reports a flow
 * event through reportAdEvent, and load errors go to the business error report.
 */
package com.tormelin.ereader.util

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.content.Context
import androidx.annotation.MainThread
import com.tormelin.ereader.core.business.SensorsDataHelper
import com.tormelin.ereader.core.business.user.UserManager
import com.tormelin.ereader.model.ChapterEndAd
import com.tormelin.ereader.model.LocalAdMobRewardedAd
import com.tormelin.ereader.model.LocalNdActionExtraParams
import com.tormelin.ereader.model.LocalPreloadRewardedAdCache
import com.tormelin.ereader.report.base.IReportInstance
import com.tormelin.ereader.report.base.ReportManager
import com.tormelin.ereader.repository.biz.AppBizDataManager
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.FormError
import com.google.android.ump.UserMessagingPlatform
import com.google.gson.JsonObject
import com.jeremyliao.liveeventbus.LiveEventBus
import java.lang.ref.WeakReference
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object AdMobAdsUtils {

    /**
     * Result sink for loadChapterEndAd. onAdLoadFailed receives null for local failures (empty
     * list, index out of range, exception) and the SDK's LoadAdError only when the last entry in
     * the list failed to load.
     */
    interface NativeAdLoadListener {
        fun onNativeAdLoaded(nativeAd: NativeAd?)
        fun onAdLoadFailed(error: LoadAdError?)
    }

    /**
     * shouldLaunch is false when the consent update request fails, or when a UMP user has no
     * consent information yet. It is true in the other branches, including a form result that
     * carries an error.
     */
    interface UmpConsentCallback {
        fun onConsentResult(shouldLaunch: Boolean, error: FormError?)
    }

    /**
     * Callback for loadRewardAd. onAdLoadFailed gets null for local failures, such as a bad index,
     * missing consent, an init timeout or an exception, and a LoadAdError only when the SDK load
     * fails.
     */
    interface RewardedAdLoadListener {
        fun onRewardedAdLoaded(rewardedAd: RewardedAd?)
        fun onAdLoadFailed(error: LoadAdError?)
    }

    /**
     * Null until requestUmpConsent runs. While it is null, canRequestAds returns false for UMP
     * users, and loadAndShowConsentForm decides only from the user's hasUmp flag.
     */
    private var consentInformation: ConsentInformation? = null

    /**
     * Created on first use and never cancelled here. The SupervisorJob keeps one failing child
     * coroutine from cancelling the others, such as delayed releases and report uploads.
     */
    val loaderScope: CoroutineScope by lazy {
        CoroutineScope(Dispatchers.Main + SupervisorJob())
    }

    private var lastCheckTime = 0L

    /**
     * Set before MobileAds.initialize is called, so a call that throws still blocks any further
     * initSdk attempt.
     */
    private var sdkInitStarted = false

    /**
     * Becomes true only in AdMobInitListener. checkAndWaitInitSuccess polls it, and reportAdError
     * drops all errors while it is false.
     */
    private var sdkInitSuccess = false

    /**
     * When false, realRequestPreloadRewardedAdInfo returns at once and no preload configuration is
     * fetched.
     */
    private var adsEnabled = true

    /**
     * Maps a place id to its distinct ad unit IDs, in the order the config response listed them.
     * One ad unit can appear under several places.
     */
    private val placeAdUnitIds = HashMap<Int, ArrayList<String>>()

    /**
     * Maps a place id to the seconds to wait before dropping its loaded ads once another place
     * takes over. 0 means drop at once, a negative value means never, and a missing entry is read
     * as 0.
     */
    private val placeReleaseSeconds = HashMap<Int, Long>()

    /**
     * One cache per ad unit ID, shared by every place that lists it. A non-empty map also signals
     * that the config has already been fetched.
     */
    private val preloadCaches = HashMap<String, LocalPreloadRewardedAdCache>()

    /**
     * Holds at most one delayed-release coroutine per place. An entry is removed when its job
     * finishes, or when preloadPlace cancels it because the place became current again.
     */
    private val pendingReleaseJobs = HashMap<Int, Job>()

    /**
     * The place last passed to preloadPlace, or -1 before any.
     */
    private var currentShowPlace = -1

    /**
     * Adapter status text built when initialisation completes. It is logged on repeated initSdk
     * calls and attached to every ad error report, and stays empty until initialisation completes.
     */
    private var initResult = ""

    /**
     * Last known canRequestAds value. updateUmpState compares against it so that "admobUMPChanged"
     * is posted only when the value flips.
     */
    private var cachedCanRequestAds = false


    /**
     * Initialisation finishes asynchronously in AdMobInitListener. Any exception from initialize
     * is swallowed, and sdkInitSuccess then stays false.
     */
    fun initSdk(application: Application) {
        if (sdkInitStarted) {
            ALog.d("AdMobAdsUtils", "AdMob SDK已经调用过初始化，上次初始化结果为：$initResult")
            return
        }
        sdkInitStarted = true
        try {
            reportAdEvent("admob_sdk_init_start", "01", "")
            MobileAds.initialize(application, AdMobInitListener())
        } catch (e: Exception) {
        }
    }

    /**
     * Refreshes the cached consent flag right away, and again when the update succeeds or fails.
     * Those refreshes write the cache directly without posting "admobUMPChanged", so a later
     * updateUmpState sees no change for the same value.
     */
    fun requestUmpConsent(activity: Activity) {
        consentInformation = UserMessagingPlatform.getConsentInformation(activity.applicationContext)
        cachedCanRequestAds = canRequestAds()
        consentInformation?.requestConsentInfoUpdate(
            activity,
            ConsentRequestParameters.Builder().build(),
            { onConsentInfoUpdateSuccess() },
            { error -> onConsentInfoUpdateFailed(error) }
        )
    }

    private fun onConsentInfoUpdateSuccess() {
        cachedCanRequestAds = canRequestAds()
    }

    private fun onConsentInfoUpdateFailed(error: FormError?) {
        cachedCanRequestAds = canRequestAds()
    }

    /**
     * Decides whether a consent form must be shown before loading. If ads are already allowed, it
     * answers true at once. Without consentInformation, it answers false for UMP users and true
     * for the rest. Otherwise it re-requests the consent info, then shows the form only if UMP
     * requires it. Every branch calls updateUmpState after the callback, so listeners learn about
     * a flip.
     */
    fun loadAndShowConsentForm(activity: Activity, callback: UmpConsentCallback) {
        if (canRequestAds()) {
            callback.onConsentResult(true, null)
            updateUmpState()
            return
        }
        // Copied to a local so the null check smart-casts, because the property is a mutable var.
        val consentInfo = consentInformation
        if (consentInfo == null) {
            val user = UserManager.getUser()
            if (user != null && user.hasUmp) {
                callback.onConsentResult(false, null)
                updateUmpState()
            } else {
                callback.onConsentResult(true, null)
                updateUmpState()
            }
            return
        }
        consentInfo.requestConsentInfoUpdate(
            activity,
            ConsentRequestParameters.Builder().build(),
            {
                showConsentFormIfRequired(activity, callback)
            },
            { error -> onUmpRequestFailed(callback, error) }
        )
    }

    /**
     * Worked cases: with no user, hasUmp is false and the result is true. For a UMP user while
     * consentInformation is still null, the result is false. For a UMP user after
     * requestUmpConsent, the result follows the SDK's consent answer.
     */
    fun canRequestAds(): Boolean {
        val user = UserManager.getUser()
        val hasUmp = user != null && user.hasUmp
        val consentInfo = consentInformation
        // Without UMP the ads may always be requested
        val canRequestAds = !hasUmp || (consentInfo?.canRequestAds() ?: false)
        ALog.d("AdMobAdsUtils", "canRequestAd: $canRequestAds ; ${consentInfo?.canRequestAds()}")
        return canRequestAds
    }

    /**
     * For example, if the cache holds false and consent now allows ads, the cache becomes true and
     * one event is posted. A second call with no change posts nothing.
     */
    fun updateUmpState() {
        val canRequest = canRequestAds()
        if (cachedCanRequestAds != canRequest) {
            cachedCanRequestAds = canRequest
            LiveEventBus.get<Any>("admobUMPChanged").post(Unit)
        }
    }

    /**
     * Returns the cached flag without recomputing it, so it can lag until requestUmpConsent or
     * updateUmpState runs again.
     */
    fun isCachedCanRequestAds(): Boolean {
        return cachedCanRequestAds
    }

    fun requestPreloadRewardedAdInfo() {
        loaderScope.launch(Dispatchers.IO) {
            realRequestPreloadRewardedAdInfo()
        }
    }

    /**
     * Works in two modes. On the first successful call (preloadCaches empty), it fetches the
     * preload config, builds the per-unit caches and the place maps, and preloads one place. On
     * later calls, it only restarts loading for the first cache entry the HashMap yields, and only
     * when that entry holds no ad and is not loading.
     */
    suspend fun realRequestPreloadRewardedAdInfo() {
        withContext(Dispatchers.IO) {
            try {
                if (!adsEnabled) {
                    return@withContext
                }
                if (!canRequestAds()) {
                    ALog.d("ads_config", "AdMob真正请求AdMob授权通知，但是UMP授权还未回调或者没有spaceId，先保存本地数据，等待授权")
                    return@withContext
                }
                // Without a context from SimpleADUtils.findBookOpenContext, neither the config
                // fetch nor a reload happens.
                val context = SimpleADUtils.findBookOpenContext() ?: run {
                    ALog.e("ads_config", "AdMob context为空，无法请求预加载信息")
                    return@withContext
                }
                if (preloadCaches.isEmpty()) {
                    ALog.d("ads_config", "AdMob readBookOpenPreAd --ReadBookSpLoader")
                    ReadBookSpLoader()
                        .setErrorHandler { code, msg ->
                            AppBizDataManager.delayRelease(1000 * 60 * 60)
                            ALog.e("ads_config", "AdMobAds local ad failed code:$code msg:$msg")
                        }
                        .setSuccessHandler { response ->
                            try {
                                // A response that is not a JsonObject is ignored, and the caches
                                // stay empty, so the next call fetches again.
                                val json = response as? JsonObject ?: run {
                                    ALog.e("ads_config", "AdMob 本地广告接口-数据获取失败")
                                    return@setSuccessHandler
                                }

                                ALog.d("ads_config", "AdMob 原始JSON json:$json")

                                val localAds = ReadBookOpenPreLoadResponse.buildListFromJson(json)
                                if (localAds.isEmpty()) {
                                    ALog.e("ads_config", "AdMob 广告列表为空，无法预加载")
                                    return@setSuccessHandler
                                }

                                // The parsed list is cached before the local maps are built, so
                                // AppBizDataManager holds it even if building the maps throws
                                // further down.
                                AppBizDataManager.cachePreLoadAdList(localAds)

                                // An ad unit gets its cache once. A later ad listing the same unit
                                // overwrites the cache's placeId, so the cache keeps the last
                                // place, while placeAdUnitIds lists the unit under every place.
                                // placeReleaseSeconds likewise keeps the value from the last ad
                                // with that placeId.
                                for (ad in localAds) {
                                    if (ad.adMobReward != null) {
                                        ad.adMobReward.adUnitIdList.forEach { adUnitId ->
                                            if (adUnitId.isNotBlank()) {
                                                if (!preloadCaches.containsKey(adUnitId)) {
                                                    preloadCaches[adUnitId] =
                                                        LocalPreloadRewardedAdCache(adUnitId)
                                                }
                                                preloadCaches[adUnitId]?.apply {
                                                    adType =
                                                        LocalPreloadRewardedAdCache.TYPE_REWARDED
                                                    placeId = ad.placeId
                                                    val pidList = placeAdUnitIds.getOrPut(ad.placeId) { arrayListOf() }
                                                    if (!pidList.contains(adUnitId)) {
                                                        pidList.add(adUnitId)
                                                    }
                                                    placeReleaseSeconds[ad.placeId] = ad.releaseSeconds
                                                    ALog.d("ads_config_preload", "preloadCaches put $adUnitId with placeId ${ad.placeId}")
                                                }
                                            }
                                        }
                                    }
                                }

                                if (placeAdUnitIds.isNotEmpty()) {
                                    // keys follows HashMap iteration order, not response order.
                                    // For places {3, 7}, either one may be preloaded first.
                                    val preloadPlaceId = placeAdUnitIds.keys.firstOrNull() ?: 0
                                    ALog.d("ads_config", "AdMob 开始预加载 placeId $preloadPlaceId")
                                    preloadPlace(context, preloadPlaceId)
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                        .exec()
                } else {
                    // Reload mode: only one entry is examined, not every cache.
                    var nextPreloadAdUnitId: String? = null
                    var nextPreloadCache: LocalPreloadRewardedAdCache? = null

                    val preloadEntry = preloadCaches.entries.firstOrNull()
                    if (preloadEntry != null) {
                        nextPreloadAdUnitId = preloadEntry.key
                        nextPreloadCache = preloadEntry.value
                    }

                    if (nextPreloadAdUnitId != null && nextPreloadCache != null) {
                        // Skips a cache that already holds a usable ad or has a request in flight,
                        // so at most one load runs per ad unit.
                        if (!nextPreloadCache.isAdAvailable() && !nextPreloadCache.isLoadingAd) {
                            // The ad load must start on the main thread.
                            withContext(Dispatchers.Main) {
                                preloadRewardedAd(context, nextPreloadAdUnitId, nextPreloadCache)
                            }
                        }
                    }
                }
            } catch (_: Exception) {
            }
        }
    }

    /**
     * True once a config response has placed at least one non-blank ad unit under a place.
     */
    fun hasPlaceAdUnits(): Boolean {
        return placeAdUnitIds.isNotEmpty()
    }

    fun isSdkInitialized(): Boolean {
        return sdkInitSuccess
    }

    /**
     * Waits for SDK initialisation, then loads the rewarded ad and shows it as soon as it arrives.
     * The listener is told about the load before showing starts. loaderScope runs on Main, so
     * RewardedAd.load is called on the main thread.
     */
    @MainThread
    private fun handleLoadRewardAd(
        activity: Activity,
        adUnitId: String,
        admobBean: LocalAdMobRewardedAd,
        loadModeCount: Int,
        admobFb: HashMap<String, String>,
        rewardedAdLoadListener: RewardedAdLoadListener,
        extraParams: LocalNdActionExtraParams?
    ) {
        loaderScope.launch {
            try {
                // checkAndWaitInitSuccess can hold this coroutine for up to 33 seconds before
                // giving up. A timeout is reported with flow type "99".
                if (!checkAndWaitInitSuccess("checkAndWaitInitSucess2")) {
                    reportAdEvent("admob_sdk_init", "99", (extraParams?.admobReportToFirebasePlacementId ?: ""))
                    rewardedAdLoadListener.onAdLoadFailed(null)
                    return@launch
                }

                val reportPlacementId =
                    extraParams?.admobReportToFirebasePlacementId.orEmpty()

                reportAdEvent("admob_ad_request", "03", reportPlacementId)

                RewardedAd.load(activity,
                    adUnitId,
                    AdRequest.Builder().build(),
                    object : RewardedAdLoadCallback() {
                        override fun onAdLoaded(rewardedAd: RewardedAd) {
                            val responseInfo = rewardedAd.responseInfo
                            val sourceName =
                                responseInfo.mediationAdapterClassName ?: ""
                            reportAdEvent(
                                "admob_ad_load_success",
                                "04",
                                reportPlacementId,
                                sourceName
                            )
                            // The paid event fires when the ad earns revenue. It reports the
                            // micros value and uploads it with the mediation adapter name.
                            rewardedAd.setOnPaidEventListener { adValue ->
                                reportAdEvent(
                                    "admob_post_load_ad_impression",
                                    "11",
                                    reportPlacementId,
                                    sourceName,
                                    responseInfo.responseId ?: "",
                                    adValue.valueMicros.toString()
                                )

                                uploadPainEventAdValue(
                                    adValue,
                                    adUnitId,
                                    sourceSdk = responseInfo.mediationAdapterClassName
                                )
                            }

                            // Called before showRewardedAd, so the listener gets the ad even if
                            // showing later fails.
                            rewardedAdLoadListener.onRewardedAdLoaded(rewardedAd)
                            showRewardedAd(
                                rewardedAd,
                                reportPlacementId,
                                activity,
                                admobBean,
                                admobFb,
                                extraParams
                            )
                        }

                        override fun onAdFailedToLoad(adError: LoadAdError) {
                            reportAdError("handleRewardAdLoad", adUnitId, adError)
                            rewardedAdLoadListener.onAdLoadFailed(adError)
                        }
                    })
            } catch (e: Exception) {
                rewardedAdLoadListener.onAdLoadFailed(null)
            }
        }
    }

    /**
     * Picks the ad unit at index currentCount. For example, with list [a, b], currentCount 1
     * selects b, and 2 gives null and fails at once. The consent flow runs before any request.
     */
    fun loadRewardAd(
        activity: Activity,
        adBean: LocalAdMobRewardedAd,
        currentCount: Int,
        adFb: HashMap<String, String>,
        listener: RewardedAdLoadListener,
        extraParams: LocalNdActionExtraParams?
    ) {
        try {
            val adUnitIdList = adBean.adUnitIdList
            if (adUnitIdList.isNullOrEmpty()) {
                listener.onAdLoadFailed(null)
                return
            }
            val adUnitId = adUnitIdList.getOrNull(currentCount)

            if (adUnitId.isNullOrBlank()) {
                listener.onAdLoadFailed(null)
                return
            }

            loadAndShowConsentForm(
                activity,
                RewardAdConsentCallback(activity, adUnitId, adBean, currentCount, adFb, listener, extraParams)
            )
        } catch (e: Exception) {
            listener.onAdLoadFailed(null)
        }
    }

    /**
     * Holds the load arguments across the asynchronous consent flow, so handleLoadRewardAd runs
     * with the same values once consent settles.
     */
    private class RewardAdConsentCallback(
        private val activity: Activity,
        private val adUnitId: String,
        private val adBean: LocalAdMobRewardedAd,
        private val currentCount: Int,
        private val adFb: HashMap<String, String>,
        private val listener: RewardedAdLoadListener,
        private val extraParams: LocalNdActionExtraParams?
    ) : UmpConsentCallback {
        /**
         * The rewarded load goes ahead only when the consent outcome lets ads be requested;
         * otherwise the load fails.
         */
        override fun onConsentResult(shouldLaunch: Boolean, error: FormError?) {
            // shouldLaunch and error are not consulted. If a form finishes with true but consent
            // is still refused, canRequestAds is false and the load fails.
            if (!canRequestAds()) {
                listener.onAdLoadFailed(null)
                return
            }
            handleLoadRewardAd(activity, adUnitId, adBean, currentCount, adFb, listener, extraParams)
        }
    }

    /**
     * The full-screen callback is attached before show() so that the shown and dismissed events
     * are not missed. The reward lambda runs only if the user earns the reward.
     */
    private fun showRewardedAd(
        rewardedAd: RewardedAd,
        placementId: String,
        activity: Activity,
        admobBean: LocalAdMobRewardedAd,
        admobFb: HashMap<String, String>,
        extraParams: LocalNdActionExtraParams?
    ) {
        rewardedAd.fullScreenContentCallback = RewardedAdShowCallback(placementId, extraParams, rewardedAd)

        rewardedAd.show(activity) { rewardItem ->
            onUserEarnedReward(
                extraParams,
                rewardedAd,
                placementId,
                activity,
                admobBean,
                admobFb,
                rewardItem
            )
        }
    }

    /**
     * Reports the reward event with type "13", then hands off to the obtain-type reporting, which
     * may post a success report.
     */
    fun onUserEarnedReward(
        extraParams: LocalNdActionExtraParams?,
        rewardedAd: RewardedAd,
        placementId: String,
        activity: Activity,
        admobBean: LocalAdMobRewardedAd,
        admobFb: HashMap<String, String>,
        rewardItem: RewardItem
    ) {
        val reportToFirebasePlacementId = extraParams?.admobReportToFirebasePlacementId.orEmpty()
        reportAdEvent(
            "admob_reward_earn",
            "13",
            reportToFirebasePlacementId,
            rewardedAd.responseInfo.mediationAdapterClassName ?: "",
            rewardedAd.responseInfo.responseId ?: ""
        )

        reportRewardAdSuccessByObtainType(
            activity, placementId, admobBean, admobFb, extraParams
        )
    }

    /**
     * Checks 11 times with a 3-second delay after each check. An SDK that never finishes returns
     * false after about 33 seconds, and one that finishes during the wait returns true at the next
     * check.
     */
    suspend fun checkAndWaitInitSuccess(from: String): Boolean {
        return try {
            for (i in 0 until 11) {
                if (sdkInitSuccess) {
                    ALog.d("AdMobAdsUtils", "AdMob SDK初始化完 - $from")
                    return true
                }
                ALog.d("AdMobAdsUtils", "AdMob SDK没有初始化完，等待 - $from")
                delay(3000)
            }
            false
        } catch (_: Exception) {
            true
        }
    }

    /**
     * Sets sdkInitSuccess before building the status text. The adapter entries are appended with
     * no separator between them.
     */
    private class AdMobInitListener : OnInitializationCompleteListener {
        override fun onInitializationComplete(initializationStatus: InitializationStatus) {
            reportAdEvent("admob_sdk_init_success", "02", "")
            sdkInitSuccess = true
            StringBuilder().apply {
                val statusMap = initializationStatus.adapterStatusMap
                for (adapterClass in statusMap.keys) {
                    val status = statusMap[adapterClass]
                    append(
                        String.format(
                            Locale.US,
                            "Adapter name: %s, Description: %s, Latency: %d",
                            adapterClass,
                            status!!.description,
                            status.latency
                        )
                    )
                }
                initResult = toString()
            }
        }
    }

    /**
     * A failed consent update answers false. RewardAdConsentCallback then fails the load unless
     * consent already allows ads.
     */
    private fun onUmpRequestFailed(
        callback: UmpConsentCallback,
        error: FormError?
    ) {
        ALog.d("AdMobAdsUtils", "UMP请求失败：$error")
        callback.onConsentResult(false, error)
        updateUmpState()
    }

    /**
     * The form result answers true even when an error is present, and leaves the actual decision
     * to canRequestAds.
     */
    private fun onConsentFormResult(callback: UmpConsentCallback, error: FormError?) {
        ALog.d("AdMobAdsUtils", "UMP显示表单结果：$error")
        callback.onConsentResult(true, error)
        updateUmpState()
    }

    /**
     * UMP shows the form only when its rules require one. The callback runs either way.
     */
    private fun showConsentFormIfRequired(activity: Activity, callback: UmpConsentCallback) {
        UserMessagingPlatform.loadAndShowConsentFormIfRequired(
            activity
        ) { error -> onConsentFormResult(callback, error) }
    }

    /**
     * Sent from an IO coroutine so the paid-event callback returns at once. A null adapter name is
     * sent as "".
     */
    private fun uploadPainEventAdValue(
        adValue: AdValue,
        unitId: String?,
        sourceSdk: String?
    ) {
        loaderScope.launch(Dispatchers.IO) {
            AdReportUtil.reportAdValue(
                adValue,
                unitId,
                AdPlatformName.AdMob,
                sourceSdk ?: ""
            )
        }
    }

    /**
     * Drops only the ad reference, and leaves the loading flag and load time as they are, unlike
     * takePreloadedRewardedAd, which calls reset().
     */
    fun clearPreloadRewardedAd(adUnitId: String) {
        val cache = preloadCaches[adUnitId] ?: return
        cache.rewardedAd = null
    }

    /**
     * Returns null for an unknown unit or a cache without a usable ad. The ad reference is read
     * before reset() runs, so the caller still gets it.
     */
    @Synchronized
    fun takePreloadedRewardedAd(adUnitId: String): RewardedAd? {
        val cache = preloadCaches[adUnitId] ?: return null
        var ad: RewardedAd? = null
        if (cache.isAdAvailable()) {
            ad = cache.rewardedAd
            cache.reset()
        }
        return ad
    }

    /**
     * isLoadingAd is set before RewardedAd.load, so overlapping calls for the same cache return
     * early until PreloadRewardedAdLoadCallback clears it. When the cache has a contentUrl, it
     * goes into the request.
     */
    @MainThread
    fun preloadRewardedAd(
        context: Context,
        adUnitId: String?,
        cache: LocalPreloadRewardedAdCache
    ) {
        if (!canRequestAds()) {
            ALog.d("AdMobAdsUtils", "尝试预加载广告，但UMP不允许加载广告 adUnitId:$adUnitId")
            return
        }

        if (!cache.isLoadingAd && !cache.isAdAvailable()) {
            if (!adUnitId.isNullOrEmpty()) {
                ALog.d("AdMobAdsUtils", "开始预加载激励视频 $adUnitId ，使用的 ContentUrl 为 ${cache.contentUrl}")
                cache.isLoadingAd = true
                cache.rewardedAd = null
                val contentUrl = cache.contentUrl
                val adRequest = if (contentUrl.isNullOrBlank()) {
                    AdRequest.Builder().build()
                } else {
                    AdRequest.Builder().setContentUrl(contentUrl).build()
                }

                // Preload requests are reported under the fixed placement "reward_load_ready", not
                // a per-place id.
                reportAdEvent("admob_ad_request", "03", "reward_load_ready")
                RewardedAd.load(
                    context,
                    adUnitId,
                    adRequest,
                    PreloadRewardedAdLoadCallback(adUnitId, cache)
                )
            } else {
                ALog.d("AdMobAdsUtils", "要预加载激励视频广告ID非法 $adUnitId")
            }
        } else if (cache.isLoadingAd) {
            ALog.d("AdMobAdsUtils", "要预加载激励视频正在加载中 $adUnitId")
        } else if (cache.isAdAvailable()) {
            ALog.d("AdMobAdsUtils", "要预加载激励视频仍在有效期内 $adUnitId")
        }
    }

    /**
     * Passes -1 as the next place, so nothing is kept as shared unless -1 is itself a key.
     * currentShowPlace keeps its value.
     */
    fun releaseCurrentPlace() {
        unloadPlaceAds(currentShowPlace, -1)
    }

    /**
     * Example: place 1 has units [a, b] and place 2 has [b, c]. With releaseSeconds 0, only a is
     * dropped at once. With 30, a is dropped after 30 seconds unless preloadPlace(1) cancels the
     * job first. With a negative value, nothing is dropped.
     */
    private fun unloadPlaceAds(place: Int, nextPlace: Int) {
        if (place == nextPlace) {
            ALog.d("AdMobAdsUtils", "卸载广告-ShowPlace相同，不需要卸载 $place -> $nextPlace")
            return
        }
        val thisPlaceAdUnits = placeAdUnitIds[place]
        if (thisPlaceAdUnits.isNullOrEmpty()) {
            ALog.d("AdMobAdsUtils", "卸载广告-不匹配的位置或该位置无数据，不需要卸载广告：$place")
            return
        }
        val releaseSeconds = placeReleaseSeconds[place] ?: 0L
        if (releaseSeconds < 0L) {
            ALog.d("AdMobAdsUtils", "卸载广告-ReleaseSeconds小于0，不需要卸载广告：$place")
            return
        }
        val nextPlaceAdUnits = placeAdUnitIds[nextPlace] ?: ArrayList()
        // Units that the next place also uses are kept, so switching places does not discard an ad
        // that is about to be reused.
        val needReleaseAdUnits = thisPlaceAdUnits.filterTo(ArrayList()) { it !in nextPlaceAdUnits }
        if (needReleaseAdUnits.isEmpty()) {
            ALog.d("AdMobAdsUtils", "卸载广告-需要卸载的广告id列表为空，不需要卸载 $place -> $nextPlace")
            return
        }
        if (releaseSeconds == 0L) {
            ALog.d("AdMobAdsUtils", "卸载广告-立即卸载$place ： $needReleaseAdUnits")
            for (adUnitId in needReleaseAdUnits) {
                val cache = preloadCaches[adUnitId] ?: continue
                cache.rewardedAd = null
            }
            ALog.d("AdMobAdsUtils", "卸载广告-已卸载 $place ：$needReleaseAdUnits")
            AppBizDataManager.delayRelease(5000L)
        } else {
            delayReleaseRewardedAdCache(place, releaseSeconds, needReleaseAdUnits)
        }
    }

    /**
     * The job runs on the main dispatcher. releaseSeconds is multiplied by 1000 because delay
     * takes milliseconds; for example, 30 becomes 30,000 ms.
     */
    private fun delayReleaseRewardedAdCache(
        place: Int,
        releaseSeconds: Long,
        adUnitIds: ArrayList<String>
    ) {
        val job = loaderScope.launch {
            ALog.d("AdMobAdsUtils", "开始准备卸载 $place ：$adUnitIds")
            delay(releaseSeconds * 1000)
            for (adUnitId in adUnitIds) {
                val cache = preloadCaches[adUnitId] ?: continue
                cache.rewardedAd = null
            }
            ALog.d("AdMobAdsUtils", "已卸载 $place ：$adUnitIds")
            // The job removes its own entry when done, so pendingReleaseJobs holds only releases
            // that have not yet run.
            pendingReleaseJobs.remove(place)
        }

        // Stored after launch. The entry is replaced if the same place is scheduled again.
        pendingReleaseJobs[place] = job
    }

    /**
     * Order matters. A pending release for this place is cancelled first, so its ads survive.
     * unloadPlaceAds must run while currentShowPlace still names the previous place. Only then
     * does this place become current, and its units are loaded.
     */
    fun preloadPlace(context: Context, place: Int) {
        if (!canRequestAds()) {
            ALog.d("AdMobAdsUtils", "准备预加载广告，但UMP不允许加载广告 place:$place")
            return
        }

        val placeAdUnits = placeAdUnitIds[place]
        if (placeAdUnits.isNullOrEmpty()) {
            return
        }

        val job = pendingReleaseJobs[place]
        if (job != null) {
            ALog.d("AdMobAdsUtils", "预加载 $place 前判断有等待卸载的广告，取消卸载")
            job.cancel()
            pendingReleaseJobs.remove(place)
            ALog.d(
                "AdMobAdsUtils",
                "当前待取消的任务队列数量 ${pendingReleaseJobs.size} : $pendingReleaseJobs"
            )
        }

        ALog.d("AdMobAdsUtils", "开始预加载 $place 前，释放前一个ShowPlace $currentShowPlace 的预加载数据")
        unloadPlaceAds(currentShowPlace, place)
        ALog.d("AdMobAdsUtils", "开始预加载广告 $place")
        currentShowPlace = place

        // Units that already hold an ad or are loading are skipped inside preloadRewardedAd, so
        // calling this repeatedly starts no duplicate requests.
        for (unitId in placeAdUnits) {
            val cache = preloadCaches[unitId] ?: continue
            preloadRewardedAd(context, unitId, cache)
        }
    }

    /**
     * Both branches end in realRequestPreloadRewardedAdInfo. When AppBizDataManager reports a
     * non-empty space-id list, it runs inline in this coroutine; otherwise it runs through a
     * further launch.
     */
    fun checkAgainRequestPreloadRewardedAdInfo() {
        loaderScope.launch(Dispatchers.IO) {
            if (!AppBizDataManager.isSpaceIdListEmpty()) {
                realRequestPreloadRewardedAdInfo()
            } else requestPreloadRewardedAdInfo()
        }
    }

    /**
     * "bookshelf" and "sendgift" each post their own event. Any other target posts the generic
     * success event, with the freeze flag defaulting to true, plus a bookshelf task update.
     * "readPagePopupTask" also starts the watch-ad cooldown. The web view event is posted for
     * every target.
     */
    private fun notifyRewardAdReportSuccess(extraParams: LocalNdActionExtraParams?) {
        val watchRewardAdTarget = extraParams?.watchRewardAdTarget ?: ""
        if (watchRewardAdTarget == "bookshelf") {
            LiveEventBus.get<Any>("watchRewardAdReportSuccessTargetBookshelf").post(Unit)
        } else if (watchRewardAdTarget == "sendgift") {
            LiveEventBus.get<Any>("watchRewardAdReportSuccessTargetRewardGift").post(Unit)
        } else {
            if (watchRewardAdTarget == "readPagePopupTask") {
                WatchAdTaskCoolingManager.startCooling()
            }
            LiveEventBus.get<Any>("watchRewardAdReportSuccess")
                .post(extraParams?.watchRewardAdNeedFreeze ?: true)
            LiveEventBus.get<Any>("notifyBookshelfWatchAdTaskUpdate").post(Unit)
        }
        LiveEventBus.get<Any>("webViewWatchRewardAdReportSuccess").post(Unit)
    }

    /**
     * Only obtain types "3" and "4" lead to a success report. Other values report nothing. Both
     * paths send obtainType "3" to JobReportRewardAdMob.
     */
    private fun reportRewardAdSuccessByObtainType(
        activity: Activity,
        placementId: String,
        admobBean: LocalAdMobRewardedAd,
        admobFb: HashMap<String, String>,
        extraParams: LocalNdActionExtraParams?
    ) {
        if (admobBean.afterViewObtainType == "3") {
            loaderScope.launch {
                reportRewardAdSuccessBlock(placementId, admobBean, extraParams, activity)
            }
        } else if (admobBean.afterViewObtainType == "4") {
            loaderScope.launch {
                reportRewardAdSuccessExtraBlock(admobFb, extraParams, activity, placementId)
            }
        }
    }

    /**
     * Mutates the caller's admobFb map. For example, {} with placementId "p" becomes {tag: "p",
     * is_guest: "false"} for a non-guest. An existing tag is kept, and is_guest is always
     * overwritten.
     */
    private fun reportRewardAdSuccessExtraBlock(
        admobFb: HashMap<String, String>,
        extraParams: LocalNdActionExtraParams?,
        activity: Activity,
        placementId: String
    ) {
        if (admobFb["tag"].isNullOrEmpty()) {
            admobFb["tag"] = placementId
        }
        admobFb["is_guest"] = UserManager.isGuestMode().toString()
        JobReportRewardAdMob().apply {
            params = admobFb
            obtainType = "3"
            bookId = extraParams?.admobReportFbBookId
            bookName = extraParams?.admobReportFbBookName
            chapterId = extraParams?.admobReportFbChapterId
            chapterName = extraParams?.admobReportFbChapterName
            activityRef = WeakReference(activity)
        }.reportSuccessful()
    }

    /**
     * Builds a new map with no caller-supplied fields. ad_name and ad_unit_id are added only when
     * present, and the unit is taken from index 0 of the list.
     */
    private fun reportRewardAdSuccessBlock(
        placementId: String,
        admobBean: LocalAdMobRewardedAd,
        extraParams: LocalNdActionExtraParams?,
        activity: Activity
    ) {
        val adfb = hashMapOf("tag" to placementId)
        admobBean.adName?.run { adfb["ad_name"] = this }
        admobBean.adUnitIdList?.getOrNull(0)?.run { adfb["ad_unit_id"] = this }
        adfb["is_guest"] = UserManager.isGuestMode().toString()
        JobReportRewardAdMob().apply {
            params = adfb
            obtainType = "3"
            bookId = extraParams?.admobReportFbBookId
            bookName = extraParams?.admobReportFbBookName
            chapterId = extraParams?.admobReportFbChapterId
            chapterName = extraParams?.admobReportFbChapterName
            activityRef = WeakReference(activity)
        }.reportSuccessful()
    }

    /**
     * Starts the fallback chain at index adCount. For a list of three, a failure at 0 tries 1,
     * then 2, and only the failure at 2 reaches onAdLoadFailed with the SDK error.
     */
    fun loadChapterEndAd(
        context: Context,
        adCount: Int,
        adList: ArrayList<ChapterEndAd>,
        nativeCallback: NativeAdLoadListener
    ) {
        try {
            if (adList.isEmpty()) {
                nativeCallback.onAdLoadFailed(null)
                return
            }

            val currentAd = adList.getOrNull(adCount)
            if (currentAd == null) {
                nativeCallback.onAdLoadFailed(null)
                return
            }
            loadChapterEndNativeAd(context, currentAd.unitID, adCount, adList, nativeCallback)
        } catch (e: Exception) {
            nativeCallback.onAdLoadFailed(null)
        }
    }

    /**
     * The exposure data is sent right after the request is issued, before any result arrives, so
     * it is recorded even if the load later fails.
     */
    @SuppressLint("MissingPermission")
    private fun loadChapterEndNativeAd(
        context: Context,
        adUnitId: String,
        adCount: Int,
        adList: ArrayList<ChapterEndAd>,
        nativeCallback: NativeAdLoadListener
    ) {
        try {
            reportAdEvent("admob_ad_request", "03", "chapter_end_native")

            AdLoader.Builder(context, adUnitId)
                .forNativeAd { nativeAd ->
                    onNativeAdLoaded(adUnitId, context, nativeCallback, nativeAd)
                }
                .withAdListener(
                    ChapterEndNativeAdListener(
                        adUnitId,
                        adCount,
                        adList,
                        nativeCallback,
                        context
                    )
                )
                .withNativeAdOptions(NativeAdOptions.Builder().build())
                .build()
                .loadAd(AdRequest.Builder().build())
            val exposureData = HashMap<String, Any>()
            exposureData["position"] = 50350100L
            exposureData["modulename"] = "chapterEndNativeAd"
            exposureData["adunitid"] = adUnitId
            exposureData["type"] = 6
            exposureData["serial"] = 1
            SensorsDataHelper.reportCDExposure(exposureData)
        } catch (e: Exception) {
            nativeCallback.onAdLoadFailed(null)
        }
    }

    /**
     * If the context is an Activity that is finishing, destroyed or changing configuration, the ad
     * is destroyed and the listener gets neither callback.
     */
    private fun onNativeAdLoaded(
        unitId: String,
        context: Context,
        nativeCallback: NativeAdLoadListener,
        nativeAd: NativeAd
    ) {
        val mediationAdapterClassName = nativeAd.responseInfo?.mediationAdapterClassName ?: ""
        reportAdEvent("admob_ad_load_success", "04", "chapter_end_native", mediationAdapterClassName, unitId)
        if (context is Activity && (context.isDestroyed || context.isFinishing || context.isChangingConfigurations)) {
            nativeAd.destroy()
            return
        }
        nativeAd.setOnPaidEventListener { adValue ->
            reportAdEvent(
                "admob_ad_open_success",
                "10",
                "chapter_end_native",
                nativeAd.responseInfo?.mediationAdapterClassName ?: "",
                unitId,
                adValue.valueMicros.toString()
            )
            uploadPainEventAdValue(adValue, unitId, nativeAd.responseInfo?.mediationAdapterClassName)
        }
        nativeCallback.onNativeAdLoaded(nativeAd)
    }

    /**
     * The AdListener only handles load failures; successful loads arrive through forNativeAd.
     */
    private class ChapterEndNativeAdListener(
        private val adUnitId: String,
        private val adCount: Int,
        private val adList: ArrayList<ChapterEndAd>,
        private val nativeCallback: NativeAdLoadListener,
        private val context: Context
    ) : AdListener() {
        override fun onAdFailedToLoad(adError: LoadAdError) {
            reportAdError("loadChapterEndNativeAd", adUnitId, adError)
            // adCount + 1 < adList.size means another entry exists. For size 3 and adCount 1,
            // index 2 is tried next.
            if (adCount + 1 < adList.size) {
                loadChapterEndAd(context, adCount + 1, adList, nativeCallback)
            } else {
                nativeCallback.onAdLoadFailed(adError)
            }
        }
    }

    /**
     * Nothing is reported before the SDK has initialised, or for the three matched messages. Other
     * errors carry the code, the message and initResult.
     */
    private fun reportAdError(from: String?, unitId: String?, adError: AdError) {
        if (!sdkInitSuccess) {
            return
        }
        try {
            val message = adError.message
            if (!message.contains("The ad has already been shown") &&
                !message.contains("Invalid template ID") &&
                !message.contains("The ad can not be shown when app is not in foreground")
            ) {
                val fb = HashMap<String, Any>().apply {
                    put("bizErrorCode", adError.code)
                    put("bizErrorMessage", adError.message)
                }
                SensorsDataHelper.reportAppClientBiz(
                    "AdMobAdError",
                    adError.toString(),
                    from ?: "",
                    unitId,
                    "AdMob SDK 初始化结果：$initResult",
                    fb
                )
            }
        } catch (_: Exception) {
        }
    }

    private suspend fun checkNewPreloadAdInfoAndLoadNewAfterReportSuccess(context: Context, from: String) {
        withContext(Dispatchers.IO) {
            reportSuccessAndLoadNewBlock(from, context)
        }
    }

    /**
     * Compares the preload list size before and after updateUseCacheAdAndRelease, with a 100 ms
     * blocking pause between them. Only for from "handleRewardAdLoad": a smaller list runs the
     * preload request inline, otherwise it is scheduled through requestPreloadRewardedAdInfo.
     */
    private suspend fun reportSuccessAndLoadNewBlock(from: String, context: Context) {
        val oldSize = AppBizDataManager.getPreLoadAdListSize()
        AppBizDataManager.updateUseCacheAdAndRelease()
        try {
            Thread.sleep(100)
        } catch (_: Exception) {
        }
        if ("handleRewardAdLoad" == from) {
            val newSize = AppBizDataManager.getPreLoadAdListSize()
            if (newSize < oldSize) {
                realRequestPreloadRewardedAdInfo()
            } else {
                requestPreloadRewardedAdInfo()
            }
        }
    }

    /**
     * On success, the ad is stored in the cache and a paid listener is attached. On failure, only
     * the loading flag is cleared, so the next preload call can retry that unit.
     */
    private class PreloadRewardedAdLoadCallback(
        private val adUnitId: String?,
        private val cache: LocalPreloadRewardedAdCache
    ) : RewardedAdLoadCallback() {
        override fun onAdLoaded(rewardedAd: RewardedAd) {
            val responseInfo = rewardedAd.responseInfo
            val sourceName = responseInfo.mediationAdapterClassName ?: ""
            ALog.d("AdMobAdsUtils", "onRewardedAdLoaded adUnitId $adUnitId")
            reportAdEvent(
                "admob_ad_load_success",
                "04",
                "reward_load_ready",
                sourceName
            )
            onRewardedAdLoaded(cache, rewardedAd)
            rewardedAd.setOnPaidEventListener { adValue ->
                loaderScope.launch {
                    reportAdEvent(
                        "admob_ad_open_success",
                        "11",
                        "reward_load_ready",
                        sourceName,
                        responseInfo.responseId.orEmpty(),
                        adValue.valueMicros.toString()
                    )
                    uploadPainEventAdValue(adValue, adUnitId, sourceSdk = sourceName)
                }
            }
        }

        override fun onAdFailedToLoad(adError: LoadAdError) {
            cache.isLoadingAd = false
        }
    }

    /**
     * loadTime is the current epoch time in milliseconds. The loading flag is cleared in the same
     * synchronized call that stores the ad.
     */
    @Synchronized
    private fun onRewardedAdLoaded(
        preloadRewardedAdCache: LocalPreloadRewardedAdCache,
        ad: RewardedAd
    ) {
        preloadRewardedAdCache.isLoadingAd = false
        preloadRewardedAdCache.rewardedAd = ad
        preloadRewardedAdCache.loadTime = Date().time
    }

    /**
     * Both callbacks go through one helper. Showing reports an open event with type "13" under the
     * given placement. Dismissal calls AppBizDataManager.delayRelease with 3,600,000.
     */
    private class RewardedAdShowCallback(
        private val from: String,
        private val extraParams: LocalNdActionExtraParams?,
        private val rewardedAd: RewardedAd
    ) : FullScreenContentCallback() {

        override fun onAdDismissedFullScreenContent() {
            releaseRewardedAdCallbackJob()
        }

        override fun onAdShowedFullScreenContent() {
            releaseRewardedAdCallbackJob(true)
        }

        private fun releaseRewardedAdCallbackJob(onShown: Boolean = false) {
            if (onShown) {
                reportAdEvent(
                    "admob_ad_open_success",
                    "13",
                    from,
                    rewardedAd.responseInfo.mediationAdapterClassName ?: ""
                )
            } else {
                AppBizDataManager.delayRelease(1000 * 60 * 60)
            }
        }
    }

    /**
     * Sends nothing when event or type is blank. Optional fields that are null or blank are left
     * out. For example, ("admob_ad_request", "03", "") sends only {flow_seq: "03"}.
     */
    private fun reportAdEvent(
        event: String,
        type: String,
        from: String,
        mediationAdapterClassName: String? = "",
        responseId: String? = "",
        adValue: String? = "",
        errorCode: String? = "",
    ) {
        if (event.isNotBlank() && type.isNotBlank()) {
            val fb = hashMapOf<String, String>()
            fb["flow_seq"] = type
            if(from.isNotBlank()) {
                fb["ad_placement"] = from
            }
            if(!mediationAdapterClassName.isNullOrBlank()) {
                fb["ad_source"] = mediationAdapterClassName
            }
            if(!responseId.isNullOrBlank()) {
                fb["ad_response_id"] = responseId
            }
            if(!adValue.isNullOrBlank()) {
                fb["ad_value"] = adValue
            }
            if(!errorCode.isNullOrBlank()) {
                fb["error_code"] = errorCode
            }
            ReportManager.reportEvent(event, fb, IReportInstance.FLAG_FIREBASE_REPORT_ENABLE)
        }
    }

}
