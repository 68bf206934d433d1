/*
 * Runs the account sign-up screen. It reads the country from the launch intent, loads that
 * country's currencies, and collects name, email, phone, password, account type and default
 * currency. A submit validates every field, fills the shared user object and asks OrderViewModel
 * whether the account can be created; a positive answer opens a phone verification dialog. When
 * the dialog reports a number, the same user is submitted, then logged in with its email and
 * password, and success restarts the app into MainActivity. Each request is an observed LiveData
 * whose status drives setLoading, and events go to three analytics trackers along the way.
 */
package com.cysavio.view.activities

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.PorterDuff
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.transition.TransitionManager
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import app.adapters.CurrencyAdapter
import app.api.ApiConstants
import app.api.ApiResult
import app.api.entities.ResultStatus
import app.country.picker.Country
import app.country.picker.CountryAction
import app.country.picker.CountryPicker
import app.network.callbacks.OrderViewModel
import com.facebook.accountkit.PhoneNumber
import com.google.android.gms.auth.api.Auth
import com.google.android.gms.auth.api.credentials.Credential
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.logEvent
import com.ralmedex.co.ke.sendyy.R
import com.cysavio.classes.others.AnalyticsTracker
import com.cysavio.classes.others.FirebaseAnalyticsHelper
import com.cysavio.classes.others.validateEmail
import com.cysavio.classes.others.validateName
import com.cysavio.classes.others.validatePassword
import com.cysavio.model.UserItem
import com.cysavio.utilities.ApiUtils
import com.cysavio.utilities.ErrorUtils
import com.cysavio.utilities.Utils
import com.cysavio.utilities.gone
import com.cysavio.utilities.show
import com.cysavio.utilities.toast
import com.cysavio.view.fragments.VerifyPhoneNumberDialog
import com.cysavio.view.views.RecyclerTouchListener
import io.github.inflationx.viewpump.ViewPumpContextWrapper
import java.util.ArrayList
import java.util.Currency
import javax.inject.Inject
import kotlin.system.exitProcess
import kotlinx.android.synthetic.main.sign_up.*
import org.json.JSONException
import timber.log.Timber

/**
 * Acts as its own Google API, click and country-picker listener, so callbacks from all three
 * arrive here.
 */
class SignUp : AppCompatActivity(), GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, View.OnClickListener, CountryAction {

    private var firebaseAnalytics: FirebaseAnalytics? = null
    /**
     * Set once the user accepts a credential hint, so a later reconnect in onConnected does not
     * open the hint picker again.
     */
    private var credentialHintShown: Boolean = false
    private var viewModel: OrderViewModel? = null
    private var googleApiClient: GoogleApiClient? = null
    /**
     * Assigned in showPhoneVerificationDialog after the dialog is shown; reading it before then
     * throws because it is lateinit.
     */
    lateinit var phoneVerificationListener: VerifyPhoneNumberDialog.PhoneNumberListener
    /**
     * Injected in onCreate through Utils.getComponent(); initViews already uses it, so injection
     * must come first.
     */
    @Inject
    lateinit var analytics: AnalyticsTracker
    @Inject
    lateinit var googleAnalyticsProvider: FirebaseAnalyticsHelper
    /**
     * Together with phoneVerificationDialog, this lets onBackPressed close the verification dialog
     * instead of leaving the screen.
     */
    private var phoneVerificationShown: Boolean = false
    private var phoneVerificationDialog: DialogFragment? = null
    private var currencyAdapter: CurrencyAdapter? = null
    /**
     * Filled from the currency response. showAvailableCurrencies puts the local code first and the
     * optional border code second, which fixes the positions that picker clicks map to.
     */
    private var localCurrencyCode: String? = null
    private var borderCurrencyCode: String? = null
    /**
     * Single user object shared by every request: onSignUpClicked fills it, registerUser checks
     * it, and checkAccountAvailability submits it after verification.
     */
    private var user = UserItem()
    /**
     * -1 means no account type has been chosen, which validateInputs rejects; selectAccountType
     * sets it to 1 (business) or 2 (personal).
     */
    private var accountType: Int = -1
    private var accountTypeBusiness = 1
    private var accountTypePersonal = 2


