/*
 * Lets the user type a promo code and redeem it through OrderViewModel, either by tapping the done
 * menu item or automatically when the activity is started with a "promocode" extra.
 * redeemPromoCode trims the input and logs it to analytics. For codes over three characters it
 * disables the field, shows the progress bar and observes the result returned by processPromoCode.
 * A SUCCESS result whose JSON status is true opens PromoCode and closes this screen; ERRORMESSAGE
 * shows the server's message and reason; ERROR shows a generic message unless errorShown says
 * server text was already given.
 */
package com.cysavio.view.activities

import timber.log.Timber
import android.content.Context
import android.content.Intent
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.lifecycle.lifecycleScope
import app.api.entities.ResultStatus
import app.network.callbacks.OrderViewModel
import com.google.firebase.analytics.ktx.ParametersBuilder
import com.ralmedex.co.ke.sendyy.R
import com.cysavio.classes.others.AnalyticsTracker
import com.cysavio.classes.others.FirebaseAnalyticsHelper
import com.cysavio.utilities.StorageUtils
import com.cysavio.utilities.Utils
import com.cysavio.utilities.getAfterCheck
import io.github.inflationx.viewpump.ViewPumpContextWrapper
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONException

class AddPromoCode : AppCompatActivity() {

    /**
     * Set once an ERRORMESSAGE result with JSON has shown server text and never reset in this
     * class, so later ERROR results on this screen skip the generic error message.
     */
    var errorShown = false

    /**
     * Not assigned in this class; onCreate calls Utils.component?.inject(this) before initPage
     * reads it, and reading a lateinit field that is still unset throws
     * UninitializedPropertyAccessException.
     */
    lateinit var analytics: AnalyticsTracker

    lateinit var googleAnalyticsProvider: FirebaseAnalyticsHelper

    /**
     * Null until initPage creates it, and while null the ?.let in redeemPromoCode skips the
     * request entirely.
     */
    private var promoCodeViewModel: OrderViewModel? = null

