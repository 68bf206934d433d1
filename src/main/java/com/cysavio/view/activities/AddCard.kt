/*
 * Collects card details in VGS Collect fields, sends them with order and user data to a vault
 * path, then charges the card through OrderViewModel and reports the outcome to the calling
 * activity. The button calls submitCard; asyncSubmit answers in onResponse, which calls
 * chargeNewCard and routes its result to handleCardResponse. From there, a response with an
 * additional_data array opens TDSActivity (request 198), whose result comes back through
 * onActivityResult into handleCardResponse. Otherwise startPolling checks the transaction every 3
 * seconds until a final status. Polling state lives in handler and pollRunnable; orderNumber, cost
 * and vendorType come from the launching intent.
 */
package com.cysavio.view.activities

import timber.log.Timber
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.WindowManager
import android.widget.CheckBox
import android.widget.ProgressBar
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.google.android.material.button.MaterialButton
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.ralmedex.co.ke.sendyy.R
import com.cysavio.classes.others.AnalyticsTracker
import app.api.ApiConstants
import app.api.entities.ResultStatus as ApiResponseStatus
import com.cysavio.utilities.StorageUtils
import com.cysavio.utilities.Utils
import com.cysavio.utilities.getAfterCheck
import com.cysavio.utilities.toast
import app.network.callbacks.OrderViewModel
import io.github.inflationx.viewpump.ViewPumpContextWrapper
import com.verygoodsecurity.vgscollect.core.HTTPMethod
import vgs.collect.core.VGSCollect
import vgs.collect.core.VgsCollectResponseListener
import com.verygoodsecurity.vgscollect.core.model.network.VGSRequest
import com.verygoodsecurity.vgscollect.core.model.network.VGSResponse
import com.verygoodsecurity.vgscollect.view.InputFieldView
import javax.inject.Inject
import org.json.JSONException
import org.json.JSONObject

/**
 * Receives VGS submit results as its own VgsCollectResponseListener, registered in initViews.
 */
class AddCard : AppCompatActivity(), VgsCollectResponseListener {

    @Inject
    lateinit var analytics: AnalyticsTracker

    /**
     * Stays null until initViews runs, so every use goes through a safe call.
     */
    private var viewModel: OrderViewModel? = null

    private lateinit var vgsForm: VGSCollect

    /**
     * Read from intent extras in readIntentExtras and used only when submitCard builds the
     * request.
     */
    private var orderNumber: String? = null
    private var cost: Int? = null
    private var vendorType: Int? = null

    private lateinit var cardNumberField: InputFieldView
    private lateinit var cardCvcField: InputFieldView
    private lateinit var cardExpDateField: InputFieldView

    /**
     * A non-null handler means polling is active; stopPolling clears both fields.
     */
    private var handler: Handler? = null
    private var pollRunnable: Runnable? = null

