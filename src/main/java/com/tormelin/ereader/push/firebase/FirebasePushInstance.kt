package com.tormelin.ereader.push.firebase

import android.content.Context

import com.tormelin.ereader.push.base.BasePushInstance
import com.tormelin.ereader.push.base.PushManager
import com.google.firebase.messaging.FirebaseMessaging

class FirebasePushInstance(context: Context) : BasePushInstance() {
    private var mContext: Context = context

    init {
        // 启用指标数据导出到 BigQuery
        FirebaseMessaging.getInstance().deliveryMetricsExportToBigQuery = true
        //当前接入点token
        FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
            if (task.isSuccessful){
                task.result?.let {
                    // Blank tokens are skipped; only a successful, non-blank token reaches
                    // PushManager with this pushType.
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

        // Reads the task without waiting, so this returns an empty string while the token is still
        // pending or if fetching failed.
        if (task.isSuccessful) {
            task?.result?.let {
                result=it
            }

        }
        return result;


    }
}
