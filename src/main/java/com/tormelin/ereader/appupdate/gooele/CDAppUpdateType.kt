/*
 * Pairs each requested update mode with Play's matching AppUpdateType constant.
 */
package com.tormelin.ereader.appupdate.gooele

import com.google.android.play.core.install.model.AppUpdateType

enum class CDAppUpdateType (val value: Int) {
    FLEXIBLE(AppUpdateType.FLEXIBLE),
    IMMEDIATE(AppUpdateType.IMMEDIATE)
}
