/*
 * Wraps StringRequest so a suspending caller can send a form POST: Volley encodes the map that
 * getParams returns as the request body, success goes to the listener and errors resume the
 * coroutine.
 */
package com.callavia.android.utilities.network

import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import kotlin.coroutines.Continuation
import kotlin.coroutines.resumeWithException

/**
 * A Volley POST that sends [body] as form fields and hands [responseListener] the response text. Any
 * failure resumes [continuation] with the VolleyError instead.
 */
class VolleyPostRequest(
    url: String,
    private val body: Map<String, String>,
    continuation: Continuation<Unit>,
    responseListener: Response.Listener<String>
) : StringRequest(
    Method.POST,
    url,
    responseListener,
    Response.ErrorListener { error -> continuation.resumeWithException(error) }
) {
    override fun getParams(): Map<String, String> = body
}
