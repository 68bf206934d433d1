/*
 * Lets the user choose a country before sign-up, limited to countries the server marks as
 * supported. setUpViews starts fetchCountries while the country row is disabled. A successful
 * response stores the countries, enables the row and may preselect the SIM country. Tapping the
 * row opens a picker whose choice arrives in onCountrySelected. The button then hands the chosen
 * code to SignUp, while back and home return to LandingPage, both forwarding this activity's
 * extras.
 */
package com.cysavio.view.activities

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.ralmedex.co.ke.sendyy.R
import com.cysavio.classes.others.AnalyticsTracker
import com.cysavio.utilities.Utils
import de.hdodenhof.circleimageview.CircleImageView
import app.api.entities.ResultStatus
import app.network.callbacks.OrderViewModel
import app.country.picker.Country
import app.country.picker.CountryAction
import app.country.picker.CountryPicker
import javax.inject.Inject

class SelectCountry : AppCompatActivity(), View.OnClickListener, CountryAction {
    /**
     * Null until the user picks a country or the SIM country matches a supported one;
     * proceedToSignUp refuses to continue while it is null.
     */
    private var selectedCountryCode: String? = null
    private var firebaseAnalytics: FirebaseAnalytics? = null

    lateinit var api: OrderViewModel
    @Inject
    lateinit var analytics: AnalyticsTracker
    /**
     * Null before the first successful fetch, which makes buildCountryList return an empty list.
     */
    var countries: JsonArray? = null

    /**
     * Preselects the SIM country only when it appears among the supported countries. With no SIM
     * country or no match, nothing changes and the user must pick one.
     */
    private fun showCurrentCountry() {
        val countryPicker = CountryPicker.Builder().with(this).build()
        val currentLocale = countryPicker.getCountryFromSIM()
        if (currentLocale != null) {
            val countryList = buildCountryList(countryPicker)
            if (countryList.any { it.code == currentLocale.code }) {
                findViewById<CircleImageView>(R.id.ivFlag).apply {
                    setImageResource(currentLocale.flagResId)
                    visibility = View.VISIBLE
                }
                findViewById<TextView>(R.id.tvCountry).apply {
                    text = currentLocale.name
                }
                selectedCountryCode = currentLocale.code
            }
        }
    }

    private fun proceedToSignUp() {
        if (selectedCountryCode == null) {
            // The error text stays visible until openCountryPicker hides it.
            findViewById<TextView>(R.id.tvCountryError).visibility = View.VISIBLE
        } else {
            analytics.trackEvent("Country Selected" + selectedCountryCode)
            // The incoming intent's extras are forwarded to SignUp together with the chosen code.
            val intent = Intent(this, SignUp::class.java).apply {
                putExtra("country_code", selectedCountryCode)
                putExtras(this@SelectCountry.intent)
            }
            startActivity(intent)
        }
    }

    private fun setUpViews() {
        firebaseAnalytics = FirebaseAnalytics.getInstance(this)
        api = ViewModelProviders.of(this)[OrderViewModel::class.java]
        analytics.trackEvent("Select Country page")
        // The row stays disabled until a successful fetch with request_status true enables it in
        // fetchCountries.
        findViewById<LinearLayout>(R.id.llCountry).apply {
            setOnClickListener(this@SelectCountry)
            isEnabled = false
        }
        findViewById<Button>(R.id.btSelectCountry).setOnClickListener(this)
        fetchCountries()
    }

    private fun openCountryPicker() {
        findViewById<TextView>(R.id.tvCountryError).visibility = View.GONE
        val countryPicker = CountryPicker.Builder().with(this).listener(this).sortBy(1).build()
        // setCountries restricts the picker to the supported countries instead of its full list.
        countryPicker.setCountries(buildCountryList(countryPicker))
        countryPicker.showDialog(this)
    }

    /**
     * Showing the spinner disables the country row, but hiding it does not re-enable it. INVISIBLE
     * keeps the spinner's layout space.
     */
    private fun showLoading(show: Boolean) {
        if (show) {
            findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.llCountry).isEnabled = false
        } else {
            findViewById<ProgressBar>(R.id.progressBar).visibility = View.INVISIBLE
        }
    }

    /**
     * Keeps only entries whose supported flag is true and maps each country_code to the picker's
     * Country by ISO code. For [{country_code: KE, supported: true}, {country_code: UG, supported:
     * false}] the result holds only the KE entry.
     */
    private fun buildCountryList(countryPicker: CountryPicker): List<Country> {
        val countryList = mutableListOf<Country>()
        countries?.forEach {
            val countryObject = it.asJsonObject
            if (countryObject["supported"].asBoolean) {
                val countryCode = countryObject["country_code"].asString
                countryList.add(countryPicker.getCountryByISO(countryCode))
            }
        }
        return countryList
    }

    private fun fetchCountries() {
        showLoading(true)
        // Success with request_status false hides the spinner and leaves the row disabled without
        // a message. Statuses other than SUCCESS and ERROR are ignored.
        api.requestCountries().observe(this, Observer {
            when (it.status) {
                ResultStatus.SUCCESS -> {
                    showLoading(false)
                    val json = it.json as JsonObject?
                    if (json?.get("request_status")!!.asBoolean) {
                        findViewById<LinearLayout>(R.id.llCountry).isEnabled = true
                        // Countries are stored before showCurrentCountry runs, since it builds its
                        // list from them.
                        countries = json?.get("countries")!!.asJsonArray
                        showCurrentCountry()
                    }
                }

                ResultStatus.ERROR -> {
                    showLoading(false)
                    Utils.showMessage(applicationContext, R.string.text_generic_error)
                }

                else -> {
                }
            }
        })
    }

    /**
     * Called by the picker on a choice. It logs the choice, shows it in the flag and name views,
     * and stores its code for proceedToSignUp.
     */
    override fun onCountrySelected(country: Country) {
        firebaseAnalytics?.logEvent("signup_select_country", Bundle().apply {
            putString("location", country.name)
        })

        findViewById<CircleImageView>(R.id.ivFlag).apply {
            setImageResource(country.flagResId)
            visibility = View.VISIBLE
        }
        findViewById<TextView>(R.id.tvCountry).apply {
            text = country.name
        }
        selectedCountryCode = country.code
    }

    /**
     * After the default back handling, LandingPage is started explicitly with this activity's
     * extras, and this activity finishes.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        val intent = Intent(applicationContext, LandingPage::class.java).apply {
            putExtras(this@SelectCountry.intent)
        }
        startActivity(intent)
        finish()
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.btSelectCountry -> proceedToSignUp()

            R.id.llCountry -> openCountryPicker()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.select_country)
        Utils.component?.inject(this)
        Utils.setUpToolbar(this)
        setUpViews()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // The toolbar home button repeats the back behaviour, returning to LandingPage
                // with the same extras.
                val intent = Intent(applicationContext, LandingPage::class.java).apply {
                    putExtras(this@SelectCountry.intent)
                }
                startActivity(intent)
                finish()
            }
        }
        return super.onOptionsItemSelected(item)
    }
}
