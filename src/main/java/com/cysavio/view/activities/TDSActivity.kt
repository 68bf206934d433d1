/*
 * Collects the extra details a card payment step asks for, either by loading a 3-D Secure page in
 * a WebView or by building a form from a list of field descriptions, and hands the server's final
 * answer back to the calling activity. setupViews parses the JSON "data" extra from the intent and
 * passes its additional_data entries to showTdsOrAdditionalInfo, which fills the shared formData
 * map. A submit goes straight to submitAdditionalInfo, or first through the VGS form when a cvv
 * field exists, with onResponse continuing the submit. Each server result either starts another
 * round of fields or finishes the activity.
 */
package com.cysavio.view.activities

import android.app.DatePickerDialog
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProviders
import app.api.ApiConstants
import app.api.ApiResult
import app.api.entities.ResultStatus
import app.network.callbacks.OrderViewModel
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.ralmedex.co.ke.sendyy.R
import com.cysavio.classes.others.PaymentWebViewClient
import com.cysavio.model.SaveCardAdditionalData
import com.cysavio.utilities.StorageUtils
import com.cysavio.utilities.Utils
import com.verygoodsecurity.vgscollect.core.HTTPMethod
import vgs.collect.core.VGSCollect
import vgs.collect.core.VgsCollectResponseListener
import com.verygoodsecurity.vgscollect.core.model.network.VGSRequest
import com.verygoodsecurity.vgscollect.core.model.network.VGSResponse
import com.verygoodsecurity.vgscollect.view.InputFieldView
import com.verygoodsecurity.vgscollect.widget.CardVerificationCodeEditText
import kotlinx.android.synthetic.main.activity_tds.*
import org.json.JSONObject
import java.util.Calendar

/**
 * Registers itself as the VGS response listener, so vault submissions come back through
 * onResponse.
 */
class TDSActivity : AppCompatActivity(), VgsCollectResponseListener {

    /**
     * Only assigned when a cvv field is built; collectCardDetails runs only when cvvField is
     * non-null, and both are set in that same block.
     */
    private lateinit var vgsForm: VGSCollect
    /**
     * Null means the current form has no vault step; it is reset before every new form is built.
     */
    private var cvvField: InputFieldView? = null
    private var viewModel: OrderViewModel? = null
    /**
     * Keyed by fieldId plus transaction_id; the field listeners write into this same map, and
     * submitAdditionalInfo serializes it. It stays null until showTdsOrAdditionalInfo has run.
     */
    private var formData: HashMap<String, Any>? = null

    private fun setupViews() {
        viewModel = ViewModelProviders.of(this).get(OrderViewModel::class.java)
        btn_submit.setOnClickListener {
            // A CVV field has to pass through the vault before the form is sent
            if (cvvField == null) {
                submitAdditionalInfo()
            } else {
                collectCardDetails()
            }
        }
        tdsWebView.settings.javaScriptEnabled = true
        // The client receives submitAdditionalInfo as a callback, so the page flow can submit the
        // formData prepared for the TDS case.
        tdsWebView.webViewClient = PaymentWebViewClient(this::submitAdditionalInfo)
        val gson = GsonBuilder().create()
        val jsonString = intent.getStringExtra("data")
        val json = JsonParser().parse(jsonString) as JsonObject
        // A missing transaction_id becomes an empty string rather than null.
        val transactionID = json["transaction_id"]?.asString ?: ""
        val tds = json["tds"]?.asBoolean
        val additionalData = json["additional_data"]
        // Round-trips the JSON array through a string so Gson can map each entry onto
        // SaveCardAdditionalData.
        val additionalDataArray = gson.fromJson(gson.toJson(additionalData.asJsonArray), Array<SaveCardAdditionalData>::class.java).toList()
        showTdsOrAdditionalInfo(tds, transactionID, additionalDataArray)
    }

    private fun submitAdditionalInfo() {
        progressBar.visibility = View.VISIBLE
        layoutAdditionalInfoUi.visibility = View.GONE
        layoutTdsWebViewUi.visibility = View.GONE
        // Converts the map into a Gson JsonObject for the view model; the LiveData is observed
        // with this activity's lifecycle.
        val json = JsonParser().parse(Gson().toJson(formData)) as JsonObject
        viewModel?.submitCardInfo(json)?.observe(this, androidx.lifecycle.Observer { handleResult(it) })
    }

