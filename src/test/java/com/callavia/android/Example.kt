package com.callavia.android

import com.android.volley.toolbox.Volley
import com.callavia.android.mainactivity.repository.MainRepositoryImpl
import com.callavia.android.mainactivity.repository.NotificationRepositoryImpl
import com.callavia.android.mainactivity.repository.WeatherRepositoryImpl
import com.callavia.android.standin.NewsServiceStandIn
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.LooperMode

/** The caller's part: run with `mvn -B test -Dtest=Example`. */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
class Example {

    @Test
    fun run() = runBlocking {
        NewsServiceStandIn().use { standIn ->
            val queue = Volley.newRequestQueue(RuntimeEnvironment.getApplication(), standIn.stack)
            val main = MainRepositoryImpl(queue)
            val weather = WeatherRepositoryImpl(queue)
            val notifications = NotificationRepositoryImpl(queue)

            println("getPublicIp: ${main.getPublicIp()}")
            main.setVideoMarker("asset-7", 95L, "reader")
            println("setVideoMarker: done; the service holds ${standIn.marker("reader", "asset-7")} s")
            println("getHourlyWeather: ${weather.getHourlyWeather("10001")}")
            println("getDailyWeather: ${weather.getDailyWeather("10001")}")
            val token = notifications.getFirebaseToken()
            println("getFirebaseToken: $token")
            println("registerFirebaseToken: ${notifications.registerFirebaseToken(token)}")
            println("subscribe: ${notifications.subscribe(token, "news")}, ${notifications.subscribe(token, "sports")}")
            println("getSubscribedTopics: ${notifications.getSubscribedTopics(token)}")
            println("unsubscribe: ${notifications.unsubscribe(token, "news")}")
            // After the refresh the topics move to the new token, so the last listing shows only
            // sports under it.
            println("updateFirebaseToken: ${notifications.updateFirebaseToken(token, "$token-new")}")
            println("getSubscribedTopics: ${notifications.getSubscribedTopics("$token-new")}")
        }
    }
}