    // check account availability
    private fun checkAccountAvailability() {

        // Submits the stored user. A SUCCESS with status true continues to login, while status
        // false shows the server's reason text. LOADING is ignored here because retryAccountCheck
        // has already locked the form.
        this.viewModel?.submitUserDetails(this.user)?.observe(this, Observer<ApiResult> { response ->
            when (response.status) {
                ResultStatus.SUCCESS -> {
                    try {
                        // A missing or non-boolean status throws, which lands in the catch below;
                        // the catch unlocks the form and shows the generic error.
                        if (response.json?.get("status")?.asBoolean!!) {
                            this.logInWithEmail()
                            this.analytics.trackEvent("Email Sign Up")
                        } else {
                            setLoading(false)
                            Utils.showMessageFromString(
                                    this.applicationContext,
                                    response.json!!.get("reason").asString
                            )
                        }
                    } catch (e: Exception) {
                        Timber.e(e)
                        setLoading(false)
                        Utils.showMessage(this.applicationContext, R.string.text_generic_error)
                    }

                }
                ResultStatus.ERROR -> {
                    setLoading(false)
                    // ErrorUtils turns the throwable into the text shown to the user.
                    Utils.showMessageFromString(applicationContext, ErrorUtils.processError(response.throwable))
                }
                else -> {
                }
            }
        })
    }

    /**
     * Loads the currencies allowed for user.countryCode, which initViews must set first or the !!
     * throws.
     */
    private fun fetchCountryCurrencies() {
        setLoading(true)
        this.viewModel?.requestCurrency(this.user.countryCode!!)?.observe(this, Observer<ApiResult> {
            when (it.status) {
                ResultStatus.SUCCESS -> {
                    setLoading(false)
                    // When request_status is false the picker is never built, so no default
                    // currency can be chosen and validateInputs keeps failing.
                    if (it.json?.get("request_status")!!.getAsBoolean()) {
                        localCurrencyCode = it.json?.get("supported_currencies")!!.getAsJsonObject().get(("local_currency")).getAsString()
                        // border_currency is optional. A response holding only local_currency
                        // gives a one-row picker.
                        if (it.json?.get("supported_currencies")!!.getAsJsonObject().has("border_currency"))
                            borderCurrencyCode = it.json?.get("supported_currencies")!!.getAsJsonObject().get(("border_currency")).getAsString()
                        setupCurrencyPicker()
                    }

                }
                ResultStatus.ERROR -> {
                    setLoading(false)
                    Utils.showMessage(this.applicationContext, R.string.text_generic_error)
                }
                else -> {
                }
            }
        })
    }

    private fun logInWithEmail() {
        // Login uses a fresh UserItem that holds only the email; the password goes as a separate
        // argument.
        val loginUser = UserItem(this.user.emailAddress!!)

        this.viewModel?.loginUser(loginUser, this.user.password!!)?.observe(this, Observer<ApiResult> { response ->
            when (response.status) {
                ResultStatus.LOADING -> setLoading(true)
                // ApiUtils.processLoginResponse decides whether the login JSON counts as a
                // success; false leads to the login error message.
                ResultStatus.SUCCESS -> if (ApiUtils.processLoginResponse(
                                this@SignUp, response.json
                        )) {
                    this.analytics.trackEvent("Email Log In")
                    this.goToMainActivity()
                } else {
                    setLoading(false)
                    Utils.showMessage(this.applicationContext, R.string.text_log_in_error)
                }
                ResultStatus.ERROR -> {
                    setLoading(false)
                    Utils.showMessage(this.applicationContext, R.string.text_generic_error)
                }
                else -> {
                }
            }
        })
    }

    private fun goToMainActivity() {
        val intent = Intent(this, MainActivity::class.java)
        // These flags clear the existing task so MainActivity starts as its only activity; the
        // launch intent's extras are forwarded with it.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        intent.putExtras(this.intent)

        this.startActivity(intent)
        // The cache directory is wiped and the process ended right after MainActivity is started,
        // so no in-memory state from this screen carries over.
        cacheDir.deleteRecursively()
        exitProcess(0)
    }

    // retry account check
    private fun retryAccountCheck() {
        // Locks the form before the submit, since checkAccountAvailability does not react to
        // LOADING.
        setLoading(true)
        this.checkAccountAvailability()

    }

