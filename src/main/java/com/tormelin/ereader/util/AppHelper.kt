/*
 * Gathers app-wide helpers: it renders HTML with asynchronously loaded images into a TextView,
 * formats server date strings for the UI language, builds web page URLs, and runs clipboard,
 * dialer, toast and payment-status actions. Most helpers read global state from CDApplication and
 * CDConstants instead of taking it as parameters, so they assume the application context is
 * already set up. Every page URL getter ends in appendQueryParams. The two configurable URL
 * getters prefer a non-blank server config value over a string resource. The date helpers branch
 * on CDConstants.IS_CHINESE_LANGUAGE and return the input string whenever parsing or formatting
 * fails.
 */
package com.tormelin.ereader.util

import android.annotation.SuppressLint
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import android.text.Html
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.TextView
import android.widget.Toast
import coil.Coil
import coil.request.ImageRequest
import coil.target.Target
import com.alibaba.android.arouter.launcher.ARouter
import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.core.business.CDConstants
import com.tormelin.ereader.core.business.CDLanguageUtil
import com.tormelin.ereader.core.business.serverconfig.ServerConfigManager
import com.tormelin.ereader.core.cache.SharedPrefsHelper
import com.tormelin.ereader.core.util.CipherUtil
import com.tormelin.ereader.core.util.DateTimeUtil
import com.tormelin.ereader.core.util.ToastUtil
import com.tormelin.ereader.core.widget.toastcompat.ToastCompat
import com.tormelin.component.pay.base.IPayInstance
import com.tormelin.ereader.widget.UrlDrawableWrapper
import com.tormelin.ereader3.pt.R
import java.io.File
import java.io.FileInputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Holds no fields, and each call reads language, config and context when it runs, so results
 * follow later changes to any of them.
 */
object AppHelper {

    /**
     * 加载图片
     */
    private fun loadImageDrawable(width: Int, textView: TextView, imageUrl: String): Drawable {
        // Returns the wrapper at once so Html.fromHtml can lay out the text now; the Coil target
        // fills in the real image later.
        val urlDrawable = UrlDrawableWrapper(imageUrl).apply {
            // The placeholder height is width * 10 / 9 in integer math, so the text reserves space
            // before loading ends. For example, width 42 gives bounds 0,0,42,46.
            setBounds(0, 0, width, width * 10 / 9) // 预设占位尺寸
        }

        // The request is sized to the width passed in and is enqueued, not executed, so this
        // method returns before loading finishes.
        ImageRequest.Builder(textView.context)
            .data(imageUrl)
            .size(width)
            .target(object : Target {
                override fun onStart(placeholder: Drawable?) {
                }

                // On success the bounds switch to the image's intrinsic size in place of the
                // placeholder size. postInvalidate then asks the TextView to redraw, and it may be
                // called from any thread.
                override fun onSuccess(result: Drawable) {
                    // 设置实际图片尺寸
                    result.setBounds(0, 0, result.intrinsicWidth, result.intrinsicHeight)
                    urlDrawable.wrappedDrawable = result
                    textView.postInvalidate() // 触发重绘
                }

                // On failure nothing is assigned, so the wrapper keeps its placeholder bounds.
                override fun onError(error: Drawable?) {
                }
            })
            .crossfade(false) // 关闭渐变动画
            .build()
            .also { request ->
                Coil.imageLoader(textView.context).enqueue(request)
            }

        return urlDrawable
    }