    /**
     * Wraps the base context with ViewPump so view inflation in this activity passes through
     * ViewPump.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Panning instead of resizing keeps the layout fixed when the keyboard opens over the card
        // fields.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        setContentView(R.layout.add_card)
        // If Utils.component is null, injection is skipped and analytics stays uninitialized.
        Utils.component?.inject(this)
        Utils.setUpToolbar(this)
        initViews()
        readIntentExtras()
    }

    private fun initViews() {
        viewModel = ViewModelProviders.of(this).get(OrderViewModel::class.java)
        findViewById<ProgressBar>(R.id.progressBar).indeterminateDrawable.colorFilter =
            BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                ContextCompat.getColor(this, R.color.colorAccent),
                BlendModeCompat.SRC_ATOP
            )
        // Registering this activity as listener is what routes asyncSubmit results to onResponse.
        vgsForm = VGSCollect(this, ApiConstants.VAULT_ID, ApiConstants.ENVIRONMENT)
        vgsForm.addOnResponseListeners(this)
        // bindView attaches each field to the form, so its value goes into the submit without this
        // activity ever reading it.
        cardNumberField = findViewById<InputFieldView>(R.id.cardNumberField).also(vgsForm::bindView)

        cardCvcField = findViewById<InputFieldView>(R.id.cardCVCField).also(vgsForm::bindView)

        cardExpDateField = findViewById<InputFieldView>(R.id.cardExpDateField).also(vgsForm::bindView)
        findViewById<MaterialButton>(R.id.btAddCard).setOnClickListener {
            submitCard()
        }
        // The flag starts false on each launch and is set to true only in handleCardAdded.
        StorageUtils.saveHasAddedCard(false)
    }

    /**
     * Making the button unclickable while loading stops a second submit while one is in progress.
     */
    private fun setLoading(isLoading: Boolean) {
        if (isLoading) {
            Utils.showViewCircular(findViewById<CardView>(R.id.cvAddCardLoading))
            findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
            Utils.hideView(findViewById<MaterialButton>(R.id.btAddCard))
            findViewById<MaterialButton>(R.id.btAddCard).isClickable = false
            findViewById<MaterialButton>(R.id.btAddCard).setText(R.string.text_adding_card)
        } else {
            findViewById<ProgressBar>(R.id.progressBar).visibility = View.INVISIBLE
            Utils.hideViewCircular(findViewById<CardView>(R.id.cvAddCardLoading))
            Utils.showView(findViewById<MaterialButton>(R.id.btAddCard))
            findViewById<MaterialButton>(R.id.btAddCard).isClickable = true
            findViewById<MaterialButton>(R.id.btAddCard).setText(R.string.text_add_card_label)
        }
    }

    /**
     * Nulling handler also ends the loop, because pollRunnable reposts itself only through
     * handler?, which is then null.
     */
    private fun stopPolling() {
        if (handler != null) {
            if (pollRunnable != null && handler != null) {
                handler?.removeCallbacks(pollRunnable!!)
            }
            if (handler != null) {
                handler?.removeCallbacksAndMessages(null)
            }
            handler = null
        }
    }

    private fun submitCard() {
        setLoading(true)
        vgsForm.clearSession()
        val user = StorageUtils.user
        val paymentBody = HashMap<String, Any>()
        // Remaining is cost minus the user's runningBalance, for example 500 - 200 = 300; with no
        // user or balance it is null and the string "null" is sent.
        val remaining = getRemainingAmount()
        val req = HashMap<String, String>()
        paymentBody.apply {
            put("bulk", false)
            put("paymethod", 2)

            put("currency", "${user?.defaultCurrency}")
            put("country", "${user?.countryCode}")
            // Splitting the name on spaces sends the first and last words, so "A B C" gives "A"
            // and "C", and a one-word name fills both.
            put("firstname", "${user?.name?.split(" ")?.first()}")
            put("lastname", "${user?.name?.split(" ")?.last()}")
            put("email", "${user?.emailAddress}")
            put("phonenumber", "${user?.phoneNumber}")
            // Sent as the text "true" or "false", not as a boolean.
            put("save", "${findViewById<CheckBox>(R.id.cbSave).isChecked}")
            put("amount", "$remaining")
            put("txref", "$orderNumber")
            // Falls back to 0 when there is no stored user or the id is null.
            put("userid", user?.userId?.toInt() ?: 0)
            put("copid", user?.copId?.toInt() ?: 0)
            put("vendor_type", vendorType ?: 0)
        }

        // The access token is sent as a header; paymentBody travels as custom data next to the
        // bound card fields.
        req.put("Authorization", "${StorageUtils.accessToken}")

        val request =
            VGSRequest.VGSRequestBuilder()
                .setMethod(HTTPMethod.POST)
                .setPath("/customers/collect_card_details")
                .setCustomHeader(req)
                .setCustomData(paymentBody)
                .build()

        // The call returns at once; the result arrives later in onResponse.
        vgsForm.asyncSubmit(request)
    }

    /**
     * Sets the result before finish so the caller receives RESULT_OK.
     */
    private fun markCardAdded() {
        val user = StorageUtils.user
        user?.paymentMethod = 11
        StorageUtils.saveUser(user)
        finishWithResult()
        finish()
    }

