/*
 * Turns the update flow's result code into a user choice: RESULT_OK confirms, RESULT_CANCELED
 * cancels, and any other value, null included, counts as failed.
 */
package com.tormelin.ereader.appupdate.gooele

import android.app.Activity

internal class StartUpdateResultCallback(private val client: CDAppUpdateManager) :
    Function1<Int?, Unit> {
    override fun invoke(resultCode: Int?) {
        if (resultCode != null && resultCode == Activity.RESULT_OK) {
            client.callback?.onUserSelect(CDAppUpdateUserSelectType.CONFIRM)
        } else if (resultCode != null && resultCode == Activity.RESULT_CANCELED) {
            client.callback?.onUserSelect(CDAppUpdateUserSelectType.CANCEL)
        } else {
            client.callback?.onUserSelect(CDAppUpdateUserSelectType.FAILED)
        }
    }
}
