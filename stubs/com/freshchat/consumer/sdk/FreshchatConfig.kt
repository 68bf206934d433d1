// Stands in for Freshchat's SDK configuration (Freshchat is a vendor's chat service, not served here).
// The chat screens are not rebuilt, so the attachment and reply-time switches change nothing.
package com.freshchat.consumer.sdk

class FreshchatConfig(val appId: String, val appKey: String) {
    var domain: String? = null

    fun setCameraCaptureEnabled(enabled: Boolean) = this

    fun setGallerySelectionEnabled(enabled: Boolean) = this

    fun setResponseExpectationEnabled(enabled: Boolean) = this
}
