package com.cysavio.utilities

import android.content.ContentUris
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.DocumentsContract
import com.amazonaws.auth.CognitoCredentialsProvider
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener
import com.amazonaws.mobileconnectors.s3.transferutility.TransferNetworkLossHandler
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility
import com.amazonaws.regions.Region
import com.amazonaws.regions.Regions
import com.amazonaws.services.s3.AmazonS3Client
import com.amazonaws.services.s3.model.CannedAccessControlList
import timber.log.Timber
import java.io.File

/**
 * Each instance builds its own eu-west-1 S3 client and TransferUtility from Cognito credentials.
 */
class S3Util(context: Context) {

    private val transferUtility: TransferUtility

    init {
        val credentialsProvider = CognitoCredentialsProvider(
            "COGNITO_IDENTITY_POOL_ID",
            Regions.fromName("eu-west-1")
        )

        val s3Client = AmazonS3Client(credentialsProvider, Region.getRegion("eu-west-1"))
        s3Client.setRegion(Region.getRegion(Regions.fromName("eu-west-1")))

        // The network-loss handler is created before the TransferUtility so uploads can pause and
        // resume when connectivity changes.
        TransferNetworkLossHandler.getInstance(context)
        transferUtility = TransferUtility.builder().s3Client(s3Client).context(context).build()
    }

    /**
     * Get the value of the data column for this Uri. This is useful for
     * MediaStore Uris, and other file-based ContentProviders.
     *
     * @param context The context.
     * @param uri The Uri to query.
     * @param selection (Optional) Filter used in the query.
     * @param selectionArgs (Optional) Selection arguments used in the query.
     * @return The value of the _data column, which is typically a file path.
     */
    private fun getDataColumn(context: Context, uri: Uri, selection: String?, selectionArgs: Array<String>?): String?{

        // The cursor is closed in finally, whether a value was found, no row came back, or the
        // query threw.
        var cursor: Cursor? = null
        val column = "_data"
        val projection = arrayOf(column)

        try {
            cursor = context.contentResolver.query(uri, projection, selection, selectionArgs , null)
            if (cursor != null && cursor.moveToFirst()) {
                // If the provider has no _data column, this throws IllegalArgumentException
                // instead of returning null.
                val columnIndex = cursor.getColumnIndexOrThrow(column)
                return cursor.getString(columnIndex)
            }
        } finally {
            cursor?.close()
        }

        return null
    }

    /**
     * @param uri The Uri to check.
     * @return Whether the Uri authority is ExternalStorageProvider.
     */
    private fun isExternalStorageDocument(uri: Uri): Boolean{
        return "com.android.externalstorage.documents" == uri.authority
    }

    /**
     * @param uri The Uri to check.
     * @return Whether the Uri authority is DownloadsProvider.
     */
    private fun  isDownloadsDocument(uri: Uri): Boolean{
        return "com.android.providers.downloads.documents" == uri.authority
    }

    /**
     * @param uri The Uri to check.
     * @return Whether the Uri authority is MediaProvider.
     */
    private fun isMediaDocument(uri: Uri): Boolean{
        return "com.android.providers.media.documents" == uri.authority
    }

    /**
     * @param uri The Uri to check.
     * @return Whether the Uri authority is Google Photos.
     */
    private fun isGooglePhotosUri(uri: Uri?): Boolean {
        return "com.google.android.apps.photos.content" == uri?.authority
    }

    /**
     * File URIs and primary external-storage documents map to a path directly. Downloads documents
     * and other content URIs are resolved through the _data column. Anything else gives null.
     */
    fun getPath(context: Context, uri: Uri): String? {

        // Uri is different in versions after KITKAT (Android 4.4)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)) {
            if (DocumentsContract.isDocumentUri(context, uri)) {
                if (isExternalStorageDocument(uri)) {
                    val docId = DocumentsContract.getDocumentId(uri)
                    // An id such as "primary:Download/a.csv" splits into "primary" and
                    // "Download/a.csv". split[1] only exists when the id contains a colon.
                    val split = docId.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                    if ("primary".equals(split[0], ignoreCase = true)) {
                        // The relative part is appended to the primary storage volume root.
                        return Environment.getExternalStorageDirectory().toString() + "/" + split[1]
                    }
                } else if (isDownloadsDocument(uri)) {
                    val id = DocumentsContract.getDocumentId(uri)
                    // A document id that isn't numeric gives null.
                    val contentUri = ContentUris.withAppendedId(
                        Uri.parse("content://downloads/public_downloads"), id.toLongOrNull() ?: return null
                    )
                    return getDataColumn(context, contentUri, null, null)
                }
            }
        } else {
            if ("content".equals(uri.scheme, ignoreCase = true)) {
                return if (isGooglePhotosUri(uri)) uri.lastPathSegment else getDataColumn(context, uri, null, null)
            } else if ("file".equals(uri.scheme, ignoreCase = true)) {
                return uri.path
            }
        }

        return null
    }

    /**
     * This returns the transfer id used to track the upload, or -1 if starting the upload threw.
     * The object key is always prefixed with "CSV/".
     */
    fun uploadFile(file: File, listener: TransferListener, key: String): Int {
        return try {
            val observer: TransferObserver = transferUtility.upload("example-freight", "CSV/$key", file, CannedAccessControlList.Private)
            observer.setTransferListener(listener)
            observer.id

        }catch (exception : Exception){
            Timber.e(exception)
            -1
        }
    }

}
