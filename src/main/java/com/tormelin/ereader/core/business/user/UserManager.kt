package com.tormelin.ereader.core.business.user

import android.annotation.SuppressLint
import android.provider.Settings
import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.core.business.http.CDHttpClient
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.core.cache.SharedPrefsHelper
import com.tormelin.ereader.core.kt.coroutine.CoroutineUtil
import java.util.UUID
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Keeps the current user, whom the server knows by this install's [guid]. The user is asked for when the app starts
 * (and again on use while there is none); until the answer arrives there is none.
 */
object UserManager {
    @Volatile
    private var current: User? = null
    private var request: Job? = null

    val user: User?
        get() = current ?: null.also { requestUser() }

    /** This install's id: made once, then kept. */
    val guid: String
        @Synchronized get() {
            val prefs = SharedPrefsHelper(CDApplication.CONTEXT, "cd_id")
            return prefs.getString("guid").ifEmpty { UUID.randomUUID().toString().also { prefs.putString("guid", it) } }
        }

    val androidId: String
        @SuppressLint("HardwareIds")
        get() = Settings.Secure.getString(CDApplication.CONTEXT.contentResolver, Settings.Secure.ANDROID_ID).orEmpty()

    /** Asks the server for the user unless a request is under way; a failure keeps what is held. */
    @Synchronized
    fun requestUser(): Job {
        request?.takeIf { it.isActive }?.let { return it }
        return CoroutineUtil.globalIOCoroutineScope.launch {
            val result = CDHttpClient.get<User?>("core/user", mapOf("guid" to guid))
            if (result is RequestResult.Success && result.value != null) {
                current = result.value
            }
        }.also { request = it }
    }
}
