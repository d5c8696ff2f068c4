/*
 * Makes GET and POST calls against the server address read from resources and turns each answer
 * into a RequestResult. The inline reified get and post capture the full generic type with a Gson
 * TypeToken and pass it to the non-inline versions. Those build the URL or JSON body and hand the
 * request to call. call runs the blocking OkHttp call on the IO dispatcher and unwraps the
 * server's envelope, so callers may use get and post from the main thread.
 */
package com.tormelin.ereader.core.business.http

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader3.pt.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import java.lang.reflect.Type
import java.util.concurrent.TimeUnit

/**
 * The app's one HTTP client. Every answer of the server is {"code": 0, "msg": "", "data": …}; a code other than 0
 * is a failure. The server's address is the setting `server_base_url`.
 */
object CDHttpClient {

    val gson = Gson()

    /**
     * The client is built once, on first use, with 10-second connect and read timeouts, and every
     * call passes through CDHttpErrorReportInterceptor.
     */
    val okHttpClient: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .addInterceptor(CDHttpErrorReportInterceptor())
            .build()
    }

    /**
     * The address is read and parsed on each access, so a malformed value makes toHttpUrl throw
     * inside get or post, outside call's try block.
     */
    val baseUrl: HttpUrl
        get() = CDApplication.CONTEXT.getString(R.string.server_base_url).toHttpUrl()

    /**
     * A TypeToken created in a reified inline function keeps its type arguments, so
     * get<List<Friend>> deserialises a list of Friend instead of raw maps.
     */
    suspend inline fun <reified T> get(path: String, params: Map<String, Any?> = emptyMap()): RequestResult<T> =
        get(path, params, object : TypeToken<T>() {}.type)

    suspend inline fun <reified T> post(path: String, params: Map<String, Any?> = emptyMap()): RequestResult<T> =
        post(path, params, object : TypeToken<T>() {}.type)

    suspend fun <T> get(path: String, params: Map<String, Any?>, type: Type): RequestResult<T> {
        // Leading slashes are trimmed, so "/points/others" and "points/others" give the same URL.
        // Null values are left out and the others are sent through toString, so page 1 becomes
        // page=1.
        val url = baseUrl.newBuilder().addPathSegments(path.trimStart('/')).apply {
            params.forEach { (k, v) -> if (v != null) addQueryParameter(k, v.toString()) }
        }.build()
        return call(Request.Builder().url(url).build(), type)
    }

    suspend fun <T> post(path: String, params: Map<String, Any?>, type: Type): RequestResult<T> {
        val url = baseUrl.newBuilder().addPathSegments(path.trimStart('/')).build()
        // Null values are dropped before serialising, so the map userId to 5 and x to null gives
        // the body {"userId":5}.
        val body = gson.toJson(params.filterValues { it != null }).toRequestBody("application/json".toMediaType())
        return call(Request.Builder().url(url).post(body).build(), type)
    }

    private suspend fun <T> call(request: Request, type: Type): RequestResult<T> = withContext(Dispatchers.IO) {
        try {
            // use closes the response on every path, including the early return below.
            okHttpClient.newCall(request).execute().use { response ->
                if (!response.isSuccessful) {
                    // A status outside 200–299 becomes an Error carrying that status and its
                    // reason phrase, and the body is never read.
                    return@withContext RequestResult.Error(response.code, response.message)
                }
                // A body that is empty or not a JSON object makes this line or the next throw,
                // which ends in the catch below with code -1.
                val json = gson.fromJson(response.body!!.string(), JsonObject::class.java)
                // A missing code counts as -1, so an envelope without one is a failure. msg is
                // read only when it is present and not JSON null.
                val code = json.get("code")?.asInt ?: -1
                if (code != 0) {
                    RequestResult.Error(code, json.get("msg")?.takeIf { !it.isJsonNull }?.asString)
                } else {
                    // data is converted with the captured type. When data is absent or JSON null,
                    // Gson returns null, and Success carries that null.
                    RequestResult.Success(gson.fromJson<T>(json.get("data"), type))
                }
            }
        } catch (e: Exception) {
            // Network errors, timeouts and parse errors all end here as code -1, with the
            // exception kept for the caller.
            RequestResult.Error(-1, e.message, e)
        }
    }
}