    override fun attachBaseContext(newBase: Context) {
        // Wrapping the base context lets ViewPump intercept view inflation for this activity.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // ADJUST_PAN pans the window to keep the focused promo field visible instead of resizing
        // the layout when the keyboard opens.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)

        setContentView(R.layout.add_promo_code)
        // Injection must come before initPage, which immediately calls analytics.trackEvent.
        Utils.component?.inject(this)
        Utils.setUpToolbar(this)
        initPage()

    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_done, menu)

        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Done redeems the typed code, the toolbar home arrow hides the keyboard and closes the
        // screen, and every item still falls through to super.
        when (item.itemId) {
            R.id.mDone -> {
                redeemPromoCode()
            }
            android.R.id.home -> {
                Utils.hideKeyboard(this@AddPromoCode)
                finish()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    private fun initPage() {
        Utils.showKeyboard(this@AddPromoCode)
        // ViewModelProviders.of scopes the model to this activity, so the same instance is
        // returned after a configuration change.
        promoCodeViewModel = ViewModelProviders.of(this@AddPromoCode).get(OrderViewModel::class.java)
        analytics.trackEvent("Open Promotions Page")
        //Provide Progress Color
        findViewById<ProgressBar>(R.id.progressBar).indeterminateDrawable
            .setColorFilter(ContextCompat.getColor(applicationContext, R.color.colorAccent), PorterDuff.Mode.SRC_IN)

        // Check if there is a Bundle try to deep link to Promo code
        checkDeepLinkPromoCode()

    }

    private fun setLoading(isLoading: Boolean){
        if(isLoading) {
            findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
            findViewById<EditText>(R.id.etPromoCode).isEnabled = false
        }else{

                findViewById<ProgressBar>(R.id.progressBar).visibility = View.INVISIBLE
                findViewById<EditText>(R.id.etPromoCode).isEnabled = true

        }
    }

    private fun redeemPromoCode() {
        val promoCode = findViewById<EditText>(R.id.etPromoCode).text.toString()
        //Remove Leading and Trailing Whitespace from input if any
        val trimmedPromoString = promoCode.trim { it <= ' ' }

        //Send  Analytics
        val params = ParametersBuilder()
        // The trimmed code is logged even when it is too short to be redeemed.
        params.param("promo_code",trimmedPromoString)
        googleAnalyticsProvider.logEventWithParams("enter_promo_code",params)

        //Only redeem Promo Codes longer than 3 characters
        if (trimmedPromoString.length > 3) {

            // Set Loading to True
            setLoading(true)

            promoCodeViewModel?.let {
                // A new observer is attached on every redeem, and any result (not the loading
                // signal) hides the progress bar first.
                it.processPromoCode(trimmedPromoString)?.observe(this@AddPromoCode, Observer {

                    if (it.status != ResultStatus.LOADING) setLoading(false)

                    when (it.status) {

                        ResultStatus.SUCCESS -> {
                            try {

                                // Reads the boolean "status" field of the JSON body; only true
                                // takes the success path.
                                val promoStatus = it.json?.get("status")?.asBoolean
                                if (promoStatus!!){
                                    analytics.trackEvent("Redeem Promo Code")
                                    googleAnalyticsProvider.logEvent("redeem_promo_code")
                                    Utils.showMessage(applicationContext,R.string.text_promo_code_success)
                                    //Forward user to the Manage Promotion Page
                                    val intent = Intent(this@AddPromoCode.applicationContext, PromoCode::class.java)
                                    startActivity(intent)
                                    // finish runs after startActivity so the PromoCode screen
                                    // replaces this one instead of stacking above it.
                                    finish()
                                }else{
                                    Utils.showMessage(applicationContext,R.string.text_invalid_promo_code)
                                }
                            } catch (e: JSONException) {
                                Timber.e(e)
                            }


                        }

                        ResultStatus.ERRORMESSAGE -> {
                            Utils.hideKeyboard(this@AddPromoCode)
                            if (it.json != null) {
                                getAfterCheck(it.json!!,"message")?.asString?.let {message ->
                                    Utils.showMessageFromString(this,message )
                                }

                                getAfterCheck(it.json!!,"reason")?.asString?.let {message ->
                                    Utils.showMessageFromString(this,message )
                                }
                                // Only set when JSON was present, so an ERRORMESSAGE without a
                                // body still lets a later ERROR show the generic text.
                                errorShown = true
                            }
                            val b = intent.extras
                            // When the code came from a deep link, a rejected code closes the
                            // screen instead of leaving the user on the form.
                            if (b != null && b.containsKey("promocode")) {
                                finish()
                            }
                        }

                        ResultStatus.ERROR -> {
                            if (!errorShown) {
                                Utils.showMessage(applicationContext,R.string.text_generic_error)
                            }
                        }

                        else -> {}
                    }
                })
            }
        }
    }

    /// Deep linking Starts here
    private fun checkDeepLinkPromoCode() {
        //Check If there is a PromoCode from DeepLink
          lifecycleScope.launch {
            try {

                val bundle = intent.extras
                if (bundle != null && bundle.containsKey("promocode")) {
                    // The 300 ms delay suspends inside lifecycleScope without blocking the UI
                    // thread and is cancelled if the activity is destroyed first; the field is
                    // filled before redeemPromoCode because that method reads the code from the
                    // EditText.
                    delay(300)
                    // Setting the deep link promo code to edittext
                    findViewById<EditText>(R.id.etPromoCode).setText(bundle.getString("promocode"))
                    // Delete the stored promo link so it does not persist
                    StorageUtils.deletePromoLink()
                    // Redeem PromoCode
                    redeemPromoCode()
                    // Send PromoRedenLink to analytics
                    analytics.trackEvent("Activated Promo Code From DeepLink")
                }
            } catch (ex: Exception) {
                // Any exception in the deep-link flow is only logged, and the screen stays open
                // with whatever the field holds.
                Timber.e(ex)
            }
        }
    }
}
