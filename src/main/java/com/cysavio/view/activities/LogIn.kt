/*
 * Signs a user in with email and password and runs the forgot-password flow, both through
 * OrderViewModel LiveData whose status drives the screen. A login click validates both fields,
 * then loginWithEmail observes the result: LOADING locks the form, a processed success logs
 * analytics and restarts the app into MainActivity, and failures unlock the form and show either
 * the server's reason or a generic message. Reset requests all send the same requestPayload, so
 * fields added by earlier replies (nonce, resend, account type) go out again on each retry. On API
 * 23 and up, a credentials client fills an empty email field from the hint picker.
 */
package com.cysavio.view.activities

import timber.log.Timber
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.google.android.gms.auth.api.Auth
import com.google.android.gms.auth.api.credentials.Credential
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.material.textfield.TextInputEditText
import com.google.firebase.analytics.ktx.ParametersBuilder
import com.google.gson.JsonIOException
import com.google.gson.JsonObject
import com.ralmedex.co.ke.sendyy.R
import com.cysavio.classes.others.AnalyticsTracker
import com.cysavio.classes.others.FirebaseAnalyticsHelper
import com.cysavio.classes.others.validateEmail
import com.cysavio.classes.others.validatePassword
import com.cysavio.model.UserItem
import com.cysavio.utilities.ApiUtils
import com.cysavio.utilities.ErrorUtils
import com.cysavio.utilities.Utils
import com.cysavio.utilities.getAfterCheck
import app.api.ApiConstants
import app.api.entities.ResultStatus
import app.dialog.ForgotPasswordDialog
import app.network.callbacks.OrderViewModel
import io.github.inflationx.viewpump.ViewPumpContextWrapper
import javax.inject.Inject
import kotlin.system.exitProcess

/**
 * Serves as its own click handler for the login button and the forgot-password link, and as the
 * connection callback for the credentials client.
 */
