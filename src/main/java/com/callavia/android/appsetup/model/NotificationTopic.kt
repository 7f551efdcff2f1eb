/*
 * Holds one notification topic, identified only by its id string.
 */
package com.callavia.android.appsetup.model

data class NotificationTopic(val id: String)
