/*
 * Reports an ad paid value as the AdMobPainEvent event. The AdValue fields, ad unit id and adapter
 * class name are packed into one JSON string, and null names are sent as empty strings.
 */
package com.tormelin.ereader.util

import com.tormelin.ereader.repository.AppCommonRepository
import com.google.android.gms.ads.AdValue
import org.json.JSONObject

fun uploadPainEventAdValue(adValue: AdValue, adUnitId: String?, adapterClassName: String?) {
    val jsonObject = JSONObject().apply {
        put("valueMicros", adValue.valueMicros)
        put("currencyCode", adValue.currencyCode)
        put("precisionType", adValue.precisionType)
        put("adUnitId", adUnitId ?: "")
        put("mediationAdapterClassName", adapterClassName ?: "")
    }
    AppCommonRepository.reportEvent("AdMobPainEvent", arrayListOf(jsonObject.toString()), arrayListOf())
}
