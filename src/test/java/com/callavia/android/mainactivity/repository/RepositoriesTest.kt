package com.callavia.android.mainactivity.repository

import com.android.volley.toolbox.Volley
import com.google.firebase.messaging.FirebaseMessaging
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.Timeout
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.LooperMode

// Volley and Task deliver on the main looper, which runBlocking would block in the default mode.
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
class RepositoriesTest {

    // A listener that throws leaves a suspendCoroutine waiting for ever.
    @get:Rule
    val timeout: Timeout = Timeout.seconds(30)

    private val queue = Volley.newRequestQueue(RuntimeEnvironment.getApplication())

    @Test
    fun getFirebaseTokenReturnsTheTokenOfFirebaseMessaging() = runBlocking {
        val token = NotificationRepositoryImpl(queue).getFirebaseToken()

        assertEquals(FirebaseMessaging.getInstance().token.result, token)
    }
}