    /**
     * Returns null when cost or the stored balance is missing, because both the let and the minus
     * are safe calls.
     */
    private fun getRemainingAmount(): Int? {
        val user = StorageUtils.user
        return user?.runningBalance?.let {
            this@AddCard.cost?.minus(
                it
            )
        }
    }

    private fun finishWithResult() {
        val returnIntent = Intent()
        // A child activity hands its result to parent instead of setting its own.
        if (parent == null) {
            setResult(Activity.RESULT_OK, returnIntent)
        } else {
            parent.setResult(Activity.RESULT_OK, returnIntent)
        }
        stopPolling()
    }

    /**
     * On success the body's "data" object is charged and the observer is tied to this activity's
     * lifecycle. On error, the body is searched for cardno, then cvv, then expiry_date, and the
     * first match picks the message. Any other error only clears the loading state.
     */
    override fun onResponse(response: VGSResponse?) {
        if (response is VGSResponse.SuccessResponse) {
            // JSONObject throws if the body is not JSON or lacks a "data" key.
            val data = JSONObject(response.body).get("data")
            val body = JsonParser().parse(data.toString()) as JsonObject
            viewModel?.chargeNewCard(body)?.observe(this, Observer {
                handleCardResponse(it.status, it.json)
            })
        } else if (response is VGSResponse.ErrorResponse) {
            setLoading(false)
            val message = response.body
            if (message?.contains("cardno") == true) {
                Utils.showMessage(this, R.string.text_card_number_error)
            } else if (message?.contains("cvv") == true) {
                Utils.showMessage(this, R.string.text_cvv_error)
            } else if (message?.contains("expiry_date") == true) {
                Utils.showMessage(this, R.string.text_expiry_date_error)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The form gets every activity result first, before the request code is checked.
        vgsForm.onActivityResult(requestCode, resultCode, data)
        // 198 is the request code handleCardAdded uses for TDSActivity. RESULT_OK must carry a
        // "status" extra and a "data" JSON string, which feed back into handleCardResponse.
        if (requestCode == 198) {
            if (resultCode != Activity.RESULT_OK) {
                setLoading(false)
            } else {
                handleCardResponse(
                    data?.extras?.get("status") as ApiResponseStatus,
                    data?.extras?.getString("data")?.let {
                        JsonParser().parse(
                            it
                        ) as JsonObject
                    }
                )
            }
        }
    }

    /**
     * SUCCESS passes only if json status is true and transaction_status is not "failed"; a missing
     * transaction_status counts as not failed. For example, status true with "pending" goes on to
     * handleCardAdded.
     */
    private fun handleCardResponse(status: ApiResponseStatus, json: JsonObject?) {
        when (status) {
            ApiResponseStatus.SUCCESS -> {
                try {
                    val status = json?.get("status")?.asBoolean
                    val txStatus = json?.get("transaction_status")?.asString
                    if (status == true && txStatus != "failed") {
                        json?.let {
                            handleCardAdded(it)
                        }
                    } else {
                        setLoading(false)
                        json?.let {
                            it.getAfterCheck("message")?.asString?.let { it1 ->
                                toast(this, it1, Toast.LENGTH_LONG)
                            }
                        }
                    }
                } catch (e: JSONException) {
                    Timber.e(e)
                }
            }
            // Both message and reason are shown when the response holds both.
            ApiResponseStatus.ERRORMESSAGE -> {
                setLoading(false)
                Utils.hideKeyboard(this)
                json?.let { jsonFinal ->
                    jsonFinal.let {
                        it.getAfterCheck("message")?.asString?.let { it1 ->
                            Utils.showMessageFromString(this, it1)
                        }
                        it.getAfterCheck("reason")?.asString?.let { it1 ->
                            Utils.showMessageFromString(this, it1)
                        }
                    }
                }
            }
            ApiResponseStatus.ERROR -> {
                setLoading(false)
                Utils.showMessage(this, R.string.text_generic_error)
            }
            else -> {
                setLoading(false)
            }
        }
    }

    /**
     * An additional_data array sends the whole response, serialized again, to TDSActivity.
     * Otherwise the card is flagged as added and polling starts with transaction_id, or an empty
     * id if none. The loading state stays on while polling.
     */
    private fun handleCardAdded(json: JsonObject) {
        if (json.get("additional_data")?.isJsonArray == true) {
            val gson = GsonBuilder().create()
            val newJson =
                gson.toJson(json)
            val tdsIntent = Intent(this, TDSActivity::class.java)
            tdsIntent.putExtra("data", newJson)
            startActivityForResult(tdsIntent, 198)
        } else {
            Utils.showMessage(applicationContext, R.string.text_card_add_success)
            StorageUtils.saveHasAddedCard(true)
            startPolling(json.get("transaction_id")?.asString ?: "")
        }
    }

    private fun readIntentExtras() {
        this.intent?.let {
            orderNumber = it.getStringExtra("order_number")
            // Both numbers default to 0 when the extra is absent.
            cost = it.getIntExtra("cost", 0)
            vendorType = it.getIntExtra("vendor_type", 0)
        }
    }

    /**
     * Each poll gets a new LiveData, and its observer removes itself on the first value, so each
     * poll handles one response. On "pending", or an unknown or missing transaction_status, the
     * loop keeps running; success, failure and errors stop it.
     */
    private fun observeTransaction(transactionId: String) {
        val liveData = viewModel?.checkTransactionStatus(transactionId)
        liveData?.observe(this, Observer {
            liveData?.removeObservers(this)
            when (it.status) {
                ApiResponseStatus.SUCCESS -> {
                    val msg = it.json?.getAfterCheck("message")?.asString
                    it.json?.getAfterCheck("transaction_status")?.asString?.let { tStatus ->
                        when (tStatus) {
                            "success" -> {
                                setLoading(false)
                                toast(this, "$msg", Toast.LENGTH_LONG)
                                stopPolling()
                                markCardAdded()
                            }
                            "failed" -> {
                                toast(this, "$msg", Toast.LENGTH_LONG)
                                setLoading(false)
                                stopPolling()
                            }
                            "pending" -> {
                                toast(this, "$msg")
                            }
                        }
                    }
                }
                ApiResponseStatus.ERROR -> {
                    setLoading(false)
                    stopPolling()
                    Utils.showMessage(this, R.string.text_generic_error)
                }
                ApiResponseStatus.ERRORMESSAGE -> {
                    setLoading(false)
                    stopPolling()
                    it.json?.let { jsonFinal ->
                        jsonFinal.getAfterCheck("message")?.asString?.let { it1 ->
                            Utils.showMessageFromString(this, it1)
                        }
                        jsonFinal.getAfterCheck("reason")?.asString?.let { it1 ->
                            Utils.showMessageFromString(this, it1)
                        }
                    }
                }
                else -> {
                    setLoading(false)
                    stopPolling()
                }
            }
        })
    }

    private fun startPolling(transactionId: String) {
        // Binds to the calling thread's looper; if that thread has none, handler is null and
        // nothing is ever posted.
        handler = Looper.myLooper()?.let { Handler(it) }
        pollRunnable = object : Runnable {
            override fun run() {
                try {
                    observeTransaction(transactionId)
                } catch (e: Exception) {
                    Timber.e(e)
                } finally {

                    // Reposting in finally keeps the 3000 ms loop going even after an exception,
                    // until stopPolling nulls handler.
                    handler?.postDelayed(this, 3000)
                }
            }
        }
        // A delay of 0 runs the first check right away.
        handler?.postDelayed(pollRunnable!!, 0)
    }

    override fun onDestroy() {
        // Clears the form and stops polling before super, so no queued poll runs after destroy.
        this.vgsForm.clear()
        stopPolling()
        super.onDestroy()
    }
}
