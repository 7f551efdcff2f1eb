// Stand-in for Firebase Cloud Messaging, which needs Google's servers and can't be had here. It
// gives this app instance a random registration token on first use and the same one after that.
package com.google.firebase.messaging

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID

class FirebaseMessaging private constructor() {

    /**
     * Already complete here, unlike Firebase, which fetches the token from its servers.
     */
    val token: Task<String> = Tasks.forResult(UUID.randomUUID().toString())

    companion object {
        private val shared by lazy { FirebaseMessaging() }

        @JvmStatic
        fun getInstance(): FirebaseMessaging = shared
    }
}
