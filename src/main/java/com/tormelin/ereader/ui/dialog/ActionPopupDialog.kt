/*
 * Shows a full-screen popup that cannot be cancelled and loads an image from imageUrl, reporting
 * an exposure event each time the dialog is created. Tapping the image passes actionUrl to
 * NdActionUtil and closes the dialog, but only when the owner activity is a FragmentActivity.
 * Tapping close reports a click event built from reportJson plus a position field, then closes the
 * dialog.
 */
package com.tormelin.ereader.ui.dialog

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import coil.Coil
import coil.request.CachePolicy
import coil.request.ImageRequest
import com.tormelin.ereader.core.base.BaseDialog
import com.tormelin.ereader.core.business.SensorsDataHelper
import com.tormelin.ereader.util.NdActionUtil
import com.tormelin.ereader3.pt.R
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import org.json.JSONObject

class ActionPopupDialog(
    context: Context,
    var imageUrl: String?,
    var actionUrl: String?,
    var reportJson: String?,
) : BaseDialog(context), View.OnClickListener {

    override fun getContentViewResId() = R.layout.dialog_ndaction_popup_window

    override fun onCreateDialog(bundle: Bundle?) {
        val dialogLayoutView = LayoutInflater.from(context).inflate(contentViewResId, null)
        setContentView(dialogLayoutView)

        dialogLayoutView.findViewById<ImageView>(R.id.closeBtn).setOnClickListener(this)

        // This runs after setContentView, which attaches the view and gives it layout params. The
        // params are resized to the display's full pixel width and height and assigned back so the
        // view applies the new size.
        dialogLayoutView.layoutParams.apply {
            width = context.resources.displayMetrics.widthPixels
            height = context.resources.displayMetrics.heightPixels
            dialogLayoutView.layoutParams = this
        }

        // Back presses and outside taps do nothing, so the close button and the image are the only
        // ways to leave.
        setCanceledOnTouchOutside(false)
        setCancelable(false)

        // 加载图片（关闭缓存）
        dialogLayoutView.findViewById<ImageView>(R.id.imgView).run {
            setOnClickListener(this@ActionPopupDialog)
            val imageLoader = Coil.imageLoader(context)
            val request = ImageRequest.Builder(context)
                .data(imageUrl)
                .target(this)
                .apply {
                    // Only the memory cache is disabled; the disk cache keeps the loader's default
                    // policy.
                    memoryCachePolicy(CachePolicy.DISABLED)
                }
                .build()
            imageLoader.enqueue(request)
        }

        SensorsDataHelper.reportCDExposure(reportJson) // 曝光
    }


    override fun onClick(v: View) {
        when (v.id) {
            R.id.closeBtn -> {
                // A blank or unparsable reportJson falls back to an empty object, so the click is
                // still reported. For example, "{" produces {"position":70010101}.
                val json = if (reportJson.isNullOrBlank()) {
                    JSONObject()
                } else {
                    try {
                        JSONObject(reportJson)
                    } catch (e: Exception) {
                        JSONObject()
                    }
                }
                json.put("position", 70010101L)
                SensorsDataHelper.reportCDClick(json.toString())
                dismiss()
            }

            R.id.imgView -> {
                // With any other owner activity the tap does nothing and the dialog stays open,
                // though the click is still tracked below.
                if (ownerActivity is FragmentActivity) {
                    NdActionUtil.handleNdAction(ownerActivity as FragmentActivity, actionUrl)
                    dismiss()
                }
            }
        }

        // This runs for every click, including ids that neither branch matches.
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

}
