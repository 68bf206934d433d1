// Stands in for UXCam, a vendor's session-recording service that can't run here (not served, no
// upload). It only keeps the key it was started with.
package com.uxcam

object UXCam {
    @Volatile
    var appKey: String? = null
        private set

    @JvmStatic
    fun startWithKey(key: String) {
        appKey = key
    }
}
