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

    fun rechargeSuccess(orderPrice: String) {
        reportInstances.forEach { it.rechargeSuccess(orderPrice) }
    }
}
