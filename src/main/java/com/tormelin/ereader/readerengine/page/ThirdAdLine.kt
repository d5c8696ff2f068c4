/*
 * Holds a native ad requested for a chapter, the view that may display it, and a fixed height for
 * the line.
 */
package com.tormelin.ereader.readerengine.page

import android.content.Context
import com.tormelin.ereader.core.kt.dp
import com.tormelin.ereader.model.ChapterThirdAd
import com.tormelin.ereader.util.ThirdAdsUtils
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.nativead.NativeAd
import com.jeremyliao.liveeventbus.LiveEventBus
import java.util.ArrayList

class ThirdAdLine : TxtLine() {

    companion object {
        /**
         * One value in the companion, shared by every instance.
         */
        val adHeight = 370.dp
    }

    var nativeAd: NativeAd? = null
    var adView: ReadPageThirdAdView? = null
    fun loadChapterAd(context: Context,adsList: ArrayList<ChapterThirdAd>){
        // An empty list skips the request and leaves nativeAd as it was.
        if (adsList.isEmpty()) return
        ThirdAdsUtils.loadChapterAd(context,
            0, adsList, object : ThirdAdsUtils.AdLoadCallback {
                override fun onFailure(e: LoadAdError) {
                    // A failed load drops any ad kept from an earlier request.
                    nativeAd = null
                }

                override fun onNativeAdLoaded(ad: NativeAd) {
                    nativeAd = ad
                    // Posts only after nativeAd is set, so anything reacting to the event can read
                    // the new ad.
                    LiveEventBus.get("chapterEndThirdAdLoad").post(Unit)
                }
            })
    }
}