    // handle sign up clicked
    private fun onSignUpClicked() {
        this.googleAnalyticsProvider.logEvent("select_sign_up")
        // The predicate it <= ' ' strips spaces and control characters from both ends.
        val name = etName.text.toString().trim { it <= ' ' }
        val emailAddress = etEmailAddress.text.toString().trim { it <= ' ' }
        val countryDialCode = tvDialCode.text.toString()
        val phoneNumber = etPhoneNumber.text.toString().trim { it <= ' ' }
        // tvIsoCode is hidden in initViews but still holds the region code written by showCountry.
        val regionCode = tvIsoCode.text.toString()

        val nationalPhoneNumber = Utils.getNationalPhoneNumber(regionCode, phoneNumber)
        // The dial code is prefixed to the national number: if getNationalPhoneNumber returns
        // 712345678 and the dial code is +254, the result is +254712345678.
        val fullPhoneNumber = countryDialCode + nationalPhoneNumber
        val phoneNumberInfo = PhoneNumber(countryDialCode, nationalPhoneNumber, regionCode)

        // The password is trimmed too, so leading or trailing spaces do not become part of it.
        val password = etPassword.text.toString().trim({ it <= ' ' })

        // Nothing is stored in user until every check passes.
        if (!validateInputs(fullPhoneNumber, regionCode))
            return

        this.user.name = name
        this.user.emailAddress = emailAddress
        this.user.phoneNumber = fullPhoneNumber
        this.user.password = password
        // The business name is copied only for business accounts; validateInputs has already
        // required it to be non-empty. A personal attempt drops the name of an earlier business one.
        this.user.copName = if (accountType == accountTypeBusiness) etBusinessName.text.toString() else null
        this.viewModel?.setSentryUser(user)

        // Logs the entered details on each valid submit, even if registration then fails.
        this.firebaseAnalytics?.logEvent("signup_page") {
            param("name", name)
            param("email", emailAddress)
            param("phone_number", fullPhoneNumber)
            if (accountType == accountTypeBusiness)
                param("cop_name", this@SignUp.etBusinessName.text.toString())
        }

        // Registration continues asynchronously; this method returns before the server answers.
        this.registerUser(this.user, phoneNumberInfo)
    }

