package com.tormelin.ereader.core.business

import com.sensorsdata.analytics.android.sdk.SensorsDataAPI
import org.json.JSONObject

/**
 * Sends the app's analytics events through the Sensors Analytics SDK: exposures ("CDExposure") and clicks ("CDClick")
 * of the places named by a position code or a track (a JSON object of properties), the app's own failures
 * ("AppClientBiz") and page load times ("PageViewLoadTiming"). While the SDK is not started its shared instance drops
 * the events; a failure here never reaches the caller.
 */
object SensorsDataHelper {
    private const val EVENT_EXPOSURE = "CDExposure"
    private const val EVENT_CLICK = "CDClick"
    private const val EVENT_APP_CLIENT_BIZ = "AppClientBiz"
    private const val EVENT_PAGE_LOAD_TIMING = "PageViewLoadTiming"

    fun reportCDExposure(position: Long) = track(EVENT_EXPOSURE, positionProps(position))

    fun reportCDExposure(props: HashMap<String, Any>) = track(EVENT_EXPOSURE, JSONObject(props))

    fun reportCDExposure(track: String?) {
        parseTrack(track)?.let { track(EVENT_EXPOSURE, it) }
    }

    /** One exposure per track in [list], each under the area's [position] code. */
    fun reportCDExposure(position: Long, list: List<String?>) = trackEach(EVENT_EXPOSURE, positionProps(position), list)

    /** One exposure per track in [list], each under the area's [position] (a track itself, or a position code). */
    fun reportCDExposure(position: String?, list: List<String?>?) {
        val area = parseTrack(position) ?: position?.toLongOrNull()?.let { positionProps(it) } ?: JSONObject()
        trackEach(EVENT_EXPOSURE, area, list.orEmpty())
    }

    /** The exposure of one place described by [params], as the only member of the area's list. */
    fun reportCDExposureWithMapToSingleList(position: Long, params: HashMap<String, Any>) =
        reportCDExposure(position, listOf(JSONObject(params).toString()))

    fun reportCDClick(track: String?) {
        parseTrack(track)?.let { track(EVENT_CLICK, it) }
    }

    fun reportCDClick(props: HashMap<String, Any>) = track(EVENT_CLICK, JSONObject(props))

    fun reportCDClickPosition(position: Long) = track(EVENT_CLICK, positionProps(position))

    /** A failure of the app's own business: its kind ([bizName]), what happened, and what it happened to. */
    fun reportAppClientBiz(
        bizName: String,
        bizMessage: String,
        bizInfo: String,
        bizTag: String? = "",
        bizExtra: String = "",
        ext: HashMap<String, Any> = HashMap(),
    ) {
        val props = JSONObject(ext)
            .put("bizName", bizName)
            .put("bizMessage", bizMessage)
            .put("bizInfo", bizInfo)
            .put("bizTag", bizTag.orEmpty())
            .put("bizExtra", bizExtra)
        track(EVENT_APP_CLIENT_BIZ, props)
    }

    fun reportPageViewLoadTiming(pageId: Long, latencyMs: Long) =
        track(EVENT_PAGE_LOAD_TIMING, positionProps(pageId).put("loadTime", latencyMs))

    private fun positionProps(position: Long) = JSONObject().put("position", position)

    /** A track's properties, or null for a blank or malformed one. */
    private fun parseTrack(track: String?): JSONObject? =
        if (track.isNullOrBlank()) null else runCatching { JSONObject(track) }.getOrNull()

    private fun trackEach(event: String, area: JSONObject, list: List<String?>) {
        list.forEach { item ->
            val props = JSONObject(area.toString())
            parseTrack(item)?.let { t -> t.keys().forEach { props.put(it, t.get(it)) } }
            track(event, props)
        }
    }

    private fun track(event: String, props: JSONObject) {
        try {
            SensorsDataAPI.sharedInstance().track(event, props)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
