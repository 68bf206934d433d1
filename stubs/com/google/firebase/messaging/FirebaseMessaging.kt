// Stands in for FirebaseMessaging of firebase-messaging: the real one needs a configured FirebaseApp and
// Google's servers to issue the push token, neither of which runs here. It issues a token of its own, one
// for the app as long as the process lives, as the real one keeps one per install. The rest of the library
// (FirebaseMessagingService, RemoteMessage) runs as it is; pom.xml leaves the real class out of the build.
package com.google.firebase.messaging

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID

class FirebaseMessaging private constructor() {
    private val issued = UUID.randomUUID().toString()

    val token: Task<String> get() = Tasks.forResult(issued)

    companion object {
        private val instance = FirebaseMessaging()

        @JvmStatic
        fun getInstance() = instance
    }
}
