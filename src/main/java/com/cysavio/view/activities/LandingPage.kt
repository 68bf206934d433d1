/*
 * Acts as the entry screen: it sends an already stored user straight to MainActivity, and
 * otherwise offers email sign-up, log-in and a Facebook sign-in flow. onCreate injects
 * dependencies, sets up the view model, analytics and progress dialog, and then lets routeUser
 * decide whether to leave at once. A background coroutine meanwhile copies any promo code from a
 * Firebase dynamic link into the launching intent. The Facebook path runs startFacebookLogin,
 * requestFacebookProfile and a user-exists check, then either phone verification followed by
 * checkUserStatus, or observeFacebookLogin directly. The mutable user field carries the Facebook
 * profile between these steps, so it must be set before any of them uses user!!.
 */
package com.cysavio.view.activities

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.lifecycle.lifecycleScope
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.accountkit.AccountKitLoginResult
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.facebook.login.widget.LoginButton
import com.google.firebase.dynamiclinks.ktx.dynamicLinks
import com.google.firebase.ktx.Firebase
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.ralmedex.co.ke.sendyy.R
import com.cysavio.classes.others.AnalyticsTracker
import com.cysavio.classes.others.FirebaseAnalyticsHelper
import com.cysavio.model.UserItem
import com.cysavio.utilities.ApiUtils
import com.cysavio.utilities.AppUpdateUtil
import com.cysavio.utilities.ErrorUtils
import com.cysavio.utilities.StorageUtils
import com.cysavio.utilities.Utils
import com.cysavio.view.fragments.VerifyPhoneNumberDialog
import com.uxcam.UXCam
import app.api.entities.ResultStatus
import app.api.RequestCodes
import app.ralmedex.di.AppComponent
import app.network.callbacks.OrderViewModel
import io.github.inflationx.viewpump.ViewPumpContextWrapper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await
import org.json.JSONException
import timber.log.Timber
import java.util.Currency
import java.util.Locale
import javax.inject.Inject
import kotlin.system.exitProcess

class LandingPage : AppCompatActivity(), View.OnClickListener {
    private var viewModel: OrderViewModel? = null
    /**
     * Filled by appComponent.inject in onCreate; it is a lateinit, so if Utils.getComponent
     * returns null, the first logEvent in initComponents throws.
     */
    @Inject
    lateinit var googleAnalyticsProvider: FirebaseAnalyticsHelper
    /**
     * Created in initComponents, which must run before routeUser, because routeUser tracks an
     * event with it when no user is stored.
     */
    lateinit var analytics: AnalyticsTracker
    lateinit var verifyPhoneNumberListener: VerifyPhoneNumberDialog.PhoneNumberListener

