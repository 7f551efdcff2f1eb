package com.callavia.android.mainactivity.repository

import com.android.volley.VolleyError
import com.android.volley.toolbox.Volley
import com.callavia.android.appsetup.model.NotificationTopic
import com.callavia.android.standin.NewsServiceStandIn
import com.google.firebase.messaging.FirebaseMessaging
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.Timeout
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.LooperMode

// Volley and Task deliver on the main looper: runBlocking must not block it.
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
class RepositoriesTest {

    // A listener that throws leaves a suspendCoroutine waiting for ever.
    @get:Rule
    val timeout: Timeout = Timeout.seconds(30)

    private val standIn = NewsServiceStandIn()
    private val queue = Volley.newRequestQueue(RuntimeEnvironment.getApplication(), standIn.stack)
    private val main = MainRepositoryImpl(queue)
    private val weather = WeatherRepositoryImpl(queue)
    private val notifications = NotificationRepositoryImpl(queue)

    @After
    fun stop() = standIn.close()

    /**
     * assertThrows takes a plain block, so the suspending call runs in its own runBlocking; any
     * VolleyError subclass passes.
     */
    private fun assertVolleyError(call: suspend () -> Unit) {
        assertThrows(VolleyError::class.java) { runBlocking { call() } }
    }

    @Test
    fun setVideoMarkerStoresTheSecondsAndFailsOnABlankAuthToken() = runBlocking {
        main.setVideoMarker("asset-7", 95L, "reader")

        assertEquals(95L, standIn.marker("reader", "asset-7"))
        assertVolleyError { main.setVideoMarker("asset-7", 10L, "") }
    }

    @Test
    fun getPublicIpReturnsTheAddressTheServiceSaw() = runBlocking {
        assertEquals("127.0.0.1", main.getPublicIp())
    }

    @Test
    fun weatherReturnsTheForecastAndFailsOnABlankZipcode() = runBlocking {
        val hourly = weather.getHourlyWeather("10001").map { mapOf("time" to it.time, "temperature" to it.temperature) }
        val daily = weather.getDailyWeather("10001").map { mapOf("date" to it.date, "high" to it.high, "low" to it.low) }

        assertEquals(standIn.forecast("hourly", 48, "10001"), hourly)
        assertEquals(standIn.forecast("daily", 7, "10001"), daily)
        assertVolleyError { weather.getDailyWeather("") }
    }

    @Test
    fun notificationCallsManageTheTokenAndItsTopics() = runBlocking {
        // The space, ampersand and equals sign only survive if the requests URL-encode their
        // fields.
        val token = "a b&c="

        assertFalse(notifications.subscribe(token, "news"))
        assertTrue(notifications.registerFirebaseToken(token))
        assertTrue(notifications.subscribe(token, "news"))
        assertTrue(notifications.subscribe(token, "sports"))
        assertEquals(listOf(NotificationTopic("news"), NotificationTopic("sports")), notifications.getSubscribedTopics(token))
        assertTrue(notifications.unsubscribe(token, "news"))
        assertEquals(listOf(NotificationTopic("sports")), notifications.getSubscribedTopics(token))
        assertTrue(notifications.updateFirebaseToken(token, "new token"))
        assertEquals(listOf(NotificationTopic("sports")), notifications.getSubscribedTopics("new token"))
    }

    @Test
    fun getFirebaseTokenReturnsTheTokenOfFirebaseMessaging() = runBlocking {
        // Reading result directly relies on the token Task being complete already.
        assertEquals(FirebaseMessaging.getInstance().token.result, notifications.getFirebaseToken())
    }
}