class LogIn : AppCompatActivity(), View.OnClickListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    private var viewModel: OrderViewModel? = null
    private var googleApiClient: GoogleApiClient? = null


    /**
     * Cleared on each LOADING and set once a server reason has been shown, so a reason shown for
     * an earlier attempt does not silence the messages of a new one.
     */
    var isLoading: Boolean = false
    /**
     * One JsonObject for every reset request in this activity. addProperty replaces a key that is
     * already present, so after a "stall" reply and a choice of Personal the next body holds
     * email, nonce, resend = true and type = "Personal".
     */
    private val requestPayload = JsonObject()

    /**
     * Nonce from an "exists" reply. It is kept until the user taps resend in
     * showResendNonceDialog.
     */
    private var pendingNonce: String? = null

    /**
     * Filled by the inject call in onCreate. initViews reads it at once, so this lateinit must be
     * set before initViews runs.
     */
    @Inject
    lateinit var analytics: AnalyticsTracker

    @Inject
    lateinit var googleAnalyticsProvider: FirebaseAnalyticsHelper

    /**
     * Only the email goes into UserItem, and the password is passed to loginUser separately. The
     * observer is bound to this activity's lifecycle, so it stops receiving once the activity is
     * destroyed.
     */
    private fun loginWithEmail(email: String, password: String) {

        val user = UserItem(email)

        val loginResponse = viewModel?.loginUser(user, password)
        loginResponse?.observe(this, Observer { result ->
            when (result!!.status) {
                ResultStatus.SUCCESS -> when {
                    // processLoginResponse judges the reply JSON. Analytics and the restart happen
                    // only when it returns true.
                    ApiUtils.processLoginResponse(this, result.json) -> {

                        analytics.trackEvent("Email Log In")

                        val params = ParametersBuilder()

                        params.param("email", email)
                        googleAnalyticsProvider.logEventWithParams("login", params)

                        // The restart ends this process, so nothing after this call in the
                        // observer runs.
                        relaunchApp()
                    }
                    else -> {

                        setLoginInProgress(false)

                        result.json?.let {
                            // A reply with status true, or one without "reason", shows no server
                            // text and falls through to the generic login error below.
                            if (!it["status"].asBoolean && it.has("reason")) {
                                val reason = it["reason"].asString
                                Utils.showMessageFromString(this, reason)
                                // Marks that the server's reason was already shown. This
                                // suppresses the generic message below and the ERROR branch.
                                isLoading = true
                            }
                        }

                        if (!isLoading) {
                            Utils.showMessage(this, R.string.text_log_in_error)
                        }
                    }
                }
                // Resetting the flag here makes each new attempt start with no reason shown.
                ResultStatus.LOADING -> {
                    setLoginInProgress(true)
                    isLoading = false
                }
                ResultStatus.ERRORMESSAGE -> {
                    setLoginInProgress(false)
                    result.json?.let {
                        if (!it["status"].asBoolean && it.has("reason")) {
                            // Message and reason are each shown only when getAfterCheck yields a
                            // non-null string, so a reply can show zero, one or two toasts.
                            getAfterCheck(it, "message")?.asString?.let { Utils.showMessageFromString(this, it) }
                            getAfterCheck(it, "reason")?.asString?.let { Utils.showMessageFromString(this, it) }
                            isLoading = true
                        }
                    }
                }
                ResultStatus.ERROR -> {
                    // Skipped when an ERRORMESSAGE or failed SUCCESS already showed the server's reason
                    // after the last LOADING.
                    if (!isLoading) {
                        setLoginInProgress(false)
                        Utils.showMessage(this, R.string.text_generic_error)
                    }
                }
                else -> {
                }
            }
        })
    }

    /**
     * Forwards this activity's extras and adds isNewLogin, which MainActivity reads to reset the
     * chat user. CLEAR_TASK with NEW_TASK makes MainActivity the root of a fresh task. The cache
     * directory is then deleted and the process exits with status 0, so nothing held in memory
     * here carries into the signed-in session.
     */
    private fun relaunchApp() {
        val intent = Intent(this, MainActivity::class.java)
        intent.putExtras(getIntent())
        intent.putExtra("isNewLogin", true)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        startActivity(intent)
        cacheDir.deleteRecursively()
        exitProcess(0)
    }

    private fun submitLogin() {

        // Both values drop leading and trailing characters up to and including the space, which
        // covers tabs and newlines as well.
        val username = findViewById<AppCompatEditText>(R.id.etEmailAddress).text.toString().trim { it <= ' ' }
        val password = findViewById<TextInputEditText>(R.id.etPassword).text.toString().trim { it <= ' ' }


        // The nested checks run in order, so the password is validated only after the email
        // passes, and the request is sent only when both pass.
        if (findViewById<AppCompatEditText>(R.id.etEmailAddress).validateEmail()) {
            if (findViewById<TextInputEditText>(R.id.etPassword).validatePassword()) {
                loginWithEmail(username, password)
            }
        }
    }


    /**
     * Wraps the base context with ViewPump so that views inflated by this activity pass through
     * its interceptors.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only the hint-picker request that returns data is handled. A cancelled picker leaves the
        // email field as it was.
        if (requestCode == ApiConstants.RequestCodes.hintPickerRequestCode && data != null) {
            if (resultCode == RESULT_OK) {
                val credential = data.getParcelableExtra<Credential>(Credential.EXTRA_KEY)
                // The credential's id becomes the email text. A null credential gives null here,
                // which EditText shows as empty.
                val userName = credential?.id

                (findViewById<EditText>(R.id.etEmailAddress)).setText(userName)

                // Focus moves to the password field with the keyboard up, since the email is
                // already filled.
                findViewById<EditText>(R.id.etPassword).requestFocus()
                com.cysavio.utilities.Utils.showKeyboard(this)
            }
        }

    }

    /**
     * super finishes this activity first. LandingPage is then started with the same extras.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        val intent = Intent(applicationContext, LandingPage::class.java)
        intent.putExtras(getIntent())
        startActivity(intent)
        finish()
    }

    /**
     * Unlike the login path, which reads "status" as a boolean, this reads it as a string and
     * branches on its value.
     */
    private fun handleResetResponse(dialog: ForgotPasswordDialog, email: String, json: JsonObject) {

        val status = json["status"].asString

        // A "stall" reply with a nonce stores nonce and resend, then asks for the account type.
        // The choice sends the request again.
        if (status == "stall" && json.has("nonce")) {
            val nonce = json["nonce"].asString
            requestPayload.addProperty("nonce", nonce)
            requestPayload.addProperty("resend", true)
            showAccountTypeDialog(dialog, email)
        } else if (status == "exists" && json.has("nonce")) {
            pendingNonce = json["nonce"].asString
            showResendNonceDialog(dialog, email, json.has("nonce"), json["message"]!!.asString)
        } else {
            analytics.trackEvent("Reset Password")
            Utils.showMessage(applicationContext, R.string.text_login_email_sent)
            dialog.dismiss()
        }
    }

    /**
     * Adds the email to the shared payload, locks the dialog and observes the reply. Retries from
     * the follow-up dialogs come back through here with the extra fields already in the payload.
     */
    private fun requestPasswordReset(dialog: ForgotPasswordDialog, email: String) {
        requestPayload.addProperty("email", email)
        setResetInProgress(dialog, true)
        val response = viewModel?.resetPassword(requestPayload)
        response?.observe(this, Observer { result ->
            when (result!!.status) {
                ResultStatus.SUCCESS -> {
                    setResetInProgress(dialog, false)

                    // Only JsonIOException is caught and logged here. A reply that is null is
                    // reported as a generic error instead.
                    try {
                        if (result.json != null) {
                            val json = result.json!!
                            handleResetResponse(dialog, email, json)
                        } else {
                            val sMsg = getString(R.string.text_generic_error)
                            Utils.showMessageFromString(applicationContext, sMsg)
                        }
                    } catch (e: JsonIOException) {
                        Timber.e(e)
                    }
                }
                ResultStatus.ERROR -> {
                    setResetInProgress(dialog, false)

                    // ErrorUtils turns the throwable into the text that is shown.
                    val sMsg = ErrorUtils.processError(result.throwable)

                    Utils.showMessageFromString(applicationContext, sMsg)
                }
                else -> {
                }
            }
        })
    }

    private fun initViews() {
        // ViewModelProviders returns the activity-scoped instance, so the same OrderViewModel
        // survives configuration changes.
        viewModel = ViewModelProviders.of(this).get(OrderViewModel::class.java)

        analytics.trackEvent("Log In Page")


        // Tints the indeterminate spinner with the accent colour. SRC_IN keeps the drawable's
        // shape and replaces its colour.
        val drawable = findViewById<ProgressBar>(R.id.progressBar).indeterminateDrawable
        drawable.setColorFilter(ContextCompat.getColor(applicationContext, R.color.colorAccent), PorterDuff.Mode.SRC_IN)
        findViewById<Button>(R.id.bLogIn).setOnClickListener(this)

        findViewById<TextView>(R.id.tvForgotPassword).setOnClickListener(this)
    }

    private fun initGoogleApiClient() {
        // SDK_INT > 22 means API 23 and up. On older versions the client stays null, onConnected
        // never runs, and the hint picker is never offered. enableAutoManage ties connect and
        // disconnect to this activity's lifecycle.
        if (Build.VERSION.SDK_INT > 22) {
            googleApiClient = GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .enableAutoManage(this, this)
                    .addApi(Auth.CREDENTIALS_API)
                    .build()
        }
    }

    /**
     * The positive button copies pendingNonce into the payload with resend and repeats the
     * request. The negative button only closes this prompt, and the reset dialog stays open.
     */
    private fun showResendNonceDialog(dialog: ForgotPasswordDialog, email: String, hasNonce: Boolean, message: String) {

        val builder = AlertDialog.Builder(this)
        builder.create()
        builder.setMessage(R.string.text_login_pending_password_reset)
        builder.setPositiveButton(R.string.text_login_resend_password_reset) { di, _ ->
            di.dismiss()
            requestPayload.addProperty("nonce", pendingNonce)
            requestPayload.addProperty("resend", true)
            requestPasswordReset(dialog, email)
        }
        builder.setNegativeButton(R.string.text_login_ok, null)
        builder.show()
    }

    /**
     * true shows the spinner, disables both fields and the button, and relabels it. false reverses
     * each of these so the user can try again.
     */
    private fun setLoginInProgress(progress: Boolean) {
        if (progress) {
            (findViewById<ProgressBar>(R.id.progressBar)).visibility = View.VISIBLE
            (findViewById<EditText>(R.id.etEmailAddress)).isEnabled = false
            (findViewById<EditText>(R.id.etPassword)).isEnabled = false
            (findViewById<Button>(R.id.bLogIn)).isEnabled = false
            (findViewById<Button>(R.id.bLogIn)).setText(R.string.text_logging_in)
        } else {
            (findViewById<ProgressBar>(R.id.progressBar)).visibility = View.INVISIBLE
            (findViewById<EditText>(R.id.etEmailAddress)).isEnabled = true
            (findViewById<EditText>(R.id.etPassword)).isEnabled = true
            (findViewById<Button>(R.id.bLogIn)).isEnabled = true
            (findViewById<Button>(R.id.bLogIn)).text = getString(R.string.text_log_in)
        }
    }

    /**
     * The reset dialog stays open under this prompt and is the one locked and unlocked by the
     * resend.
     */
    private fun showAccountTypeDialog(dialog: ForgotPasswordDialog, email: String) {

        val builder = AlertDialog.Builder(this)
        builder.create()
        builder.setMessage(getString(R.string.text_login_select_account))
        builder.setPositiveButton(getString(R.string.text_acc_personal)) { di, which ->
            di.dismiss()
            requestPayload.addProperty("type", "Personal")
            requestPasswordReset(dialog, email)
        }
        // Either choice records the type and sends the request again.
        builder.setNegativeButton(getString(R.string.text_acc_business)) { di, which ->
            di.dismiss()
            requestPayload.addProperty("type", "Business")
            requestPasswordReset(dialog, email)
        }
        builder.show()
    }

    /**
     * Cancelable false stops back press and outside touches from closing the dialog. This file
     * dismisses it only after a reply that counts as sent.
     */
    private fun showForgotPasswordDialog() {

        analytics.trackEvent("Forgot Password")

        val dialog = ForgotPasswordDialog(this)
        val window = dialog.window
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setCancelable(false)
        dialog.show()
        val button = dialog.findViewById<Button>(R.id.bResetPassword)!!

        button.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Invalid input sends nothing. The trimmed email is passed on only after
                // validation passes.
                if (dialog.findViewById<AppCompatEditText>(R.id.etEmailAddress)!!.validateEmail()) {
                    val email = dialog.findViewById<AppCompatEditText>(R.id.etEmailAddress)!!.text.toString().trim { it <= ' ' }

                    requestPasswordReset(dialog, email)
                }
            }
        })
    }

    /**
     * Locks or unlocks the dialog's email field and button, and swaps the button label to match.
     */
    private fun setResetInProgress(dialog: ForgotPasswordDialog, progress: Boolean) {
        if (progress) {
            (dialog.findViewById<EditText>(R.id.etEmailAddress))!!.isEnabled = false
            (dialog.findViewById<Button>(R.id.bResetPassword))!!.isEnabled = false
            (dialog.findViewById<Button>(R.id.bResetPassword))!!.setText(R.string.text_resetting)
        } else {
            (dialog.findViewById<EditText>(R.id.etEmailAddress))!!.isEnabled = true
            (dialog.findViewById<Button>(R.id.bResetPassword))!!.isEnabled = true
            (dialog.findViewById<Button>(R.id.bResetPassword))!!.setText(R.string.text_reset_password)
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tvForgotPassword -> showForgotPasswordDialog()
            R.id.bLogIn -> submitLogin()
        }
    }

    override fun onConnected(bundle: Bundle?) {
        // The picker opens only while the email field is empty, so text the user typed is never
        // replaced.
        if (TextUtils.isEmpty((findViewById<EditText>(R.id.etEmailAddress)).text)) {
            com.cysavio.utilities.Utils.startHintPicker(this, googleApiClient!!)

        }
    }

    override fun onConnectionSuspended(i: Int) {}

    override fun onConnectionFailed(connectionResult: ConnectionResult) {}


    /**
     * Injection must happen before initViews, because initViews uses analytics at once. If
     * getComponent() returns null, injection is skipped and that first use fails.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // ADJUST_PAN pans the window to keep the focused field visible instead of resizing the
        // layout.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        setContentView(R.layout.log_in)
        Utils.getComponent()?.inject(this)
        com.cysavio.utilities.Utils.setUpToolbar(this)
        initGoogleApiClient()
        initViews()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The toolbar up button does what back press does: opens LandingPage with the same
            // extras and finishes.
            android.R.id.home -> {
                val intent = Intent(applicationContext, LandingPage::class.java)
                intent.putExtras(getIntent())
                startActivity(intent)
                finish()
            }
        }
        return super.onOptionsItemSelected(item)
    }

}
