// Stands in for Freshchat's user (Freshchat is a vendor's chat service, not served here; see Freshchat).
package com.freshchat.consumer.sdk

class FreshchatUser {
    var externalId: String? = null
        internal set
    lateinit var restoreId: String
        internal set

    internal fun hasRestoreId() = this::restoreId.isInitialized
}
