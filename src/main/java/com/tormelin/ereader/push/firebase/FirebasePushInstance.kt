/*
 * Hands the Firebase Cloud Messaging token to the push layer in two ways. At construction it turns
 * on delivery-metric export and registers any token the async fetch returns with PushManager,
 * tagged with pushType. getDeviceToken suspends on the same token task for callers that want the
 * value directly.
 */
package com.tormelin.ereader.push.firebase

import android.content.Context

import com.tormelin.ereader.push.base.BasePushInstance
import com.tormelin.ereader.push.base.PushManager
import com.google.firebase.messaging.FirebaseMessaging
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class FirebasePushInstance(context: Context) : BasePushInstance() {
    private var mContext: Context = context

    init {
        // 启用指标数据导出到 BigQuery
        FirebaseMessaging.getInstance().deliveryMetricsExportToBigQuery = true
        //当前接入点token
        FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
            if (task.isSuccessful){
                task.result?.let {
                    // Failed tasks and null or blank tokens are dropped, so registerToken only
                    // receives a non-empty value.
                    if (it.isNotBlank()){
                        PushManager.registerToken(it, pushType)
                    }
                }
            }

        }
    }

    //友盟统计推送
    override fun umengPushOnAppStart() {

    }

    override val pushType: Int
        get() = 2

    public override suspend fun getDeviceToken(): String {
        val task=FirebaseMessaging.getInstance().token
        var result = ""

        // Waits until the fetch completes, so this returns an empty string only if fetching failed.
        suspendCoroutine<Unit> { cont -> task.addOnCompleteListener { cont.resume(Unit) } }
        // A failed task leaves result empty instead of throwing, so callers must treat an empty
        // string as no token.
        if (task.isSuccessful) {
            task?.result?.let {
                result=it
            }

        }
        return result;


    }
}
