/*
 * Receives Firebase Cloud Messaging callbacks and turns them into app actions. onMessageReceived
 * copies the message's non-empty data fields into a Bundle on an Intent for MainActivity. It
 * optionally parses a JSON reallocation payload, and for RESCHEDULE pushes it also sends those
 * extras in a local broadcast. Last, it logs an analytics event and shows a system notification
 * that opens the intent. onNewToken only relays a refreshed token to in-process listeners through
 * a local broadcast.
 */
package com.cysavio.services

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.Gson
import com.cysavio.classes.others.AnalyticsTracker
import com.cysavio.model.ReallocationAction
import com.cysavio.utilities.Utils
import com.cysavio.view.activities.MainActivity
import timber.log.Timber

class FirebaseService : FirebaseMessagingService() {
    private fun logReceived(context: Context) {
        AnalyticsTracker(context).trackEvent("FCM Notification Received")
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)
        // Messages without a notification payload return here, so data-only pushes produce no
        // notification, broadcast or analytics event.
        val notification = remoteMessage.notification ?: return
        Timber.d("notification remoteMessage: ${remoteMessage.data}")
        val intent = Intent(this, MainActivity::class.java)
        // With these flags, an existing MainActivity is brought forward and given the new intent,
        // rather than a new instance being stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        val bundle = Bundle()
        bundle.putBoolean("fcm", true)
        // This key is written even when order_no is missing or empty. The non-empty check below
        // only guards the separate order_no key.
        bundle.putString("order_number", remoteMessage.data["order_no"])
        remoteMessage.data["parent_order_no"]?.let {
            if (it.isNotEmpty()) {
                bundle.putString("parent_order_number", remoteMessage.data["parent_order_no"])
            }
        }
        remoteMessage.data["freight_status"]?.let {
            if (it.isNotEmpty()) {
                bundle.putString("freight_status", remoteMessage.data["freight_status"])
            }
        }
        remoteMessage.data["push_description"]?.let {
            if (it.isNotEmpty()) {
                bundle.putString("push_description", it)
            }
        }
        remoteMessage.data["pickup_name"]?.let {
            if (it.isNotEmpty()) {
                bundle.putString("pickup_name", remoteMessage.data["pickup_name"])
            }
        }
        remoteMessage.data["destination_name"]?.let {
            if (it.isNotEmpty()) {
                bundle.putString("destination_name", remoteMessage.data["destination_name"])
            }
        }
        remoteMessage.data["order_no"]?.let {
            if (it.isNotEmpty()) {
                bundle.putString("order_no", remoteMessage.data["order_no"])
            }
        }
        remoteMessage.data["schedule_time"]?.let {
            if (it.isNotEmpty()) {
                bundle.putString("schedule_time", remoteMessage.data["schedule_time"])
            }
        }
        remoteMessage.data["action_data"]?.let { actionData ->
            if (actionData.isNotEmpty()) {
                try {
                    // Malformed JSON throws and is logged by the catch below. Extras added to the
                    // bundle before that point stay in place.
                    val fcmReallocationAction = Gson().fromJson(remoteMessage.data["action_data"], ReallocationAction::class.java)
                    val duration = fcmReallocationAction.duration
                    val fee = fcmReallocationAction.fee
                    val message = fcmReallocationAction.message
                    // The null and NaN checks leave the duration and fee keys out of the bundle
                    // rather than storing invalid numbers.
                    if (duration != null && !duration.isNaN()) {
                        bundle.putDouble("duration", duration)
                    }
                    if (fee != null && !fee.isNaN()) {
                        bundle.putDouble("fee", fee)
                    }
                    if (message != null && message.isNotEmpty()) {
                        bundle.putString("message", message)
                    }
                    if (remoteMessage.data["push_description"] == "RESCHEDULE") {
                        val localIntent = Intent("NEW_RESCHEDULE_ACTION")
                        // The bundle is copied into the intent first so that intent.extras is
                        // non-null for the copy into the broadcast on the next line.
                        intent.putExtras(bundle)
                        localIntent.putExtras(intent.extras!!)
                        // Local broadcasts reach only receivers registered in this app's process.
                        LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent)
                        Timber.d("Getting.. " + localIntent.extras)
                    }
                } catch (e: Exception) {
                    Timber.e(e)
                }
            }
        }
        // This is repeated for every message with a notification payload, so the notification's
        // intent carries all the collected extras, including those from action_data.
        intent.putExtras(bundle)
        logReceived(this)
        Utils.showNotification(this, notification.title,
                notification.body, intent)
    }

    override fun onNewToken(newToken: String) {
        super.onNewToken(newToken)
        // Listeners must register for the "new_fcm_token_action" action and read the token from
        // the "new_token" extra.
        val localIntent = Intent("new_fcm_token_action").putExtra("new_token", newToken)
        LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent)
    }
}
