// Stands in for the AWS SDK's transfer states (not served here; see TransferUtility).
package com.amazonaws.mobileconnectors.s3.transferutility

enum class TransferState {
    COMPLETED,
    FAILED
}
