// Stands in for the AWS SDK's network-loss handler (not served here; see TransferUtility). Copies to a
// local folder don't pause for the network, so there is nothing to watch.
package com.amazonaws.mobileconnectors.s3.transferutility

import android.content.Context

class TransferNetworkLossHandler private constructor() {
    companion object {
        private val instance = TransferNetworkLossHandler()

        @JvmStatic
        fun getInstance(context: Context) = instance
    }
}
