/*
 * Public entry point that runs the preload rewarded ad refresh on AdMobAdsUtils.
 */
package com.tormelin.ereader.util

suspend fun requestPreloadRewardedAdInfo() {
    AdMobAdsUtils.realRequestPreloadRewardedAdInfo()
}
