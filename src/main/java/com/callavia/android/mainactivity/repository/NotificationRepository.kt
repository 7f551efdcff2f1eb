/*
 * Declares the push-notification calls: register or replace a device token, list, add and remove
 * its topics, and fetch the token itself. Boolean results report whether the service accepted each
 * change.
 */
package com.callavia.android.mainactivity.repository

import com.callavia.android.appsetup.model.NotificationTopic

interface NotificationRepository {

    suspend fun registerFirebaseToken(token: String): Boolean

    suspend fun updateFirebaseToken(oldToken: String, newToken: String): Boolean

    suspend fun getSubscribedTopics(token: String): List<NotificationTopic>

    suspend fun subscribe(token: String, topicId: String): Boolean

    suspend fun unsubscribe(token: String, topicId: String): Boolean

    suspend fun getFirebaseToken(): String
}
