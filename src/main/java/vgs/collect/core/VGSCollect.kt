/*
 * Collects bound input fields and files, validates them, and sends their values together with
 * session data in a background request. Failures are reported to registered response listeners.
 * asyncSubmit checks the URL, then the INTERNET permission, then optional field and file
 * validation, and stops at the first failing step. After that, submitRequest starts a task that
 * merges flattened session data, request data and field values, then sends them through the
 * client. Errors from these checks and from storage all pass through emitError, which reaches
 * every listener and the logger.
 */
package vgs.collect.core

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.AsyncTask
import androidx.core.content.ContextCompat
import app.vgs.collect.core.client.UrlUtils
import app.vgs.collect.core.client.VgsClient
import app.vgs.collect.core.client.VgsClientFactory
import app.vgs.collect.core.request.RequestData
import app.vgs.collect.core.request.VgsResultSettings
import app.vgs.collect.core.request.network.VgsError
import com.verygoodsecurity.vgscollect.core.model.network.VGSRequest as VgsRequest
import com.verygoodsecurity.vgscollect.core.model.network.VGSResponse as VgsResponse
import app.vgs.collect.core.storage.VgsStorage
import app.vgs.collect.core.storage.content.error.ErrorListener
import app.vgs.collect.core.storage.file.FileHandler
import app.vgs.collect.core.storage.file.FileHandlerImpl
import app.vgs.collect.util.FieldMapper
import app.vgs.collect.util.Logger
import app.vgs.collect.util.MapUtils
import app.vgs.collect.view.DependentFieldView
import com.verygoodsecurity.vgscollect.view.InputFieldView as FieldView