    private fun handleResult(result: ApiResult) {
        if (result.status == ResultStatus.SUCCESS) {
            handleResponse(result)
        } else {
            finishWithResult(result)
        }
    }

    /**
     * Always reports RESULT_OK, so the caller must read the "status" extra to tell success from
     * failure; "data" holds the response JSON as a string, or null.
     */
    private fun finishWithResult(result: ApiResult) {
        val json: JsonObject? = result.json
        val gson = GsonBuilder().create()
        val data = Intent()
        data.putExtra("status", result.status)
        data.putExtra("data", if (json == null) null else gson.toJson(json))
        setResult(RESULT_OK, data)
        finish()
    }

    /**
     * A successful response that carries both a transaction_id and an additional_data array means
     * another step is needed. For example,
     * {"transaction_id":"t1","tds":false,"additional_data":[{"field_id":"otp",…}]} builds a new
     * OTP form. A response without those keys ends the activity.
     */
    private fun handleResponse(result: ApiResult) {
        val dataJson = result.json
        val transactionID = dataJson?.get("transaction_id")?.asString
        val tds = dataJson?.get("tds")?.asBoolean
        val additionalData = dataJson?.get("additional_data")
        val additionalDataArray = if (additionalData != null && additionalData.isJsonArray) {
            additionalData.asJsonArray
        } else {
            null
        }
        if (transactionID != null && additionalDataArray != null) {
            val gson = GsonBuilder().create()
            val additionalDataArrayList = gson.fromJson(gson.toJson(additionalDataArray), Array<SaveCardAdditionalData>::class.java).toList()
            showTdsOrAdditionalInfo(tds, transactionID, additionalDataArrayList)
        } else {
            finishWithResult(result)
        }
    }

    private fun collectCardDetails() {
        progressBar.visibility = View.VISIBLE
        layoutAdditionalInfoUi.visibility = View.GONE
        layoutTdsWebViewUi.visibility = View.GONE
        vgsForm.clearSession()
        val headers = HashMap<String, String>()
        // The stored access token is sent as the Authorization header of the vault request.
        headers["Authorization"] = StorageUtils.getAccessToken().toString()
        val request: VGSRequest = VGSRequest.VGSRequestBuilder()
                .setMethod(HTTPMethod.POST)
                .setPath("/customers/collect_card_details")
                .setCustomHeader(headers)
                .build()
        // The result arrives asynchronously in onResponse, which continues the submit.
        vgsForm.asyncSubmit(request)
    }

