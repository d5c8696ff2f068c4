package com.tormelin.ereader.report.base

/** Keeps what the report channels learn about this install. */
object ReportBizManager {

    /** The install's attribution from Kochava (JSON), and how long after the tracker's start it came (ms). */
    var kochavaAttribution: String? = null
        private set
    var kochavaAttributionRequestTs = 0L
        private set

    fun setKochavaAttribution(attribution: String, requestTs: Long) {
        kochavaAttribution = attribution
        kochavaAttributionRequestTs = requestTs
    }
}