    /**
     * Holds the profile built from the Graph response; showPhoneVerification, checkUserStatus and
     * observeFacebookLogin all read it with !!.
     */
    private var user: UserItem? = null
    /**
     * Null until the first Facebook login attempt, so activity results arriving before then are
     * not forwarded anywhere.
     */
    private var callbackManager: CallbackManager? = null
    /**
     * Made non-cancelable in initComponents, so the user cannot dismiss it with back while a
     * request is running.
     */
    private var progressDialog: ProgressDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.landing_page)
        // Injection has to precede initComponents, which immediately logs through
        // googleAnalyticsProvider.
        val appComponent: AppComponent? = Utils.getComponent()
        appComponent?.inject(this)
        configureStatusBar()
        initComponents()
        routeUser()
        // The promo code is written into this activity's intent, which onClick and restartApp copy
        // onward; it only travels with the user if this finishes before they leave the screen.
        GlobalScope.launch(Dispatchers.IO) {
            try {
                sensePromoCode()
            } catch (e: Exception) {
                Timber.e(e)
            }
        }
    }

    override fun onClick(view: View) {
        // Runs on the main thread; both branches start another screen and close this one.
        lifecycleScope.launch {
            when (view.id) {
                R.id.bLogIn -> {
                    val intent = Intent(applicationContext, LogIn::class.java)
                    // Forwards every extra of the launching intent, including a promocode put
                    // there by sensePromoCode.
                    intent.putExtras(this@LandingPage.intent)
                    startActivity(intent)
                    finish()
                }
                R.id.llSignUp -> {
                    val intent = Intent(applicationContext, SelectCountry::class.java)
                    intent.putExtras(this@LandingPage.intent)
                    startActivity(intent)
                    googleAnalyticsProvider.logEvent("signup_email")
                    finish()
                }
            }
        }
    }

    /**
     * Closes the screen outright instead of using the default back handling.
     */
    override fun onBackPressed() { finish() }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results that are not RESULT_OK, or that carry no data, are dropped without any message.
        if (resultCode == Activity.RESULT_OK && data != null) {
            // An account-permission result with neither an error nor a cancellation goes straight
            // to checkUserStatus, which signs up the current user.
            if (requestCode == RequestCodes.accountPermission()) {
                val loginResult = data.getParcelableExtra<AccountKitLoginResult>("account_kit_log_in_result")
                if (loginResult?.error != null) {
                    Utils.showMessage(this, R.string.text_generic_error)
                } else if (loginResult?.wasCancelled()!!) {
                    Utils.showMessage(this, R.string.text_generic_error)
                } else {
                    showProgress(true)
                    checkUserStatus()
                }
            } else {
                // Every other request code goes to the Facebook SDK, which dispatches it to the
                // callback registered in startFacebookLogin.
                callbackManager?.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    private fun startFacebookLogin() {
        // A fresh manager is created on each attempt, replacing the one onActivityResult forwarded
        // to before.
        callbackManager = CallbackManager.Factory.create()
        LoginManager.getInstance().logInWithReadPermissions(this, listOf(
                "public_profile", "email"))
        val loginButton = findViewById<LoginButton>(R.id.loginButton)
        loginButton.registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
            override fun onSuccess(loginResult: LoginResult) {
                requestFacebookProfile(loginResult.accessToken)
            }

            // A cancelled Facebook login shows no message and leaves the screen as it was.
            override fun onCancel() {}

            override fun onError(error: FacebookException) {
                Utils.showMessageFromString(applicationContext, error.message!!)
            }
        })
    }

    private fun requestFacebookProfile(accessToken: AccessToken?) {
        var profileRequested = true
        // The lambda runs when the Graph response arrives; a null JSON object ends the flow with a
        // generic error.
        val request = GraphRequest.newMeRequest(accessToken) { jsonObject, response ->
            showProgress(true)
            if (jsonObject != null) {
                user = UserItem(jsonObject)
                // Observed with this activity as lifecycle owner. A true status leads to phone
                // verification and then sign-up; false goes directly to log-in.
                viewModel?.checkUserExists(user!!)?.observe(this@LandingPage, Observer {
                    when (it.getStatus()) {
                        ResultStatus.SUCCESS -> {
                            if (it.json!!.get("status")?.asBoolean!!) {
                                showPhoneVerification(user)
                            } else {
                                observeFacebookLogin()
                            }
                        }
                        ResultStatus.ERROR -> Utils.showMessageFromString(this@LandingPage, ErrorUtils.processError(it.throwable))
                        else -> Utils.showMessage(this@LandingPage, R.string.text_generic_error)
                    }
                })
            } else {
                profileRequested = false
                Utils.showMessage(this@LandingPage, R.string.text_generic_error)
            }
        }
        if (profileRequested) {
            val parameters = Bundle()
            // Restricts the profile to id, name, email and a 200-pixel-wide picture.
            parameters.putString("fields", "id,name,email,picture.width(200)")
            request.parameters = parameters
            request.executeAsync()
        }
    }

    /**
     * Logs the attempt to both analytics services before starting the login.
     */
    fun logInWithFacebook(view: View) {
        analytics.trackEvent("Facebook Log In")
        googleAnalyticsProvider.logEvent("signup_facebook")
        startFacebookLogin()
    }

    private fun observeFacebookLogin() {
        // ApiUtils.processLoginResponse decides success from the JSON. True restarts the whole
        // app; false hides progress and shows a log-in error; loading states fall into the empty
        // else.
        viewModel?.logInFacebook(user!!)?.observe(this, Observer {
            when (it.getStatus()) {
                ResultStatus.SUCCESS -> {
                    if (ApiUtils.processLoginResponse(this, it.json)) {
                        analytics.trackEvent("Facebook Log In")
                        restartApp()
                    } else {
                        showProgress(false)
                        Utils.showMessage(applicationContext, R.string.text_log_in_error)
                    }
                }
                ResultStatus.ERROR -> {
                    showProgress(false)
                    Utils.showMessage(applicationContext, R.string.text_generic_error)
                }
                else -> {}
            }
        })
    }

    private fun initComponents() {
        googleAnalyticsProvider.logEvent("app_open")
        UXCam.startWithKey("YOUR_UXCAM_APP_KEY")
        viewModel = ViewModelProviders.of(this).get(OrderViewModel::class.java)
        analytics = AnalyticsTracker(this)
        analytics.trackEvent("Open App")
        progressDialog = ProgressDialog(this)
        progressDialog?.setMessage(getString(R.string.text_please_wait))
        progressDialog?.setCancelable(false)
        // Both views share onClick, which tells them apart by id.
        findViewById<ConstraintLayout>(R.id.llSignUp).setOnClickListener(this)
        findViewById<Button>(R.id.bLogIn).setOnClickListener(this)
    }

    private fun configureStatusBar() {
        // statusBarColor only exists from Lollipop, so older devices keep the default status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val window = window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.statusBarColor = ContextCompat.getColor(this, R.color.colorWhite)
        }
    }

    private fun showPhoneVerification(facebookUser: UserItem?) {
        showProgress(false)
        // Prefills the dialog with the phone number from the Facebook profile, which may be null.
        VerifyPhoneNumberDialog.newInstance(facebookUser?.phoneNumber, true).show(supportFragmentManager, "verify_phone_number")
        verifyPhoneNumberListener = object : VerifyPhoneNumberDialog.PhoneNumberListener {
            override fun onPhoneNumber(phoneNumber: String?) {
                // Parsing with a null region only succeeds for numbers written with a leading
                // plus; for +254712345678 the region is KE and the currency is KES. A region that
                // Currency does not know makes getInstance throw.
                val phoneNumberUtil = PhoneNumberUtil.getInstance()
                val phoneNumberProto = phoneNumberUtil.parse(phoneNumber, null)
                val regionCode = phoneNumberUtil.getRegionCodeForNumber(phoneNumberProto)
                val currency = Currency.getInstance(Locale("", regionCode))
                val currencyCode = currency.currencyCode
                // When this is called from requestFacebookProfile, facebookUser is the same object
                // as user, so checkUserStatus sends these updated fields.
                facebookUser?.phoneNumber = phoneNumber
                facebookUser?.countryCode = regionCode
                facebookUser?.defaultCurrency = currencyCode
                checkUserStatus()
            }
        }
    }

    private fun checkUserStatus() {
        // A true status moves on to log-in. False shows the server's reason string. A missing key
        // or a wrong type is caught and shown as a generic error.
        viewModel?.signUpFacebookUser(user!!)?.observe(this, Observer {
            when (it.getStatus()) {
                ResultStatus.SUCCESS -> {
                    try {
                        if (it.json!!.get("status").asBoolean) {
                            analytics.trackEvent("Facebook Log In")
                            observeFacebookLogin()
                        } else {
                            showProgress(false)
                            Utils.showMessageFromString(applicationContext, it.json!!.get("reason").asString)
                        }
                    } catch (exception: Exception) {
                        Timber.e(exception)
                        showProgress(false)
                        Utils.showMessage(applicationContext, R.string.text_generic_error)
                    }
                }
                ResultStatus.ERROR -> {
                    showProgress(false)
                    Utils.showMessage(applicationContext, R.string.text_generic_error)
                }
                else -> {}
            }
        })
    }

    private fun routeUser() {
        // A stored user skips this screen entirely; only notification-related extras are copied to
        // MainActivity.
        if (StorageUtils.getUser() != null) {
            val intent = Intent(applicationContext, MainActivity::class.java)
            if (this.intent.extras != null) {
                val extras = this.intent.extras!!
                if (extras.containsKey("order_number")) {
                    // The fcm flag is set only together with order_number. Each value is
                    // stringified through a template, so a null value arrives as the text null.
                    intent.putExtra("fcm", true)
                    intent.putExtra("order_number", "${extras["order_number"]}")
                }
                if (extras.containsKey("parent_order_number")) {
                    intent.putExtra("parent_order_number", "${extras["parent_order_number"]}")
                }
                if (extras.containsKey("freight_status")) {
                    intent.putExtra("freight_status", "${extras["freight_status"]}")
                }
            }
            startActivity(intent)
            finish()
        } else {
            // Tracked only when the user stays on the landing page.
            analytics.trackEvent("Landing Page")
        }
    }

    // Relaunches MainActivity in a fresh task, clears the cache and ends the process
    private fun restartApp() {
        val mStartActivity = Intent(this, MainActivity::class.java)
        // Keeps the launching extras, such as a promo code, across the restart.
        mStartActivity.putExtras(intent)
        mStartActivity.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(mStartActivity)
        cacheDir.deleteRecursively()
        exitProcess(0)
    }

    override fun attachBaseContext(newBase: Context) {
        // Wrapping the base context lets ViewPump intercept view inflation for this activity.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase))
    }

    suspend fun sensePromoCode() {
        try {
            // await suspends until the Firebase task completes; without a dynamic link the result
            // is null and nothing is stored.
            val dynamicLinkData = Firebase.dynamicLinks
                    .getDynamicLink(intent)
                    .await()
            // For a link whose query contains promocode=ABC this yields ABC; an absent or empty
            // parameter is ignored.
            val applink = dynamicLinkData?.link?.getQueryParameter("promocode")
            Timber.d("promocode $applink")
            if (!applink.isNullOrEmpty()) {
                intent?.putExtra("promocode", applink)
                StorageUtils.setPromoLinkOpenedApp(applink)
                analytics.trackEvent("Got Promo Code From DeepLink")
            }
        } catch (e: Exception) {
            Timber.e(e)
        }
    }

    fun showProgress(show: Boolean) {
        try {
            // Skipped while the activity is finishing; any other failure, such as a window that is
            // no longer attached, is only logged.
            if (!isFinishing) {
                if (show) {
                    progressDialog?.show()
                } else {
                    // hide keeps the dialog instance, so a later show can reuse it.
                    progressDialog?.hide()
                }
            }
        } catch (e: Exception) {
            Timber.e(e)
        }

    }

    override fun onResume() {
        super.onResume()
        AppUpdateUtil.onResume(this)
    }
}
