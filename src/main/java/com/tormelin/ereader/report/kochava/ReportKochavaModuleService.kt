/*
 * Module entry point, reached through its ARouter path, that connects Kochava to reporting. It
 * registers Kochava's referral receiver with the shared install-referrer manager, then builds the
 * Kochava instance, which configures the Tracker, and registers it with ReportManager.
 */
package com.tormelin.ereader.report.kochava

import android.content.Context
import com.alibaba.android.arouter.facade.annotation.Route
import com.tormelin.ereader.report.base.CDInstallReferrerReceiverManager
import com.tormelin.ereader.report.base.ReportManager
import com.tormelin.ereader.service.provider.IModuleService
import com.kochava.base.ReferralReceiver

@Route(path = "/cd_report_kochava/init")
class ReportKochavaModuleService : IModuleService {

    override fun init(context: Context) {
        CDInstallReferrerReceiverManager.registerBroadcastReceiver(ReferralReceiver())
        val reportKochavaInstance = ReportKochavaInstance(context)
        ReportManager.registerReportInstance(reportKochavaInstance)
    }
}
