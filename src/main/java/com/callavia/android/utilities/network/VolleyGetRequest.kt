/*
 * Builds a Volley GET whose body is parsed on Volley's worker thread and delivered through the
 * listener, while errors resume the coroutine directly. The function is inline with a reified T,
 * so the String check and Gson's TypeToken see the caller's real type, generic lists included.
 */
package com.callavia.android.utilities.network

import android.net.Uri
import com.android.volley.NetworkResponse
import com.android.volley.ParseError
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.HttpHeaderParser
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.reflect.TypeToken
import kotlin.coroutines.Continuation
import kotlin.coroutines.resumeWithException

/**
 * A Volley GET of [url] that hands [responseListener] the body as received for a String, else read
 * by Gson into the whole (reified) T. Any failure resumes [continuation] with the VolleyError instead.
 */
inline fun <reified T> VolleyGetRequest(
    url: Uri,
    continuation: Continuation<T>,
    responseListener: Response.Listener<T>
): Request<T> = object : Request<T>(
    Method.GET,
    url.toString(),
    Response.ErrorListener { error -> continuation.resumeWithException(error) }
) {
    override fun parseNetworkResponse(response: NetworkResponse): Response<T> = try {
        // Decodes with the charset from Content-Type, falling back to UTF-8 when none is given.
        val body = String(response.data, charset(HttpHeaderParser.parseCharset(response.headers, "UTF-8")))
        val parsed = if (T::class == String::class) body as T
        else Gson().fromJson<T>(body, object : TypeToken<T>() {}.type) ?: throw JsonParseException("Empty body")
        Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response))
    } catch (e: Exception) {
        // Any decoding or Gson failure becomes a ParseError, which Volley passes to the error
        // listener.
        Response.error(ParseError(e))
    }

    override fun deliverResponse(response: T) = responseListener.onResponse(response)
}
