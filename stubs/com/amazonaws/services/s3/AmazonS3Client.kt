// Stands in for the AWS SDK's S3 client (not served here, and S3 can't be reached; see TransferUtility).
// It only holds its credentials and region.
package com.amazonaws.services.s3

import com.amazonaws.auth.CognitoCredentialsProvider
import com.amazonaws.regions.Region

class AmazonS3Client(val credentials: CognitoCredentialsProvider, region: Region) {
    var region = region
        private set

    fun setRegion(region: Region) {
        this.region = region
    }
}