    // attach text watchers to views
    private fun attachTextWatchers() {
        // These flags are locals captured by the watchers, so each field logs its add_ event at
        // most once per activity instance. Text filled in from a credential hint also triggers
        // them.
        var businessNameTyped = false
        var nameTyped = false
        var emailTyped = false
        var phoneTyped = false
        etBusinessName.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {
            }

            override fun onTextChanged(
                charSequence: CharSequence,
                i: Int,
                i1: Int,
                i2: Int
            ) {
                if (!businessNameTyped)
                    this@SignUp.googleAnalyticsProvider.logEvent("add_business_name")
                businessNameTyped = true
            }

            override fun afterTextChanged(editable: Editable) {

            }
        })
        etName.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {
            }

            override fun onTextChanged(
                charSequence: CharSequence,
                i: Int,
                i1: Int,
                i2: Int
            ) {
                if (!nameTyped)
                    this@SignUp.googleAnalyticsProvider.logEvent("add_name")
                nameTyped = true
            }

            override fun afterTextChanged(editable: Editable) {

            }
        })

        etEmailAddress.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {
            }

            override fun onTextChanged(
                charSequence: CharSequence,
                i: Int,
                i1: Int,
                i2: Int
            ) {
                if (!emailTyped)
                    this@SignUp.googleAnalyticsProvider.logEvent("add_email")
                emailTyped = true
            }

            override fun afterTextChanged(editable: Editable) {

            }
        })

        etPhoneNumber.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {
            }

            override fun onTextChanged(
                charSequence: CharSequence,
                i: Int,
                i1: Int,
                i2: Int
            ) {
                if (!phoneTyped)
                    this@SignUp.googleAnalyticsProvider.logEvent("add_phone_number")
                phoneTyped = true
            }

            override fun afterTextChanged(editable: Editable) {

            }
        })
    }


    // show phone verification dialog
    private fun showPhoneVerificationDialog(phoneNumber: String?) {

        val verifyPhoneNumberDialog = VerifyPhoneNumberDialog.newInstance(phoneNumber, false)
        phoneVerificationDialog = verifyPhoneNumberDialog
        verifyPhoneNumberDialog!!.show(supportFragmentManager, "verify_phone_number")

        this.phoneVerificationShown = true

        // The listener ignores the number it is given and resubmits the stored user through
        // retryAccountCheck.
        this.phoneVerificationListener = object : VerifyPhoneNumberDialog.PhoneNumberListener {
            override fun onPhoneNumber(phoneNumber: String?) {
                firebaseAnalytics?.logEvent("signup_verification_page") { }
                this@SignUp.retryAccountCheck()
            }
        }
    }

    // initialize views
    private fun initViews() {
        this.firebaseAnalytics = FirebaseAnalytics.getInstance(this)
        this.viewModel = ViewModelProviders.of(this).get(OrderViewModel::class.java)
        this.analytics.trackEvent("Sign Up Page")
        // The country comes only from the launch intent's country_code extra; without that extra
        // the !! on the next line throws.
        this.user.countryCode = intent.getStringExtra("country_code")
        val currentCountry =
            CountryPicker.Builder().with(this).listener(this).build().getCountryByISO(this.user.countryCode!!)
        this.showCountry(currentCountry)
        // setup progressbar color
        val progressBarColor =
            ContextCompat.getColor(applicationContext, R.color.colorAccent)

        progressBar.indeterminateDrawable.setColorFilter(
            progressBarColor,
            PorterDuff.Mode.SRC_IN
        )

        llPickCountry.setOnClickListener(this)
        btVerifyUser.setOnClickListener(this)
        tvSignIn.setOnClickListener(this)
        rbBusinessAccount.setOnClickListener(this)
        rbPersonalAccount.setOnClickListener(this)

        tvIsoCode.visibility = View.GONE

        // Starts the currency request right away, and the form stays locked until it answers.
        this.fetchCountryCurrencies()
        tvTermsAndConditions.movementMethod = LinkMovementMethod.getInstance()
        tvWantToDriveWithRalmedex.movementMethod = LinkMovementMethod.getInstance()
    }

    // init Google API Client
    private fun initGoogleApiClient() {

        // The hint-picker client is built only on API 23 and above; below that googleApiClient
        // stays null and onConnected never runs.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            this.googleApiClient = GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .enableAutoManage(this, this)
                    .addApi(Auth.CREDENTIALS_API)
                    .build()
        }

    }

    private fun setupCurrencyPicker() {
        // No row starts selected (-1), so a click is required before validateInputs passes.
        this.currencyAdapter = CurrencyAdapter(this.showAvailableCurrencies(), -1, this)

        rvSelectDefaultCurrency.setLayoutManager(LinearLayoutManager(this))
        rvSelectDefaultCurrency.setAdapter(this.currencyAdapter)
        rvSelectDefaultCurrency.addOnItemTouchListener(RecyclerTouchListener(this, object :
            RecyclerTouchListener.OnItemGestureListener {

            override fun onItemClick(view: View?, position: Int?) {
                tvDefaultCurrencyNotSelected.visibility = View.GONE
                // The list is rebuilt on each click in the same order the adapter was given, so
                // position maps to the same currency.
                val currency: Currency = this@SignUp.showAvailableCurrencies()[position!!]
                user.defaultCurrency = currency.currencyCode
                currencyAdapter!!.setSelectedPosition(position)
                currencyAdapter!!.notifyDataSetChanged()
            }

            override fun onItemLongPress(view: View?, position: Int?) {
            }

            override fun onItemDoubleTap(view: View?, position: Int?) {
            }
        }))
    }

    private fun showAvailableCurrencies(): ArrayList<Currency> {
        val currencies: ArrayList<Currency> = ArrayList()
        // Currency.getInstance throws for a null or unknown code, so this runs only after
        // fetchCountryCurrencies has set localCurrencyCode.
        currencies.add(Currency.getInstance(localCurrencyCode))

        val borderCurrency = borderCurrencyCode
        if (borderCurrency != null) {
            currencies.add(Currency.getInstance(borderCurrency))
        }

        return currencies
    }

    // set loading status
    private fun setLoading(loading: Boolean) {
        // Locks the text fields and the submit button; the business name field and the account
        // type buttons are left as they are.
        if (loading) {

            progressBar.visibility = View.VISIBLE
            etName.isEnabled = false
            etEmailAddress.isEnabled = false
            etPhoneNumber.isEnabled = false
            etPassword.isEnabled = false
            btVerifyUser.isEnabled = false
            btVerifyUser.setText(R.string.text_signing_up)
        } else {
            progressBar.visibility = View.INVISIBLE
            etName.isEnabled = true
            etEmailAddress.isEnabled = true
            etPhoneNumber.isEnabled = true
            etPassword.isEnabled = true
            btVerifyUser.isEnabled = true
            btVerifyUser.text = getString(R.string.text_continue)
        }
    }

    // show country
    private fun showCountry(currentCountry: Country) {

        ivFlag.setImageResource(currentCountry.flagResId)
        // The region code lives in hidden tvIsoCode and is read back on submit for phone
        // validation.
        tvIsoCode.text = currentCountry.code
        tvDialCode.text = currentCountry.dialCode

    }

    /**
     * Pass true for personal and false for business. Each branch swaps the highlighted card
     * background and radio state, then logs the choice to both trackers.
     */
    @SuppressLint("UseCompatLoadingForDrawables", "NewApi")
    private fun selectAccountType(personal: Boolean) {
        if (personal) {
            this.accountType = accountTypePersonal
            llBusinessAccount.background = resources.getDrawable(R.drawable.bg_account_type)
            llPersonalAccount.background = resources.getDrawable(R.drawable.bg_account_type_selected)
            rbPersonalAccount.isChecked = true
            rbBusinessAccount.isChecked = false
            // Starting a delayed transition before hiding the business name field animates the
            // layout change.
            TransitionManager.beginDelayedTransition(scrollView)
            tLBusinessName.gone()

            firebaseAnalytics?.logEvent("select_account_type") {
                param("account_type", getString(R.string.personal_text))
            }

            val params = mapOf(
                "account_type" to getString(R.string.personal_text)
            )

            analytics.trackWithProperties("Account Selection", params)

        } else {
            this.accountType = accountTypeBusiness

            llBusinessAccount.background = resources.getDrawable(R.drawable.bg_account_type_selected)
            llPersonalAccount.background = resources.getDrawable(R.drawable.bg_account_type)
            rbPersonalAccount.isChecked = false
            rbBusinessAccount.isChecked = true
            TransitionManager.beginDelayedTransition(scrollView)
            tLBusinessName.show()


            firebaseAnalytics?.logEvent("select_account_type") {
                param("account_type", getString(R.string.business_text))
            }

            val params = mapOf(
                "account_type" to getString(R.string.business_text)
            )

            analytics.trackWithProperties("Account Selection", params)
        }
    }

    // validate sign up inputs
    private fun validateInputs(fullPhoneNumber: String, regionCode: String): Boolean {

        // Every check runs even after one fails, so all field errors appear at once; the result is
        // true only if none failed.
        var isValid = true
        if (this.accountType == -1) {
            val message = getString(R.string.select_acc_type_promt)
            toast(message)
            isValid = false
        }
        // The full number is checked against the region code shown with the country.
        if (!Utils.isPhoneNumberValid(fullPhoneNumber, regionCode)) {
            etPhoneNumber.error = getString(R.string.text_error_phone_number)
            isValid = false
        }

        if (!validateName(etName)) {
            isValid = false
        }

        if (!validateEmail(etEmailAddress)) {
            isValid = false
        }

        if (!validatePassword(etPassword)) {
            isValid = false
        }

        // defaultCurrency is set only by a click in the currency picker.
        if (this.user.defaultCurrency == null) {
            tvDefaultCurrencyNotSelected.visibility = View.VISIBLE
            isValid = false
        }

        if (this.accountType == this.accountTypeBusiness) {
            if (TextUtils.isEmpty(etBusinessName.text)) {
                etBusinessName.error = this.getString(R.string.text_bussiness_name_required)
                isValid = false
            }
        }

        // This event is sent on every validation, whether or not it passed.
        this.analytics.trackEvent("Currency Selected" + this.user.defaultCurrency)
        return isValid
    }

    // register user after check
    private fun registerUser(user: UserItem, phoneNumberInfo: PhoneNumber) {
        this.setLoading(true)
        // Asks whether the account can be created: status true opens phone verification, and
        // status false shows the account-exists message.
        this.viewModel?.checkUserExists(user)?.observe(this, Observer<ApiResult> { response ->

            when (response.status) {
                ResultStatus.SUCCESS -> {
                    val data = response.json
                    if (data != null) {
                        if (data.get("status")?.asBoolean!!) {
                            this.showPhoneVerificationDialog(user.phoneNumber)
                        } else {
                            Utils.showMessage(this.applicationContext, R.string.text_error_acc_exists)
                        }
                    }
                }
                ResultStatus.ERROR -> {
                    val error = response.throwable
                    if (error != null)
                        Utils.showMessageFromString(this@SignUp, ErrorUtils.processError(error))
                }
                else -> Utils.showMessage(this@SignUp, R.string.text_generic_error)
            }
            // The form is unlocked after every emitted result, including while the verification
            // dialog is open.
            this.setLoading(false)
        })


    }

    /**
     * Opens the credential hint picker once the client connects, unless a hint was already
     * accepted; its result comes back in onActivityResult.
     */
    override fun onConnected(bundle: Bundle?) {
        if (!this.credentialHintShown) {
            Utils.startHintPicker(this, this.googleApiClient!!)
        }
    }

    override fun onConnectionSuspended(i: Int) {

    }

    override fun onConnectionFailed(connectionResult: ConnectionResult) {

    }

    /**
     * Only the displayed flag, region and dial code change; user.countryCode and the currency list
     * keep the launch intent's country.
     */
    override fun onCountrySelected(country: Country) {

        this.showCountry(country)
    }

    override fun onClick(view: View) {

        when (view.id) {
            // The picker's choice comes back through onCountrySelected.
            R.id.llPickCountry -> CountryPicker.Builder().with(this).listener(this).build().showDialog(this)
            R.id.btVerifyUser -> this.onSignUpClicked()
            R.id.rbPersonalAccount -> this.selectAccountType(true)
            R.id.rbBusinessAccount -> this.selectAccountType(false)
            // Switches to LogIn with the same extras and finishes this screen, so back does not
            // return here.
            R.id.tvSignIn -> {
                val intent2 = Intent(this, LogIn::class.java)
                intent2.putExtras(this.intent)
                startActivity(intent2)
                finish()
            }
        }

    }

    /**
     * Wraps the base context so ViewPump interceptors apply to views inflated in this activity.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(
            ViewPumpContextWrapper.wrap(
                newBase
            )
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == Activity.RESULT_OK && data != null) {

            // For the hint picker result, the credential id fills the email field and its name
            // fills the name field, then focus moves to the phone number.
            if (requestCode == ApiConstants.RequestCodes.getHintRequestCode()) {
                val credential = data.getParcelableExtra<Credential>(Credential.EXTRA_KEY)
                val name = credential?.name
                val email = credential?.id

                etName.setText(name)
                etEmailAddress.setText(email)
                etPhoneNumber.requestFocus()
                this.credentialHintShown = true
                Utils.showKeyboard(this)
            }

        }
    }

    override fun onBackPressed() {
        // A first back press closes the verification dialog; only a later press leaves the screen.
        if (this.phoneVerificationShown) {
            if (this.phoneVerificationDialog != null) {
                this.phoneVerificationDialog!!.dismiss()
                this.phoneVerificationShown = false
                return
            }
        }

        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The order matters: the layout must exist before initViews touches views, and injection
        // must run before initViews uses analytics.
        this.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        this.setContentView(R.layout.sign_up)
        Utils.getComponent()?.inject(this)
        Utils.setUpToolbar(this)
        this.initGoogleApiClient()
        this.initViews()
        this.attachTextWatchers()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        // The toolbar's up arrow behaves like back, so it closes the verification dialog first if
        // it is showing.
        if (item.itemId == android.R.id.home)
            this.onBackPressed()

        return super.onOptionsItemSelected(item)
    }
}
