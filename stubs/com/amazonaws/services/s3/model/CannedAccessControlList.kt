// Stands in for the AWS SDK's S3 access lists (not served here; see TransferUtility).
package com.amazonaws.services.s3.model

enum class CannedAccessControlList {
    Private
}
