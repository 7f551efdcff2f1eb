/*
 * Declares suspending forecast lookups by zipcode, one for hourly entries and one for daily.
 */
package com.callavia.android.mainactivity.repository

import com.callavia.android.mainactivity.model.DailyWeather
import com.callavia.android.mainactivity.model.HourlyWeather

interface WeatherRepository {

    suspend fun getHourlyWeather(zipcode: String): List<HourlyWeather>

    suspend fun getDailyWeather(zipcode: String): List<DailyWeather>
}
