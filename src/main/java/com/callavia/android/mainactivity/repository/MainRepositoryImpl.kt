/*
 * Turns two Volley HTTP calls into suspend functions. Each method builds a request, adds it to the
 * injected shared RequestQueue, and suspends until the response listener resumes the coroutine.
 * setVideoMarker POSTs form fields and throws away the body. getPublicIp GETs a fixed external
 * address and returns the body string. Each request object is also given the continuation.
 */
package com.callavia.android.mainactivity.repository

import android.net.Uri
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.callavia.android.utilities.network.VolleyGetRequest
import com.callavia.android.utilities.network.VolleyPostRequest
import javax.inject.Inject
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class MainRepositoryImpl @Inject constructor(
    private val requestQueue: RequestQueue
) : MainRepository {

    private val baseUrl = "https://news.example/tncms/webservice/v1"

    override suspend fun setVideoMarker(
        assetId: String,
        timestamp: Long,
        authToken: String
    ) {
        // Resumes with Unit, so the caller learns only that a response arrived, not what it said.
        suspendCoroutine<Unit> { continuation ->
            val responseListener = Response.Listener<String> { continuation.resume(Unit) }
            val params = mapOf(
                "authtoken" to authToken,
                "asset_id" to assetId,
                "seconds" to timestamp.toString()
            )
            val request = VolleyPostRequest(
                url = "$baseUrl/video/set_marker/",
                body = params,
                continuation = continuation,
                responseListener = responseListener
            )

            requestQueue.add(request)
        }
    }

    override suspend fun getPublicIp(): String {
        return suspendCoroutine { continuation ->
            val responseListener = Response.Listener<String> { response -> continuation.resume(response) }
            // buildUpon().build() adds nothing here, so the request URI is exactly the parsed
            // address.
            val uri = Uri.parse("https://api.ipify.org").buildUpon().build()
            val request = VolleyGetRequest<String>(
                url = uri,
                continuation,
                responseListener
            )

            requestQueue.add(request)
        }
    }
}
