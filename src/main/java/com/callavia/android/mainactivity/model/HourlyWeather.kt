/*
 * One forecast hour: time text and its temperature as whole number.
 */
package com.callavia.android.mainactivity.model

data class HourlyWeather(val time: String, val temperature: Int)
