/*
 * Talks to a notification web service and to Firebase Messaging through suspend functions. The
 * endpoint calls all follow the same path. Each builds a GET URI on one base URL, with an "action"
 * parameter that picks the operation and the same "profile" parameter on every call. It then hands
 * a typed VolleyGetRequest to the shared RequestQueue and suspends until the response listener
 * resumes with the parsed value. getFirebaseToken instead bridges Firebase's Task callback.
 * Callers normally fetch the token first, then pass it to register, refresh, topic and
 * subscription calls.
 */
package com.callavia.android.mainactivity.repository

import android.net.Uri
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.messaging.FirebaseMessaging
import com.callavia.android.appsetup.model.NotificationTopic
import com.callavia.android.utilities.network.VolleyGetRequest
import javax.inject.Inject
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

class NotificationRepositoryImpl @Inject constructor(
    private val requestQueue: RequestQueue
) : NotificationRepository {

    private val baseUrl = "https://news.example/tncms/webservice/v1/app/notification"

    override suspend fun registerFirebaseToken(token: String): Boolean {
        // suspendCoroutine allows only one resume, so only one of the listener or the request
        // object may resume this continuation. A second resume throws IllegalStateException.
        return suspendCoroutine { continuation ->
            val responseListener = Response.Listener<Boolean> { response -> continuation.resume(response) }
            // appendQueryParameter percent-encodes each value, so characters such as ':' in a
            // Firebase token can't split the query string.
            val uri = Uri.parse(baseUrl).buildUpon()
                .appendQueryParameter("action", "register")
                .appendQueryParameter("token", token)
                .appendQueryParameter("profile", "YOUR_NOTIFICATION_PROFILE_ID")
                .build()

            val request = VolleyGetRequest<Boolean>(
                url = uri,
                continuation,
                responseListener
            )

            requestQueue.add(request)
        }
    }

    override suspend fun updateFirebaseToken(oldToken: String, newToken: String): Boolean {
        return suspendCoroutine { continuation ->
            val responseListener = Response.Listener<Boolean> { response -> continuation.resume(response) }
            // Sends both the old and the new token in one call, unlike register, which sends only
            // the current one.
            val uri = Uri.parse(baseUrl).buildUpon()
                .appendQueryParameter("action", "token_refresh")
                .appendQueryParameter("old_token", oldToken)
                .appendQueryParameter("new_token", newToken)
                .appendQueryParameter("profile", "YOUR_NOTIFICATION_PROFILE_ID")
                .build()

            val request = VolleyGetRequest<Boolean>(
                url = uri,
                continuation,
                responseListener
            )

            requestQueue.add(request)
        }
    }

    override suspend fun getSubscribedTopics(token: String): List<NotificationTopic> {
        return suspendCoroutine { continuation ->
            val responseListener =
                Response.Listener<List<NotificationTopic>> { response -> continuation.resume(response) }
            val uri = Uri.parse(baseUrl).buildUpon()
                .appendQueryParameter("action", "topics")
                .appendQueryParameter("token", token)
                .appendQueryParameter("timestamp", System.currentTimeMillis().toString())
                .appendQueryParameter("profile", "YOUR_NOTIFICATION_PROFILE_ID")
                .build()

            val request = VolleyGetRequest<List<NotificationTopic>>(
                url = uri,
                continuation,
                responseListener
            )

            requestQueue.add(request)
        }
    }

    /**
     * subscribe and unsubscribe differ only in the "action" value. Both send the topic id under
     * "topic".
     */
    override suspend fun subscribe(token: String, topicId: String): Boolean {
        return suspendCoroutine { continuation ->
            val responseListener = Response.Listener<Boolean> { response -> continuation.resume(response) }
            val uri = Uri.parse(baseUrl).buildUpon()
                .appendQueryParameter("action", "subscribe")
                .appendQueryParameter("token", token)
                .appendQueryParameter("topic", topicId)
                .appendQueryParameter("profile", "YOUR_NOTIFICATION_PROFILE_ID")
                .build()

            val request = VolleyGetRequest<Boolean>(
                url = uri,
                continuation,
                responseListener
            )

            requestQueue.add(request)
        }
    }

    override suspend fun unsubscribe(token: String, topicId: String): Boolean {
        return suspendCoroutine { continuation ->
            val responseListener = Response.Listener<Boolean> { response -> continuation.resume(response) }
            val uri = Uri.parse(baseUrl).buildUpon()
                .appendQueryParameter("action", "unsubscribe")
                .appendQueryParameter("token", token)
                .appendQueryParameter("topic", topicId)
                .appendQueryParameter("profile", "YOUR_NOTIFICATION_PROFILE_ID")
                .build()

            val request = VolleyGetRequest<Boolean>(
                url = uri,
                continuation,
                responseListener
            )

            requestQueue.add(request)
        }
    }

    override suspend fun getFirebaseToken(): String {
        // Adapts the Firebase Task to the coroutine. Success resumes with the token string, and
        // failure resumes by throwing to the caller.
        return suspendCoroutine { continuation ->
            val completeListener = OnCompleteListener<String> { task ->
                if (task.isSuccessful) {
                    continuation.resume(task.result)
                } else {
                    // Task.exception can be null on a failed or cancelled task. The fallback makes
                    // sure the coroutine still ends with an exception instead of never resuming.
                    continuation.resumeWithException(
                        task.exception ?: IllegalStateException("Fetching the Firebase token failed")
                    )
                }
            }
            // The listener is attached to the token Task. If the Task has already completed,
            // Firebase still calls the listener, so the coroutine does not hang.
            FirebaseMessaging.getInstance().token.addOnCompleteListener(completeListener)
        }
    }
}
