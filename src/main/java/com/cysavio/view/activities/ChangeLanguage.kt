/*
 * Shows the user's preferred language and lets them switch between English and French, then
 * restarts the app so the new locale takes effect. onCreate binds the layout and injects
 * dependencies, then initViews loads the stored user and fills in a default language taken from
 * the device. It then ticks the radio button that matches that language. Tapping the language text
 * opens the selection card, and picking a different radio button calls changeLanguage.
 * changeLanguage logs an analytics event and sends the choice through the view model. On a
 * successful reply it applies the locale, saves the user and relaunches the app. The cached
 * userItem, viewModel and binding are shared across these steps.
 */
package com.cysavio.view.activities

import timber.log.Timber
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProviders
import app.api.entities.ResultStatus
import app.network.callbacks.OrderViewModel
import app.locale.manager.LocaleManager
import com.google.firebase.analytics.ktx.ParametersBuilder
import com.ralmedex.co.ke.sendyy.R
import com.ralmedex.co.ke.sendyy.binding.ActivityChangeLanguageBinding
import com.cysavio.classes.others.FirebaseAnalyticsHelper
import com.cysavio.model.UserItem
import com.cysavio.utilities.StorageUtils
import com.cysavio.utilities.Utils
import org.json.JSONException
import kotlin.system.exitProcess

