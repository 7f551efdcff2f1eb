/*
 * Fetches weather forecast lists for a zipcode through suspend functions. Both methods send a GET
 * to the same forecast endpoint on a shared RequestQueue and suspend until the typed response
 * listener resumes them. They differ only in their query parameters. The hourly call sends type
 * and period. The daily call also names a vendor.
 */
package com.callavia.android.mainactivity.repository

import android.net.Uri
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.callavia.android.mainactivity.model.DailyWeather
import com.callavia.android.mainactivity.model.HourlyWeather
import com.callavia.android.utilities.network.VolleyGetRequest
import javax.inject.Inject
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class WeatherRepositoryImpl @Inject constructor(
    private val requestQueue: RequestQueue
) : WeatherRepository {

    private val baseUrl = "https://news.example/tncms/webservice/v1"

    override suspend fun getHourlyWeather(zipcode: String): List<HourlyWeather> {
        return suspendCoroutine { continuation ->
            val responseListener =
                Response.Listener<List<HourlyWeather>> { response -> continuation.resume(response) }
            // For zipcode "12345" this builds
            // .../weather/forecast?type=hourly&period=48&zipcode=12345. The zipcode is
            // percent-encoded, so a value with spaces or '&' stays inside its own parameter.
            val uri = Uri.parse("$baseUrl/weather/forecast").buildUpon()
                .appendQueryParameter("type", "hourly")
                .appendQueryParameter("period", "48")
                .appendQueryParameter("zipcode", zipcode)
                .build()
            val request = VolleyGetRequest<List<HourlyWeather>>(
                url = uri,
                continuation,
                responseListener
            )

            requestQueue.add(request)
        }
    }

    override suspend fun getDailyWeather(zipcode: String): List<DailyWeather> {
        return suspendCoroutine { continuation ->
            val responseListener =
                Response.Listener<List<DailyWeather>> { response -> continuation.resume(response) }
            // For zipcode "12345" this builds
            // .../weather/forecast?vendor=noaa&type=daily&period=7&zipcode=12345. The parameters
            // keep this order in the URL.
            val uri = Uri.parse("$baseUrl/weather/forecast").buildUpon()
                .appendQueryParameter("vendor", "noaa")
                .appendQueryParameter("type", "daily")
                .appendQueryParameter("period", "7")
                .appendQueryParameter("zipcode", zipcode)
                .build()
            // The type argument tells the request to parse the body into List<DailyWeather>. That
            // matches the listener, so the coroutine resumes with that list type.
            val request = VolleyGetRequest<List<DailyWeather>>(
                url = uri,
                continuation,
                responseListener
            )

            requestQueue.add(request)
        }
    }
}
