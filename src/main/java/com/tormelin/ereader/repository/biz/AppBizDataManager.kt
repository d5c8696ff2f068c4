package com.tormelin.ereader.repository.biz

import android.app.Activity
import android.content.Context
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import com.tormelin.ereader.core.business.http.CDHttpClient
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.model.ActionPopup
import com.tormelin.ereader.ui.dialog.ActionPopupDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** The app's business data that its pages act on when they come to the front. */
object AppBizDataManager {

    private const val PREFS_NAME = "app_biz_data"
    private const val KEY_SHOWN_POPUP_IDS = "shownPopupIds"

    /**
     * Asks the server for an action popup this device has not shown yet and shows it over [activity]; each popup is
     * shown once. An answer that arrives after the page left the front is shown on a later resume.
     */
    fun onResume(activity: Activity) {
        val owner = activity as? FragmentActivity ?: return
        val prefs = owner.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // on the main thread's next turn, once the resume is complete: an answer that comes back at once then finds
        // the page at the front
        owner.lifecycleScope.launch(Dispatchers.Main) {
            val shownIds = prefs.getStringSet(KEY_SHOWN_POPUP_IDS, null).orEmpty()
            val result = CDHttpClient.get<ActionPopup?>(
                "modules/popup/pending", mapOf("shownIds" to shownIds.joinToString(","))
            )
            val popup = (result as? RequestResult.Success)?.value ?: return@launch
            val shownNow = prefs.getStringSet(KEY_SHOWN_POPUP_IDS, null).orEmpty()
            if (popup.id in shownNow || !owner.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) return@launch
            prefs.edit().putStringSet(KEY_SHOWN_POPUP_IDS, shownNow + popup.id).apply()
            ActionPopupDialog(owner, popup.imageUrl, popup.actionUrl, popup.reportJson).apply {
                setOwnerActivity(owner)
            }.show()
        }
    }
}