class ChangeLanguage : AppCompatActivity(),
    View.OnClickListener {
    private var binding: ActivityChangeLanguageBinding? = null
    private var viewModel: OrderViewModel? = null
    /**
     * Read in changeLanguage; reading it before it is assigned throws
     * UninitializedPropertyAccessException.
     */
    lateinit var googleAnalyticsProvider: FirebaseAnalyticsHelper
    /**
     * Loaded in initViews, then changed and saved by initPreferredLanguage and changeLanguage;
     * every read uses ?. so a missing user turns those steps into no-ops.
     */
    private var userItem: UserItem? = null

    private fun restartApp() {
        // Relaunch the app in a fresh task, clear the cache and end this process
        val launchIntent = baseContext.packageManager.getLaunchIntentForPackage(baseContext.packageName)
        // NEW_TASK with CLEAR_TASK clears the existing task, so the launcher activity starts at
        // the root of a fresh task instead of over the old screens.
        launchIntent?.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(launchIntent)
        cacheDir.deleteRecursively()
        // Ending the process means nothing held in memory under the old locale carries into the
        // relaunched app.
        exitProcess(0)
    }

    private fun checkPreferredLanguageRadio() {
        // Matches the stored label against the localized string resources; any other label, or a
        // null user, leaves both radio buttons unchecked.
        when (userItem?.preferredLanguage) {
            getString(R.string.text_english) -> {
                val rb1 = findViewById<RadioButton>(R.id.rbEnglish)
                rb1.isChecked = true
            }
            getString(R.string.text_french) -> {
                val rb1 = findViewById<RadioButton>(R.id.rbFrench)
                rb1.isChecked = true
            }
        }
    }

    private fun initViews() {
        Utils.setUpToolbar(this)
        viewModel = ViewModelProviders.of(this).get(OrderViewModel::class.java)
        userItem = StorageUtils.getUser()
        // Runs after userItem is loaded and before binding.user is set, so the bound view shows
        // the defaulted label rather than an empty one.
        initPreferredLanguage()
        binding?.user = userItem
        findViewById<TextView>(R.id.tvCancelSelectLanguage).setOnClickListener(this)
        findViewById<TextView>(R.id.tvUserPreferredLanguage).setOnClickListener(this)
        checkPreferredLanguageRadio()
        val progrocessDrawable =
            findViewById<ProgressBar>(R.id.progressBar).indeterminateDrawable
        // Tints the spinner with the accent colour; SRC_ATOP keeps the drawable's shape and
        // replaces only its colour.
        progrocessDrawable.setColorFilter(
            BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                ContextCompat.getColor(this, R.color.colorAccent),
                BlendModeCompat.SRC_ATOP
            )
        )
    }

    private fun changeLanguage(preferredLanguage: String) {
        val params = ParametersBuilder()
        params.param("language_name", preferredLanguage)
        googleAnalyticsProvider.logEventWithParams("select_language", params)
        // Maps the display label to a language code, for example the French label becomes "fr".
        // Any other label gives null, which is still sent to the server but skips the locale
        // change below.
        val language = when (preferredLanguage) {
            getString(R.string.text_english) -> {
                "en"
            }
            getString(R.string.text_french) -> {
                "fr"
            }
            else -> {
                null
            }
        }
        // The returned LiveData is observed with this activity as lifecycle owner, so updates stop
        // once the activity is destroyed. Each call attaches a new observer.
        viewModel?.saveUserPreferences(
            language,
            userItem?.userId,
            userItem?.copId,
            userItem?.copUserType
        )
            ?.observe(
                this
            ) { apiResult ->
                when (apiResult.status) {
                    ResultStatus.LOADING -> setProgressVisible(true)
                    ResultStatus.SUCCESS -> {
                        setProgressVisible(false)
                        try {
                            // A missing or non-boolean-true "status" counts as false. In that case
                            // the progress bar is hidden and nothing else changes.
                            val status = apiResult.json?.get("status")?.asBoolean ?: false
                            if (status) {
                                language?.let {
                                    // An empty string is passed when the user has no country code.
                                    LocaleManager.getInstance().setLocale(this, it, userItem?.countryCode ?: "")
                                }
                                userItem?.preferredLanguage = preferredLanguage
                                StorageUtils.saveUser(userItem)
                                binding?.invalidateAll()
                                findViewById<CardView>(R.id.cvSelectLanguage).visibility = View.GONE
                                findViewById<TextView>(R.id.tvUserPreferredLanguage).visibility = View.VISIBLE
                                // Runs last, after the user is saved, so the relaunched app reads
                                // the new preference from storage.
                                restartApp()
                            }
                        } catch (e: JSONException) {
                            Timber.e(e)
                        }
                    }
                    ResultStatus.ERROR -> {
                        setProgressVisible(false)
                        Utils.showMessage(applicationContext, R.string.text_generic_error)
                    }
                    else -> {
                        setProgressVisible(false)
                    }
                }
            }
    }

    private fun setProgressVisible(visible: Boolean) {
        // INVISIBLE rather than GONE keeps the bar's space in the layout, so nothing shifts when
        // it toggles.
        if (visible) findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE else findViewById<ProgressBar>(R.id.progressBar).visibility = View.INVISIBLE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_language)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_change_language)
        val component = Utils.getComponent()
        // Injection happens before initViews and before any click can reach changeLanguage.
        component?.inject(this)
        initViews()
    }

    private fun initPreferredLanguage() {
        if (userItem?.preferredLanguage == null) {
            // Uses only the first two characters, so "fr-CA" becomes "fr". Any code other than en
            // or fr falls back to English.
            when (Utils.getLanguage().take(2)) {
                "en" -> {
                    userItem?.preferredLanguage = getString(R.string.text_english)
                }
                "fr" -> {
                    userItem?.preferredLanguage = getString(R.string.text_french)
                }
                else -> {
                    userItem?.preferredLanguage = getString(R.string.text_english)
                }
            }
            // Saves only when a default was just filled in; an existing preference is never
            // rewritten here.
            StorageUtils.saveUser(userItem)
        }
    }

    override fun onClick(v: View?) {
        val id = v?.id
        if (id != null) {
            when (id) {
                R.id.tvUserPreferredLanguage -> {
                    // Swaps the summary text for the selection card; the cancel branch below swaps
                    // them back.
                    findViewById<TextView>(R.id.tvUserPreferredLanguage).visibility = View.GONE
                    findViewById<CardView>(R.id.cvSelectLanguage).visibility = View.VISIBLE
                }
                R.id.tvCancelSelectLanguage -> {
                    findViewById<CardView>(R.id.cvSelectLanguage).visibility = View.GONE
                    findViewById<TextView>(R.id.tvUserPreferredLanguage).visibility = View.VISIBLE
                }
            }
        }
    }

    fun onRadioButtonClicked(view: View) {
        if (view is RadioButton) {
            val checked = view.isChecked
            when (view.getId()) {
                // Acts only on a newly checked button whose label differs from the stored one.
                // Re-tapping the current language sends no request and does not restart the app.
                R.id.rbEnglish -> if (checked) {
                    if (userItem?.preferredLanguage != getString(R.string.text_english)) {
                        changeLanguage(getString(R.string.text_english))
                    }
                }
                R.id.rbFrench -> if (checked) {
                    if (userItem?.preferredLanguage != getString(R.string.text_french)) {
                        changeLanguage(getString(R.string.text_french))
                    }
                }
            }
        }
    }
}
