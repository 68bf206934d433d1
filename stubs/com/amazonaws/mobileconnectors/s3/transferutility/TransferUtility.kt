// Stands in for the AWS SDK's S3 TransferUtility: the AWS Android SDK is not served here and S3 can't be
// reached. An upload copies the file to files/s3/<bucket>/<key> under the app's data folder; the observer
// then reports COMPLETED (or FAILED with the copy's error).
package com.amazonaws.mobileconnectors.s3.transferutility

import android.content.Context
import com.amazonaws.services.s3.AmazonS3Client
import com.amazonaws.services.s3.model.CannedAccessControlList
import java.io.File
import java.util.concurrent.atomic.AtomicInteger

class TransferUtility private constructor(private val context: Context) {

    fun upload(bucket: String, key: String, file: File, acl: CannedAccessControlList?): TransferObserver {
        val id = ids.incrementAndGet()
        return try {
            file.copyTo(File(context.filesDir, "s3/$bucket/$key"), overwrite = true)
            TransferObserver(id, file.length(), null)
        } catch (e: Exception) {
            TransferObserver(id, 0, e)
        }
    }

    class Builder {
        private var s3: AmazonS3Client? = null
        private var context: Context? = null

        fun s3Client(client: AmazonS3Client) = apply { s3 = client }

        fun context(context: Context) = apply { this.context = context.applicationContext }

        fun build(): TransferUtility {
            checkNotNull(s3) { "s3Client is required" }
            return TransferUtility(checkNotNull(context) { "context is required" })
        }
    }

    companion object {
        private val ids = AtomicInteger()

        @JvmStatic
        fun builder() = Builder()
    }
}
