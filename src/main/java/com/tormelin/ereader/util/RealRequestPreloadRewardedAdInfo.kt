/*
 * Fetches the preload ad page and, when it holds ad items, rebuilds the shared per-place tables on
 * AdMobAdsUtils. Items for show place 1 go to PreloadAdTracker instead. Items for other places
 * supply release seconds, a content url and the ids of adType 3 ads. Those ids get entries in
 * preloadCaches, and entries whose ids were not collected are cleared and removed. A failed, null
 * or empty response leaves all state untouched.
 */
package com.tormelin.ereader.util

import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.model.LocalPreloadRewardedAdCache
import com.tormelin.ereader.repository.ActivitiesManager

internal suspend fun AdMobAdsUtils.realRequestPreloadRewardedAdInfo() {
    ActivitiesManager.repository.fetchPreloadAdPage().let {
        if (it is RequestResult.Success) {
            it.value?.apply {
                if (adItemLists.isNullOrEmpty().not()) {
                    // This time is stamped only for a non-empty list, so a failed or empty fetch
                    // keeps the previous time.
                    AdMobAdsUtils.lastPreloadTime = System.currentTimeMillis()

                    // Both tables are cleared before they are refilled, so a place missing from
                    // the new response loses its entries.
                    AdMobAdsUtils.placeReleaseSeconds.clear()
                    AdMobAdsUtils.placeAdIds.clear()
                    var currentIds = mutableListOf<String>()
                    val tempPlaceMap = HashMap<Int, MutableList<String>>()
                    val contentUrls = HashMap<Int, String>()
                    for (item in this.adItemLists) {
                        // Place 1 passes only its first adInfo id, or an empty string, to the
                        // tracker. That id is never added to currentIds, so any preloadCaches
                        // entry for it is dropped below.
                        if (item.showPlace == 1) {
                            PreloadAdTracker.instance().apply {
                                addId(item.adInfoList?.getOrNull(0)?.id.orEmpty())
                                setContentUrl(item.contentUrl)
                            }
                            continue
                        }

                        // When a place repeats across items, the last item's release seconds and
                        // content url win, while its ids build up in one shared list through
                        // getOrPut.
                        AdMobAdsUtils.placeReleaseSeconds[item.showPlace] = item.releaseSeconds
                        contentUrls[item.showPlace] = item.contentUrl

                        val tempList = tempPlaceMap.getOrPut(item.showPlace) {
                            mutableListOf()
                        }
                        for (adInfo in item.adInfoList) {
                            // Only adType 3 with a non-blank id counts. For example, types [3, 1]
                            // with ids ["a", "b"] give ["a"].
                            if (adInfo.adType == 3 && adInfo.id.isNullOrBlank().not()) {
                                adInfo.id?.apply { tempList.add(this) }
                                adInfo.id?.apply { currentIds.add(this) }
                            }
                        }
                    }

                    // Store each place's rewarded ad ids and make sure every id has a cache entry with the place's content url
                    if (tempPlaceMap.isNotEmpty()) {
                        tempPlaceMap.forEach {
                            // Places whose items gave no qualifying ids are skipped, so they get
                            // no placeAdIds entry.
                            if (!it.value.isNullOrEmpty()) {
                                AdMobAdsUtils.placeAdIds[it.key] = it.value

                                for (id in it.value) {
                                    val cache = AdMobAdsUtils.preloadCaches.getOrPut(id) {
                                        LocalPreloadRewardedAdCache(id)
                                    }
                                    // An existing cache keeps its state and only has its url
                                    // overwritten. A place without a url gets "".
                                    val contentUrl = contentUrls[it.key] ?: ""
                                    cache.contentUrl = contentUrl
                                }
                            }
                        }
                    }

                    // Drop caches whose ad ids are no longer configured
                    with(AdMobAdsUtils.preloadCaches.iterator()) {
                        while (hasNext()) {
                            runCatching {
                                next().apply {
                                    if (currentIds.contains(this.key).not()) {
                                        this.value?.apply {
                                            // The held ad is released before its entry leaves the
                                            // map.
                                            rewardedAd = null
                                        }
                                        remove()
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
