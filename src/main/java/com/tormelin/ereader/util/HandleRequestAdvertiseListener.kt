/*
 * Handles the result of loading a rewarded ad. On failure it only closes the progress dialog. On
 * success, if the activity is still alive, it closes the dialog and has AdManager show the ad
 * using the action's placement.
 */
package com.tormelin.ereader.util

import android.app.Activity
import com.tormelin.component.widgets.dialog.SimpleProgressDialog
import com.tormelin.ereader.ads.AdManager
import com.tormelin.ereader.ads.LocalRewardedAdParams
import com.tormelin.ereader.ads.RewardedAdLoadListener
import com.tormelin.ereader.model.LocalNdActionExtraParams

class HandleRequestAdvertiseListener(
    private val activity: Activity,
    private val params: LocalRewardedAdParams,
    private val action: NDAction,
    private val extraParams: LocalNdActionExtraParams,
    private val dialog: SimpleProgressDialog,
) : RewardedAdLoadListener {

    override fun onAdLoadFailed(errorCode: Int, errorMessage: String) {
        // Any exception from dismiss is swallowed, so it never stops this callback.
        runCatching {
            dialog.dismiss()
        }
    }

    override fun onAdLoaded(ad: Any) {
        // Returning here leaves the dialog open and the ad unshown.
        if (activity.isFinishing || activity.isDestroyed) {
            return
        }
        runCatching {
            dialog.dismiss()
        }
        // A null id is passed on as an empty location id.
        val id = AdManager.getAdId(ad)
        AdManager.showAd(
            ad = ad,
            locationId = id ?: "",
            context = activity,
            params = params,
            source = action.placement,
            extraParams = extraParams,
            callback = RewardedAdShowCallback()
        )
    }
}
