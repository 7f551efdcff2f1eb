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
 * A Volley GET of [url] whose 2xx body reaches [responseListener] as a T: a String body exactly as
 * received, any other T read by Gson from the JSON body. T is reified, so Gson sees the whole type,
 * element types included. Any failure, whether no connection, an HTTP error status or a body that
 * doesn't parse, resumes [continuation] with the VolleyError instead, and the listener is not called.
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
        val body = String(response.data, charset(HttpHeaderParser.parseCharset(response.headers, "UTF-8")))
        val parsed = if (T::class == String::class) body as T
        else Gson().fromJson<T>(body, object : TypeToken<T>() {}.type) ?: throw JsonParseException("Empty body")
        Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response))
    } catch (e: Exception) {
        Response.error(ParseError(e))
    }

    override fun deliverResponse(response: T) = responseListener.onResponse(response)
}