    /**
     * 格式化日期字符串
     * @param dateTimeStr 日期字符串
     * @param isDisplayTime 是否要显示时间
     * @return String
     */
    fun formatDateTime(
        dateTimeStr: String,
        isDisplayTime: Boolean = true
    ): String {
        // A Chinese UI passes the raw string straight to DateTimeUtil's local-time helpers; other
        // languages first parse it with the app locale.
        if (CDConstants.IS_CHINESE_LANGUAGE) {
            return if (isDisplayTime) {
                DateTimeUtil.getLocalDateTimeStr(dateTimeStr)   // 本地时区
            } else {
                DateTimeUtil.getLocalDateStr(dateTimeStr)    // 本地时区
            }
        } else {
            try {
                // Tries a date-time parse and then a date-only parse. If both give null, the input
                // string is returned unchanged.
                val dateTime = DateTimeUtil.utcDateTimeStrToLocalDate(
                    dateTimeStr, CDLanguageUtil.getLocale(
                        CDApplication.CONTEXT
                    )
                ) ?: DateTimeUtil.utcDateStrToLocalDate(dateTimeStr) ?: return dateTimeStr
                val str = if (isDisplayTime) {
                    DateTimeUtil.getLocalDateTimeStr(
                        dateTime, CDLanguageUtil.getLocale(
                            CDApplication.CONTEXT
                        )
                    )
                } else {
                    DateTimeUtil.getLocalDateStr(
                        dateTime, CDLanguageUtil.getLocale(
                            CDApplication.CONTEXT
                        )
                    )
                }
                // A blank formatted result also falls back to the original string, as does any
                // exception caught below.
                return if (str.isNullOrBlank()) dateTimeStr else str
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return dateTimeStr
        }
    }

    /**
     * 显示富文本
     * @param text HTML 文本，其中的图片异步加载
     */
    @SuppressLint("RestrictedApi")
    fun setHtmlText(textView: TextView, text: String) {
        // textSize is in pixels, and truncated to Int it becomes the width of every inline image,
        // so images start out scaled to the font.
        val textSize = textView.textSize.toInt()
        // The image getter runs for each img source during parsing, and each run starts its own
        // async load; no tag handler is given.
        val spannedString = Html.fromHtml(text, { source ->
            loadImageDrawable(textSize, textView, source)
        }, null)
        textView.text = spannedString
    }

    /**
     * 保存 String 应用启动时的 deepLink url
     */
    fun saveDeepLinkUrl(context: Context, url: String?) {
        // Null or blank URLs are ignored, so an empty value never overwrites a URL saved earlier.
        if (!url.isNullOrBlank()) SharedPrefsHelper(context, "deepLinkPrefs").putString("url", url)
    }

    /**
     * 获取 String 应用启动时的 deepLink url
     */
    fun takeDeepLinkUrl(context: Context): String {
        // The URL can be read only once: the finally block removes the key whether or not the read
        // succeeded, so a second call gets whatever getString returns for a missing key.
        val sp = SharedPrefsHelper(context.applicationContext, "deepLinkPrefs")
        return try {
            sp.getString("url")
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        } finally {
            sp.remove("url")
        }
    }

    /**
     * Check whether the font exists
     */
    fun isFontExists(fontName: String): Boolean {
        return try {
            // Looks only in the fonts folder under CDConstants.baseDirPath and uses the name as
            // given, with no extension added.
            File("${CDConstants.baseDirPath}/fonts/${fontName}").exists()
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    /**
     * 批量检查包含
     *
     * @param source 源字符串
     * @param array 目标字符串数组
     * @return Boolean 源字符串中是否包含数组的任何一个字符串
     */
    fun containsAny(source: String, array: Array<String>): Boolean {
        if (source.isEmpty() || array.isEmpty()) return false
        array.forEach {
            // Only source is lowercased with the default locale, and each array entry is compared
            // as given. For example, source "Hello" matches "hello" but not "Hello".
            if (source.lowercase(Locale.getDefault()).contains(it)) return true
        }
        return false
    }

    /**
     * Maps an action code to one service action; codes other than 1 to 4 do nothing.
     */
    fun handleServiceAction(action: Int) {
        when (action) {
            // Codes 1 and 3 copy different string resources to the clipboard, which also shows a
            // toast; code 2 opens the dialer with another resource.
            1 -> copyToClipboard(
                CDApplication.CONTEXT,
                CDApplication.RESOURCE_CONTEXT.getString(R.string.pay_help_qq)
            )

            2 -> dialPhone(
                CDApplication.CONTEXT,
                CDApplication.RESOURCE_CONTEXT.getString(R.string.user_service_phone)
            )

            3 -> copyToClipboard(
                CDApplication.CONTEXT,
                CDApplication.RESOURCE_CONTEXT.getString(R.string.user_service_email)
            )

            // Both checks run before refresh_complete is shown, but their results are never read.
            // The second check runs only when CDConstants.IS_HUAWEI is set.
            4 -> {
                checkGooglePayStatus()
                if (CDConstants.IS_HUAWEI) {
                    checkHuaweiPayStatus()
                }
                ToastUtil.showToast(CDApplication.RESOURCE_CONTEXT, R.string.refresh_complete)
            }
        }
    }

    /**
     * 福利中心
     */
    fun getWelfareCenterUrl(): String {
        // A non-blank server config value wins; otherwise the bundled string resource is used.
        val url: String? = ServerConfigManager.getServerConfig().welfareCenterUrl
        val welfareCenterUrl = if (url.isNullOrBlank()) {
            CDApplication.CONTEXT.getString(R.string.welfare_center_url)
        } else {
            url
        }
        return appendQueryParams(welfareCenterUrl)

    }

    /**
     * 帮助中心
     */
    fun getUserHelpCenterUrl(): String {
        return appendQueryParams(
            CDApplication.CONTEXT.getString(R.string.user_help_center_url)
        )
    }

    /**
     * 用户协议书 */
    fun getTermsOfServiceUrl(): String {
        // URLs built from resources alone, like this one, cannot be overridden by server config.
        val termsOfServiceUrl: String = CDApplication.CONTEXT.getString(
            R.string.terms_of_service_url
        )
        return appendQueryParams(termsOfServiceUrl)
    }

    /**
     * 用户隐私协议 */
    fun getPrivacyPolicyUrl(): String {
        val privacyPolicyUrl: String = CDApplication.CONTEXT.getString(
            R.string.privacy_policy_url
        )
        return appendQueryParams(privacyPolicyUrl)
    }

    /**
     * 我的背包
     */
    fun getMyBackpackUrl(): String {
        // Uses the same fallback rule as getWelfareCenterUrl, with myBackpackUrl and the
        // my_backpack_url resource.
        val url: String? = ServerConfigManager.getServerConfig().myBackpackUrl
        val myBackpackUrl = if (url.isNullOrBlank()) {
            CDApplication.CONTEXT.getString(R.string.my_backpack_url)
        } else {
            url
        }
        return appendQueryParams(myBackpackUrl)
    }

    /**
     * 复制到剪切板
     */
    fun copyToClipboard(context: Context, value: String): Boolean {
        // Any exception returns false with no toast and no log. On success the toast shows the
        // copied value through the copyed_to_clipboard format.
        return try {
            (context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager)
                .setPrimaryClip(ClipData.newPlainText("Label", value))
            ToastUtil.showToastShort(context, context.getString(R.string.copyed_to_clipboard, value))
            true
        } catch (e: Exception) {
            false
        }
    }

    /**
     * 体验卡付费使用说明
     */
    fun getMembershipAgreementUrl(): String {
        val membershipAgreementUrl: String = CDApplication.CONTEXT.getString(
            R.string.membership_service_agreement_url
        )
        return appendQueryParams(membershipAgreementUrl)
    }

    /**
     * 自动续费的协议
     */
    fun getAutoRenewalAgreementUrl(): String {
        val autoRenewalAgreementUrl: String = CDApplication.CONTEXT.getString(
            R.string.auto_renewal_agreement_url
        )
        return appendQueryParams(autoRenewalAgreementUrl)
    }

    /**
     * Parses the input by language, then formats the date twice: a plain backupStr and a
     * PrettyDateFormat result. The PrettyDateFormat result is returned unless it is blank or
     * throws.
     */
    fun formatPrettyDate(originDateString: String): String {
        var date: Date? = null
        if (CDConstants.IS_CHINESE_LANGUAGE) {
            try {
                // Chinese input must match yyyy-MM-dd HH:mm:ss, and a parse failure returns the
                // input unchanged.
                val originFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                date = originFormat.parse(originDateString)
            } catch (e: Exception) {
                return originDateString
            }
        } else {
            try {
                date = DateTimeUtil.utcDateTimeStrToLocalDate(
                    originDateString, CDLanguageUtil.getLocale(
                        CDApplication.CONTEXT
                    )
                ) ?: DateTimeUtil.utcDateStrToLocalDate(originDateString)
            } catch (e: Exception) {
                return originDateString
            }
        }
        // date is null here when neither DateTimeUtil parse matched, and the input is then
        // returned.
        if (date == null) return originDateString
        val dateFormatPattern = if (CDConstants.IS_CHINESE_LANGUAGE) {
            "yyyy-MM-dd HH:mm"
        } else {
            "MMM dd, yyyy HH:mm"
        }
        // backupStr is built before the try block so it is ready if PrettyDateFormat throws or
        // returns blank.
        val backupStr = SimpleDateFormat(dateFormatPattern).format(date)
        try {
            // The result is used only when it is non-blank; any exception is logged and backupStr
            // is returned.
            val formatStrResult = PrettyDateFormat("## HH:mm", dateFormatPattern).format(date)
            return if (formatStrResult.isNullOrBlank()) backupStr else formatStrResult
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return backupStr
    }

    /**
     * 打开拨号界面 */
    fun dialPhone(context: Context, phoneNumber: String) {
        // ACTION_DIAL only opens the dialer with the number filled in. NEW_TASK is needed because
        // starting an activity from a non-Activity context, such as CDApplication.CONTEXT in
        // handleServiceAction, requires it.
        val intent = Intent(Intent.ACTION_DIAL).apply {
            data = Uri.parse("tel:$phoneNumber")
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(intent)
    }

    /**
     * 检查google pay未完成的订单
     */
    fun checkGooglePayStatus() {
        try {
            // The payment module is looked up by its ARouter path at runtime. A null result skips
            // the check, and a wrong type or any other exception is caught and logged.
            val iPayInstance = ARouter.getInstance()
                .build("/cd_pay_google/pay").navigation() as IPayInstance?

            iPayInstance?.checkPayStatus()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 检查huawei pay未完成的订单
     */
    fun checkHuaweiPayStatus() {
        try {
            // Does the same lookup as checkGooglePayStatus under a different route path.
            val iPayInstance = ARouter.getInstance()
                .build("/cd_pay_huawei/pay").navigation() as IPayInstance?

            iPayInstance?.checkPayStatus()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /*
     * 文件转换为 base64 字符串
     */
    fun fileToBase64(path: String): String {
        // Blank paths, missing files and read failures all return an empty string, so callers
        // cannot tell them apart from an empty file.
        if (path.isBlank()) {
            return ""
        }
        val file = File(path)
        if (file.exists()) {
            var inputStream: FileInputStream? = null
            try {
                // Reads the whole file into memory before encoding it. The finally block closes
                // the stream whether or not reading succeeded.
                inputStream = file.inputStream()
                val fileBytes = inputStream.readBytes()
                return CipherUtil.base64EncodeToString(fileBytes)
            } catch (e: Exception) {
            } finally {
                try {
                    inputStream?.close()
                } catch (_: Exception) {
                }
            }
        }
        return ""
    }

    /**
     * Adds four parameters after any existing ones. Uri.Builder appends, so a URL that already has
     * one of these names ends up with it twice. langid is read from CDLanguageUtil at call time.
     */
    fun appendQueryParams(url: String): String {
        return try {
            Uri.parse(url).buildUpon()
                .appendQueryParameter("client_proid", CDConstants.PRODUCT_X)
                .appendQueryParameter("mt", "4")
                .appendQueryParameter("corever", "3")
                .appendQueryParameter(
                    "langid",
                    CDLanguageUtil.getCurrentLangId(CDApplication.CONTEXT).toString()
                )
                .toString()
        } catch (e: Exception) {
            // If parsing or building throws, the URL is returned without the added parameters.
            url
        }
    }

    /**
     * Builds a centred toast with a custom view from the bookshelf layout and shows it through
     * ToastCompat. Throwable is caught, not just Exception, so any failure here is only logged.
     */
    fun showAddToBookshelfToast() {
        try {
            val toast = Toast(CDApplication.CONTEXT)
            toast.setGravity(Gravity.CENTER, 0, 0)
            toast.view = LayoutInflater.from(CDApplication.CONTEXT)
                .inflate(R.layout.book_detail_add_to_bookshelf_success_toast_view, null)
            ToastCompat.make(CDApplication.CONTEXT, toast).show()
        } catch (t: Throwable) {
            t.printStackTrace()
        }
    }
}
