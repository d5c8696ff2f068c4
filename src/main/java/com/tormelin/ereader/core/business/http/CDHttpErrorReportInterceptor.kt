/*
 * OkHttp interceptor that passes each request down the chain and reports failures through
 * SensorsDataHelper.reportAppClientBiz under the "NetworkError" type. There are three cases. I/O
 * exceptions are reported and then rethrown, except cancellations. A missing response is reported
 * and turned into an IOException. Responses with status 400 or above are reported but still
 * returned. generateRequestInfo builds the request description text that is attached to every
 * report.
 */
package com.tormelin.ereader.core.business.http

import com.tormelin.ereader.core.business.SensorsDataHelper
import com.tormelin.ereader.core.util.LogUtil
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import okio.Buffer
import java.io.IOException
import java.nio.charset.Charset

/**
 * 错误上报拦截器
 */
class CDHttpErrorReportInterceptor : Interceptor {
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        var response: Response? = null
        var networkError: IOException? = null
        try {
            //发送请求
            response = chain.proceed(request)
        } catch (e: IOException) {
            //捕获网络请求异常
            networkError = e
            networkError.printStackTrace()
        }

        if (networkError != null) {
            //上传网络错误信息
            val error = LogUtil.getStackTraceString(networkError)

            //过滤掉cancel
            if (error.contains("java.io.IOException: Canceled")) {
                // Cancelled calls are detected by matching the stack trace text and are rethrown
                // without any report.
                throw networkError
            }
            val hashMap = HashMap<String, Any>()
            hashMap["bizUrl"] = request.url.toString()
            SensorsDataHelper.reportAppClientBiz(
                "NetworkError",
                error,
                generateRequestInfo(request),
                "",
                "",
                hashMap
            )
            throw networkError
        }

        // Reached only when proceed threw nothing; the report uses a fixed message, and the thrown
        // IOException carries none.
        if (response == null) {
            //上传异常信息
            val hashMap = HashMap<String, Any>()
            hashMap["bizUrl"] = request.url.toString()
            SensorsDataHelper.reportAppClientBiz(
                "NetworkError",
                "接口请求响应为空",
                generateRequestInfo(request),
                "",
                "",
                hashMap
            )
            throw IOException()
        }

        // Status codes from 400 up, for example 404 or 500, are reported with the code in
        // bizErrorCode, but the response is returned unchanged, so callers still see the error
        // status.
        if (response.code >= 400) {
            val hashMap = HashMap<String, Any>()
            hashMap["bizUrl"] = request.url.toString()
            hashMap["bizErrorCode"] = response.code
            SensorsDataHelper.reportAppClientBiz(
                "NetworkError",
                "接口请求失败",
                generateRequestInfo(request),
                "",
                "",
                hashMap
            )
        }
        return response
    }

    private fun generateRequestInfo(request: Request): String {
        var requestInfo = ""
        var requestParams: String? = null
        try {
            requestInfo =
                "request: \n  method = ${request.method}\n  url = ${request.url}\n  request header = ${request.headers}"
            val requestBody = request.body
            if (requestBody != null) {
                val buffer = Buffer()
                // Serialises the body into a local buffer so it can be read as text for the
                // report.
                requestBody.writeTo(buffer)
                var charset: Charset? = Charset.forName("UTF-8")
                val contentType = requestBody.contentType()
                if (contentType != null) {
                    // The content type's charset wins; when the content type names none, the UTF-8
                    // default passed in is kept.
                    charset = contentType.charset(charset)
                }
                requestParams = buffer.readString(charset!!)
            }
            requestInfo = "$requestInfo\n  request params = $requestParams"
        } catch (e: Exception) {
            // whatever was built before the failure is returned
        }
        // If anything above throws, the method, url and header text built so far is returned
        // without the params line.
        return requestInfo
    }
}
