// Stands in for Freshchat's SDK (a vendor's chat service, not served here and not reachable). It keeps the
// config, user properties and user in memory. Identifying a user without a restore id makes one and
// announces it with the local broadcast "com.freshchat.consumer.sdk.UserRestoreIdGenerated", as the app
// expects.
package com.freshchat.consumer.sdk

import android.content.Context
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import java.util.UUID

class Freshchat private constructor(private val context: Context) {
    var config: FreshchatConfig? = null
        private set
    val userProperties = HashMap<String, String>()
    var user = FreshchatUser()
        private set

    fun init(config: FreshchatConfig) {
        this.config = config
    }

    fun setUserProperties(properties: Map<String, String>) = userProperties.putAll(properties)

    fun identifyUser(externalId: String, restoreId: String?) {
        user.externalId = externalId
        if (!restoreId.isNullOrEmpty()) {
            user.restoreId = restoreId
        } else if (!user.hasRestoreId()) {
            user.restoreId = UUID.randomUUID().toString()
            LocalBroadcastManager.getInstance(context).sendBroadcast(Intent(RESTORE_ID_GENERATED))
        }
    }

    /** How many times the support conversations were opened (the real SDK shows its chat screen). */
    var conversationsShown = 0
        private set

    companion object {
        /** The real SDK opens its chat screen; this one only counts the request. */
        @JvmStatic
        fun showConversations(context: Context) {
            getInstance(context).conversationsShown++
        }

        const val RESTORE_ID_GENERATED = "com.freshchat.consumer.sdk.UserRestoreIdGenerated"
        private var instance: Freshchat? = null

        @JvmStatic
        @Synchronized
        fun getInstance(context: Context) = instance ?: Freshchat(context.applicationContext).also { instance = it }

        @JvmStatic
        fun resetUser(context: Context) {
            getInstance(context).apply { user = FreshchatUser(); userProperties.clear() }
        }
    }
}
