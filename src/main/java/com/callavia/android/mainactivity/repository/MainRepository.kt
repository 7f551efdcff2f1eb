/*
 * Declares calls for storing a video position and reading the public IP.
 */
package com.callavia.android.mainactivity.repository

interface MainRepository {

    suspend fun setVideoMarker(assetId: String, timestamp: Long, authToken: String)

    suspend fun getPublicIp(): String
}
