/*
 * Runs the app's FirebaseService for a signed-in user and checks the effects of two incoming
 * events. A push with a notification part and a RESCHEDULE data payload must post exactly one
 * notification that opens MainActivity for the order. The same push must also broadcast the
 * reschedule details locally. A new token must be broadcast and, through a receiver that does what
 * MainActivity's receiver does, end up stored on the user's server account.
 */
package com.cysavio.services

import android.app.Notification
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.test.core.app.ApplicationProvider
import app.network.callbacks.OrderViewModel
import com.cysavio.view.activities.MainActivity
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testing.BackendRule
import testing.idleMain
import testing.waitUntil

@RunWith(RobolectricTestRunner::class)
class FirebaseServiceTest {
    @get:Rule
    val backend = BackendRule()
    private val app = ApplicationProvider.getApplicationContext<android.app.Application>()

    /**
     * Registers a local receiver for one action, and it stays registered for the rest of the test.
     */
    private fun listen(action: String, onReceive: (Intent) -> Unit) =
        LocalBroadcastManager.getInstance(app).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) = onReceive(intent)
        }, IntentFilter(action))

    @Test
    fun aPushNotifiesAndOpensTheHomeScreenAReschedulePushIsBroadcastAndANewTokenIsUploaded() {
        val user = backend.signIn()
        val service = Robolectric.buildService(FirebaseService::class.java).create().get()
        val reschedules = ArrayList<Intent>()
        listen("NEW_RESCHEDULE_ACTION") { reschedules.add(it) }
        // MainActivity's receiver uploads a new token through its view model.
        listen("new_fcm_token_action") { OrderViewModel(app).saveFcmToken(it.getStringExtra("new_token")) }

        // The gcm.n.* keys make up the notification part of the message, and the remaining keys
        // are data that the service reads.
        service.onMessageReceived(RemoteMessage(Bundle().apply {
            putString("gcm.n.e", "1")
            putString("gcm.n.title", "Pick-up delayed")
            putString("gcm.n.body", "Choose a new pick-up time")
            putString("order_no", "SO1001")
            putString("push_description", "RESCHEDULE")
            // action_data is JSON text, and its message and duration reach the reschedule
            // broadcast as extras.
            putString("action_data", """{"duration":30,"fee":0,"message":"The rider is late"}""")
        }))
        // Drains the main looper, so the notification and the broadcasts are delivered before the
        // checks run.
        idleMain()

        val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val notification = shadowOf(manager).allNotifications.single()
        assertEquals("Pick-up delayed", notification.extras.getString(Notification.EXTRA_TITLE))
        // The tap intent must target MainActivity, set the fcm extra and carry the order number.
        val opens = shadowOf(notification.contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, opens.component!!.className)
        assertTrue(opens.getBooleanExtra("fcm", false))
        assertEquals("SO1001", opens.getStringExtra("order_number"))
        assertEquals("The rider is late", reschedules.single().getStringExtra("message"))
        assertEquals(30.0, reschedules.single().getDoubleExtra("duration", 0.0), 0.0)

        service.onNewToken("fcm-token-1")
        // The token upload completes asynchronously, so the test polls the account until fcm_token
        // is no longer null.
        waitUntil { !backend.server.account(user.userId!!.toInt())["fcm_token"].isJsonNull }
        assertEquals("fcm-token-1", backend.server.account(user.userId!!.toInt())["fcm_token"].asString)
    }
}