class VGSCollect(
    private val context: Context,
    id: String,
    environment: Environment
) {

    /**
     * Both client and storage are assigned by initialize during construction, so they are set
     * before any public call.
     */
    private lateinit var client: VgsClient
    private lateinit var storage: VgsStorage

    /**
     * Only the latest request task is kept. submitRequest cancels the previous one, and clear
     * cancels it as well.
     */
    private var currentTask: AsyncTask<RequestData, Void, VgsResponse>? = null
    /**
     * These listeners receive both server responses (through the task) and locally emitted
     * validation errors.
     */
    private val listeners = ArrayList<VgsCollectResponseListener>()
    private val fileHandler: FileHandler = FileHandlerImpl()
    /**
     * This is handed to storage so that storage errors reach this instance's listeners through
     * emitError.
     */
    private var errorListener: ErrorListener = ErrorForwarder(this)
    /**
     * The URL is built once from the id and the environment's raw value. While it is invalid,
     * asyncSubmit rejects every request.
     */
    private val url: String = UrlUtils.buildUrl(id, environment.rawValue)
    private val isValidUrl: Boolean = UrlUtils.isValid(url)

    /**
     * This block must stay below the property initializers. Kotlin runs them in declaration order,
     * and initialize reads url and errorListener, which would still be unset if this block came
     * first.
     */
    init {
        initialize(url)
    }

    /**
     * A null listener is ignored. The same listener added twice receives every response twice.
     */
    fun addOnResponseListeners(listener: VgsCollectResponseListener?) {
        listener?.let { listeners.add(listener) }
    }

    /**
     * Dependent views also register their dependency listener with the file handler under their
     * field name, so file results can update them.
     */
    fun bindView(view: FieldView?) {
        if (view is DependentFieldView) {
            fileHandler.addDependency(view.fieldName, view.dependencyListener)
        }

        storage.addField(view)
    }

    /**
     * The checks run in order, and the first failure returns without sending; that failure has
     * already been reported through emitError. When validateFields or validateFiles is false, that
     * check is skipped entirely.
     */
    fun asyncSubmit(request: VgsRequest) {
        if (!isUrlValid() || !hasInternetPermission()) {
            return
        }

        if (request.validateFields && !validateInputData()) {
            return
        }

        if (request.validateFiles && !validateFiles()) {
            return
        }

        submitRequest(request)
    }

    /**
     * Results other than RESULT_OK, and results without a vgs_result_settings parcel in the
     * extras, are dropped.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode != Activity.RESULT_OK) {
            return
        }

        val extras = data?.extras
        val settings =
            if (data != null && extras != null) extras.getParcelable<VgsResultSettings>("vgs_result_settings") else null

        // Request code 14098 belongs to the field storage, every other code to the file handler
        when (requestCode) {
            14098 -> {
                settings?.let {
                    storage.resultHandler().handle(it.settings())
                }
            }
            else -> {
                settings?.let {
                    fileHandler.handleResult(it.settings())
                }
            }
        }
    }

    /**
     * Cancels any running request, drops all listeners and empties storage. The client session is
     * kept; clearSession handles that separately.
     */
    fun clear() {
        currentTask?.cancel(true)
        listeners.clear()
        storage.clear()
    }

    fun clearSession() {
        client.session().clear()
    }

    private fun initialize(baseUrl: String) {
        client = VgsClientFactory.create(context, baseUrl)
        storage = VgsStorage(context, errorListener)
    }

    /**
     * URL_NOT_VALID is reported on every call while the URL is invalid, not just the first time.
     */
    private fun isUrlValid(): Boolean {
        return isValidUrl.also { if (!it) emitError(VgsError.URL_NOT_VALID) }
    }

    /**
     * Every field is checked without stopping at the first failure. For example, two invalid
     * fields give two listener callbacks and a result of false.
     */
    private fun validateInputData(): Boolean {
        var isValid = true
        storage.fieldsContainer().fields().forEach {
            if (!it.isValid) {
                emitError(VgsError.INPUT_DATA_NOT_VALID, it.fieldName)
                isValid = false
            }
        }

        return isValid
    }

    /**
     * A file exactly at maxFileSize passes, and only larger files fail. Each oversized file is
     * reported by its name.
     */
    private fun validateFiles(): Boolean {
        var isValid = true
        storage.files().forEach {
            if (it.size > storage.maxFileSize()) {
                emitError(VgsError.FILE_SIZE_OVER_LIMIT, it.name)
                isValid = false
            }
        }

        return isValid
    }

    /**
     * Any result other than PERMISSION_DENIED counts as granted.
     */
    private fun hasInternetPermission(): Boolean {
        return (PackageManager.PERMISSION_DENIED != ContextCompat.checkSelfPermission(context, Manifest.permission.INTERNET))
            .also { if (!it) emitError(VgsError.NO_INTERNET_PERMISSIONS) }
    }

    /**
     * The message comes from the error's string resource, and params fill its format placeholders;
     * for example, an INPUT_DATA_NOT_VALID template receives the invalid field name. Every
     * listener gets an ErrorResponse with that message and the error code.
     */
    private fun emitError(error: VgsError, vararg params: String) {
        var message = context.getString(error.messageResId)
        if (params.isNotEmpty()) {
            message = String.format(message, *params)
        }

        listeners.forEach {
            it.onResponse(VgsResponse.ErrorResponse(message, error.code))
        }
        Logger.log(VGSCollect::class.java, message)
    }

    /**
     * Any earlier task that is not already cancelled is cancelled first, so only the newest
     * request delivers a response.
     */
    private fun submitRequest(request: VgsRequest) {
        currentTask?.let {
            if (!it.isCancelled) {
                currentTask?.cancel(true)
            }
        }

        currentTask = VgsRequestTask(listeners) {
            // If the task receives null request data, the result is an empty ErrorResponse and
            // nothing is sent.
            it?.let {
                // Request data and session data are flattened before being merged. The field
                // values that storage.fieldsFor selects using the request's two validation flags
                // are then merged in by FieldMapper.
                val requestData = MapUtils.flatten(request.data)
                val bodyData = HashMap<String, Any>()
                val sessionData = MapUtils.flatten(client.session().toMap())
                bodyData.putAll(MapUtils.merge(sessionData, requestData))

                val fieldsMap = storage.fieldsFor(request.validateFields, request.validateFiles)
                val mergedMap = FieldMapper.merge(fieldsMap, bodyData)
                client.send(it.url, it.headers, it.data, mergedMap)
            } ?: VgsResponse.ErrorResponse()
        }

        // The task receives the request's own url, method, headers and data. The lambda above adds
        // session and field values at send time.
        val data =
            RequestData(request.url, request.method, request.headers, request.data)
        currentTask?.execute(data)
    }

    companion object {
        /**
         * Gives ErrorForwarder a route to the private emitError of a given instance.
         */
        fun reportError(manager: VGSCollect, error: VgsError, vararg params: String) {
            manager.emitError(error, *params)
        }
    }
}
