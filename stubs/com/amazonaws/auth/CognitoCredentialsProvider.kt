// Stands in for the AWS SDK's Cognito credentials (not served here, and Cognito can't be reached; see
// TransferUtility). It only holds the pool id and region.
package com.amazonaws.auth

import com.amazonaws.regions.Regions

class CognitoCredentialsProvider(val identityPoolId: String, val region: Regions)
