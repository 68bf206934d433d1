// Stands in for the AWS SDK's transfer observer (not served here; see TransferUtility). The transfer has
// already ended when it is made; a listener hears its outcome on the main thread.
package com.amazonaws.mobileconnectors.s3.transferutility

import android.os.Handler
import android.os.Looper

class TransferObserver internal constructor(val id: Int, private val bytes: Long, private val error: Exception?) {

    fun setTransferListener(listener: TransferListener?) {
        if (listener == null) return
        Handler(Looper.getMainLooper()).post {
            if (error == null) {
                listener.onProgressChanged(id, bytes, bytes)
                listener.onStateChanged(id, TransferState.COMPLETED)
            } else {
                listener.onError(id, error)
                listener.onStateChanged(id, TransferState.FAILED)
            }
        }
    }
}
