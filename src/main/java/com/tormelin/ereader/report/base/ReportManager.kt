package com.tormelin.ereader.report.base

import java.util.concurrent.CopyOnWriteArrayList

/** Hands the app's reports to the report channels (Kochava, …) that the report modules registered. */
object ReportManager {

    private val reportInstances = CopyOnWriteArrayList<IReportInstance>()

    /** Registers a channel; a channel registered again replaces its earlier instance. */
    fun registerReportInstance(instance: IReportInstance) {
        reportInstances.removeAll { it.javaClass == instance.javaClass }
        reportInstances.add(instance)
    }

    /** [flag] names the channels that take the event (IReportInstance.FLAG_*). */
    fun reportEvent(
        event: String,
        params: Map<String, String?> = hashMapOf(),
        flag: Int = IReportInstance.FLAG_FIREBASE_REPORT_ENABLE or IReportInstance.FLAG_FACEBOOK_REPORT_ENABLE or
            IReportInstance.FLAG_KOCHAVA_REPORT_ENABLE
    ) {
        reportInstances.forEach { it.reportEvent(event, params, flag) }
    }

    fun rechargeSuccess(productType: String) {
        reportInstances.forEach { it.rechargeSuccess(productType) }
    }
}