    /**
     * A null tds is treated the same as false.
     */
    private fun showTdsOrAdditionalInfo(tds: Boolean?, transactionID: String, additionalDataArray: List<SaveCardAdditionalData>) {
        if (tds == true) {
            progressBar.visibility = View.GONE
            layoutAdditionalInfoUi.visibility = View.GONE
            layoutTdsWebViewUi.visibility = View.VISIBLE
            // In the TDS case, only the transaction id and the tds flag are sent; no fields are
            // collected.
            formData = hashMapOf("transaction_id" to transactionID, "tds" to true)
            // The first entry's field text is used as the page URL; an empty list loads an empty
            // URL.
            val url = additionalDataArray.firstOrNull()?.field ?: ""
            tdsWebView.loadUrl(url)
        } else {
            progressBar.visibility = View.GONE
            layoutAdditionalInfoUi.visibility = View.VISIBLE
            layoutTdsWebViewUi.visibility = View.GONE
            // Clears the views from a previous round so repeated responses don't stack forms.
            layout.removeAllViews()
            cvvField = null
            val mFormData = hashMapOf<String, Any>("transaction_id" to transactionID)
            for (data in additionalDataArray) {
                // Every field starts as an empty string so its key is present even if the user
                // never edits it; duplicate fieldIds share one key.
                mFormData[data.fieldId] = ""
                if (data.type == "date") {
                    val fieldView = LayoutInflater.from(this).inflate(R.layout.birthday_field, layout, false)
                    val label: TextView = fieldView.findViewById(R.id.tvBirthdayLabel)
                    label.text = data.field
                    val field: EditText = fieldView.findViewById(R.id.et_01)
                    field.setOnClickListener(BirthdayClickListener(fieldView, data, this, mFormData))
                    layout.addView(fieldView)
                } else {
                    if (data.fieldId == "cvv") {
                        val fieldView = LayoutInflater.from(this).inflate(R.layout.cvv_field, layout, false)
                        val field: CardVerificationCodeEditText = fieldView.findViewById(R.id.et_vaultEditText)
                        cvvField = field
                        // A new VGS form is created for each cvv entry; if several appear, the
                        // last one is bound and used.
                        vgsForm = VGSCollect(this, ApiConstants.VAULT_ID, ApiConstants.ENVIRONMENT)
                        vgsForm.addOnResponseListeners(this)
                        vgsForm.bindView(field)
                        val label: TextView = fieldView.findViewById(R.id.tvCvvLabel)
                        label.text = data.field
                        layout.addView(fieldView)
                    } else {
                        val fieldView = LayoutInflater.from(this).inflate(R.layout.text_type_field, layout, false)
                        val label: TextView = fieldView.findViewById(R.id.tvLabel)
                        label.text = data.field
                        val field: EditText = fieldView.findViewById(R.id.etValue)
                        // The keyboard type comes from the fieldId; unknown ids fall back to plain
                        // text.
                        val type = when (data.fieldId) {
                            "phone" -> InputType.TYPE_CLASS_PHONE
                            "email" -> InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                            "pin", "otp", "zip_code" -> InputType.TYPE_CLASS_NUMBER
                            else -> InputType.TYPE_CLASS_TEXT
                        }
                        field.inputType = type
                        field.addTextChangedListener(TextChangeListener(data, this, mFormData))
                        layout.addView(fieldView)
                    }
                }
            }
            // Assigned after the loop, but the listeners already hold this same map, so later
            // edits still reach formData.
            formData = mFormData
        }
    }

    /**
     * On success, the body's data object holds the cvv value returned by the vault; it replaces
     * the empty cvv entry, and the form is submitted. On error, the form is shown again, and a
     * message appears only when the body mentions cvv.
     */
    override fun onResponse(response: VGSResponse?) {
        if (response is VGSResponse.SuccessResponse) {
            val json = JSONObject(response.body)
            val data = json["data"]
            val jsonElement = JsonParser().parse(data.toString())
            val jsonObject = jsonElement as JsonObject
            val cvv = jsonObject["cvv"].asString
            formData!!["cvv"] = cvv
            submitAdditionalInfo()
        } else if (response is VGSResponse.ErrorResponse) {
            progressBar.visibility = View.GONE
            layoutAdditionalInfoUi.visibility = View.VISIBLE
            layoutTdsWebViewUi.visibility = View.GONE
            if (response.body?.contains("cvv") == true) {
                Utils.showMessage(this, R.string.text_cvv_error)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tds)
        setupViews()
    }

    companion object {

        /**
         * Opens a date picker set to today and writes the picked date both into the field and into
         * the shared map.
         */
        class BirthdayClickListener(private val fieldView: View, private val data: SaveCardAdditionalData, private val activity: TDSActivity, private val map: HashMap<String, Any>) : android.view.View.OnClickListener {

            override fun onClick(view: View?) {
                val calendar = Calendar.getInstance()
                val y = calendar[Calendar.YEAR]
                val m = calendar[Calendar.MONTH]
                val d = calendar[Calendar.DAY_OF_MONTH]
                DatePickerDialog(activity, DatePickerDialog.OnDateSetListener { view, year, month, dayOfMonth ->
                    val date = String.format("%04d-%02d-%02d", year, month + 1, dayOfMonth)
                    val field: EditText = fieldView.findViewById(R.id.et_01)
                    field.setText(date)
                    map[data.fieldId] = date
                }, y, m, d).show()
            }
        }

        class TextChangeListener(private val data: SaveCardAdditionalData, private val activity: TDSActivity, private val map: HashMap<String, Any>) : TextWatcher {

            override fun afterTextChanged(s: Editable?) {
                // Stores the full current text after each change, so the map always holds the
                // latest value.
                map[data.fieldId] = s.toString()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        }
    }
}
