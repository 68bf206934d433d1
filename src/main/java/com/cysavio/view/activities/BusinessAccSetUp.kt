/*
 * Runs the business account set-up screen: it loads industries and growth-business categories
 * through OrderViewModel, lets the user pick a vehicle type, industry, category, tax filing answer
 * and social handles, then posts them as one JSON request. onCreate calls setUpViews, which wires
 * the tax spinner and vehicle tiles, creates the view model, then starts the industry and category
 * requests. The view model must exist before those requests, since each goes through viewModel?.
 * and would quietly do nothing without it. Selections live in the activity's fields;
 * submitBusinessInformation validates them and hands off to updateBusinessInfo, whose success path
 * updates the stored user and leaves through finishSetup.
 */
package com.cysavio.view.activities

import timber.log.Timber
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.PorterDuff
import android.os.Bundle
import android.text.TextUtils
import android.transition.TransitionManager
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatSpinner
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.ajithvgiri.searchdialog.OnSearchItemSelected
import com.ajithvgiri.searchdialog.SearchListItem
import com.ajithvgiri.searchdialog.SearchableDialog
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.ParametersBuilder
import com.google.firebase.analytics.ktx.logEvent
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.ralmedex.co.ke.sendyy.R
import io.github.inflationx.viewpump.ViewPumpContextWrapper
import com.cysavio.classes.others.FirebaseAnalyticsHelper
import com.cysavio.model.BizCategory
import com.cysavio.model.BusinessIndustry
import com.cysavio.model.BusinessIndustryModel
import com.cysavio.model.SupportedCountries
import com.cysavio.model.toSearchListItem
import com.cysavio.utilities.ErrorUtils
import com.cysavio.utilities.StorageUtils
import com.cysavio.utilities.Utils
import com.cysavio.utilities.getAfterCheck
import com.cysavio.utilities.gone
import com.cysavio.utilities.show
import com.cysavio.utilities.toast
import app.adapters.BizCategoryAdapter
import app.api.entities.ResultStatus
import app.network.callbacks.OrderViewModel
import app.ralmedex.di.AppComponent

/**
 * Implements View.OnClickListener so the vehicle tiles, the industry field and its toggle share
 * one onClick, which tells them apart by comparing the clicked view with findViewById results.
 */
class BusinessAccSetUp : AppCompatActivity(), View.OnClickListener {
    private var viewModel: OrderViewModel? = null
    private var industrySearchDialog: SearchableDialog? = null
    /**
     * Set only from the search dialog's selection. submitBusinessInformation refuses to continue
     * while it is null, and its industryId goes into both the request and the stored user.
     */
    private var selectedIndustry: BusinessIndustryModel? = null
    /**
     * Holds the spinner's current entry, which may be the "Select" placeholder added first in
     * fetchCategories. It is null until the spinner reports a selection, and both submit paths
     * treat null as no category chosen.
     */
    private var bizCategory: BizCategory? = null
    private var analytics: FirebaseAnalytics? = null
    /**
     * Appended to on each successful industries response and read by setUpIndustrySearch; nothing
     * in this class clears it.
     */
    private val industries: MutableList<BusinessIndustry> = mutableListOf()
    /**
     * -1 means no vehicle tile has been chosen yet. selectVehicleType sets 1, 2 or 3, and that
     * value is sent as primary_business_unit.
     */
    private var selectedVehicleType = -1
    /**
     * Copied from the stored user's countryCode in loadUserInfo and matched against
     * SupportedCountries names to pick a tax number pattern. It stays empty when no user is
     * stored, so no pattern check runs.
     */
    private var countryCode = ""

   /**
    * Read in updateBusinessInfo; if it is still uninitialised there, Kotlin throws
    * UninitializedPropertyAccessException.
    */
   lateinit var googleAnalyticsProvider: FirebaseAnalyticsHelper


    /**
     * Wraps the base context with ViewPump so its inflation interceptors apply to this activity's
     * views.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Pan mode shifts the window instead of resizing it when the keyboard opens over the text
        // fields.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        setContentView(R.layout.activity_business_acc_set_up)
        val appComponent: AppComponent? = Utils.component
        appComponent?.inject(this)
        Utils.setUpToolbar(this)
        setUpViews()
    }

    /**
     * The toolbar's up arrow routes to onBackPressed, which here only shows a prompt, so the up
     * arrow does not leave the screen either.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Shows the progress bar and disables the submit button until the response arrives. On
     * success, each object in the "industries" array becomes a BusinessIndustry and the search
     * dialog is rebuilt. On error, the bar is hidden and a message from the throwable, or a fixed
     * string when there is none, is toasted.
     */
    private fun fetchIndustries() {
        setLoading(true)
        viewModel?.getIndustries()?.observe(this, Observer {
            when (it.status) {
              ResultStatus.SUCCESS -> {
                    setLoading(false)
                    val items = it.json?.getAfterCheck("industries")?.asJsonArray
                    items?.forEach { e: JsonElement? ->
                        e?.asJsonObject?.let { obj ->
                            industries.add(BusinessIndustry(obj))
                        }
                    }
                    // The dialog is built only here, so showIndustrySearch does nothing before the
                    // first successful response.
                    setUpIndustrySearch()
                }
               ResultStatus.ERROR -> {
                    setLoading(false)
                    val throwable = it.throwable
                    val error = (if (throwable != null) ErrorUtils.processError(throwable)
                    else getString(R.string.unable_to_fetch_industries_error))
                    toast(this,error)
                }
                else -> {
                }
            }
        })
    }

    /**
     * Builds the category spinner from the "categories" array. Index 0 is always the placeholder,
     * so spinner position n maps to categoryList[n]; for example, the second server category sits
     * at position 2. Errors are only logged, which leaves the spinner without an adapter. This
     * request does not touch setLoading.
     */
    private fun fetchCategories() {
        viewModel?.getGrowthBusinesses()?.observe(this, Observer {
            when (it.status) {
                ResultStatus.SUCCESS -> {
                    val categoryList: ArrayList<BizCategory> = ArrayList()
                    val elements = it.json?.getAfterCheck("categories")?.asJsonArray
                    Timber.d("elements: $elements")
                    // Placeholder entry shown before a category is chosen
                    categoryList.add(BizCategory(this, "", "Select", 123456))
                    elements?.forEach { e: JsonElement? ->
                        e?.asJsonObject?.let { obj ->
                            val name = obj.get("name")?.asString
                            val id = obj.getAfterCheck("id")?.asInt
                            // A missing or JSON-null description becomes an empty string, while
                            // name and id are passed through as read.
                            val description = if ((obj.get("description") != null) && !obj.get("description").isJsonNull) obj.get("description")?.asString else ""

                            categoryList.add(BizCategory(this, description, name, id))
                        }
                    }
                    val adapter = BizCategoryAdapter(this, R.layout.layout_biz_spinner_item, categoryList)
                    findViewById<AppCompatSpinner>(R.id.spBizCategory).adapter = adapter
                    // Tapping the icon opens the spinner's dropdown, as if the spinner itself were
                    // tapped.
                    findViewById<ImageView>(R.id.business_category_icon).setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            findViewById<AppCompatSpinner>(R.id.spBizCategory).performClick()
                        }
                    })
                    findViewById<AppCompatSpinner>(R.id.spBizCategory).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                        override fun onItemSelected(adapter: AdapterView<*>?, v: View?, position: Int, id: Long) {
                            try {
                                // Reads selectedItemPosition rather than the callback's position
                                // argument. An index past the end of the list is caught below and
                                // only logged.
                                bizCategory = categoryList[findViewById<AppCompatSpinner>(R.id.spBizCategory).selectedItemPosition]
                                Timber.d("selected: $bizCategory")
                                // Any category whose name contains "Social" in any case reveals
                                // the social media fields with an animated layout change. Every
                                // other choice, including the placeholder, hides them.
                                if (bizCategory!=null && bizCategory?.name!=null && bizCategory?.name!!.contains("Social", ignoreCase = true))
                                {
                                    TransitionManager.beginDelayedTransition(findViewById(R.id.two))

                                    findViewById<LinearLayout>(R.id.llSocialMediaContainer).show()
                                }
                                else findViewById<LinearLayout>(R.id.llSocialMediaContainer).gone()
                                analytics?.logEvent("select_business_category") {
                                    bizCategory?.name?.let { name -> param("business_category", name) }
                                }


                            } catch (e: IndexOutOfBoundsException) {
                                Timber.e(e)
                            }
                        }

                        override fun onNothingSelected(adapter: AdapterView<*>?) {
                            toast(this@BusinessAccSetUp,getString(R.string.select_biz_category))
                        }
                    }

                }
               ResultStatus.ERROR -> {
                    Timber.e(it.throwable)
                }
                else -> {
                }
            }
        })
    }



    /**
     * For a category name containing "social", starts MainActivity with this activity's own extras
     * plus SIGNED_UP_TO_SOCIALCLUB set to true, then finishes. For any other category, or none, it
     * only finishes.
     */
    @SuppressLint("DefaultLocale")
    private fun finishSetup() {
        val isSocial = bizCategory?.name?.contains("social", ignoreCase = true) ?: false
        if (isSocial) {
            startActivity(Intent(this, MainActivity::class.java).apply {
                putExtras(intent)
                putExtra("SIGNED_UP_TO_SOCIALCLUB", isSocial)
            })
            finish()
        } else finish()
    }

    /**
     * Order matters here: the view model is created before loadUserInfo and fetchCategories, which
     * both request data through it.
     */
    private fun setUpViews() {
        analytics = FirebaseAnalytics.getInstance(this)
        // Tints the progress bar's spinning drawable with the accent colour.
        findViewById<ProgressBar>(R.id.progressBar).indeterminateDrawable.setColorFilter(
                ContextCompat.getColor(applicationContext, R.color.colorAccent), PorterDuff.Mode.SRC_IN)
        setUpVatSpinner()
        setClickListeners()
        viewModel = ViewModelProviders.of(this).get(OrderViewModel::class.java)
        loadUserInfo()
        fetchCategories()
    }

    /**
     * Industries with a null name are left out of the dialog. Choosing an item records its id and
     * title as selectedIndustry, shows the title in the industry field, logs an analytics event
     * and closes the dialog. The click listeners for the field and its toggle are attached only
     * here, so tapping them does nothing until industries load.
     */
    private fun setUpIndustrySearch() {
        val searchList: ArrayList<SearchListItem> = ArrayList()
        industries.forEach {
            if (it.name != null) {
                searchList.add(it.toSearchListItem())
            }
        }
        industrySearchDialog = SearchableDialog(this, searchList, getString(R.string.select_industry_text))
        industrySearchDialog?.setOnItemSelected(object : OnSearchItemSelected {
            override fun onClick(position: Int, item: SearchListItem) {
                selectedIndustry = BusinessIndustryModel(item.id, item.title)
                findViewById<EditText>(R.id.businessIndustry).setText(item.title)
                analytics?.logEvent("select_industry") {
                    param("industry",item.title )
                }
                industrySearchDialog?.dismiss()
            }
        })
        findViewById<EditText>(R.id.businessIndustry).setOnClickListener(this)
        findViewById<ImageView>(R.id.businessIndustryToggle).setOnClickListener(this)

    }

    /**
     * The icon beside the spinner opens its dropdown. Position 0 is ignored, so the first entry of
     * the yes_no array neither shows nor hides the tax field and logs nothing. Any other entry is
     * lowercased and compared with R.string.yes to show or hide llKraContainer.
     */
    private fun setUpVatSpinner() {
        findViewById<ImageView>(R.id.vat_ke_toggle).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                findViewById<Spinner>(R.id.spVatReturns).performClick()
            }
        })
        val adapter = ArrayAdapter<String>(this, R.layout.layout_cross_county_spinner_item, resources.getStringArray(R.array.yes_no))
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        findViewById<Spinner>(R.id.spVatReturns).adapter = adapter
        findViewById<Spinner>(R.id.spVatReturns).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            @SuppressLint("NewApi")
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                if (position == 0) {
                    return
                }
                TransitionManager.beginDelayedTransition(findViewById(R.id.two))
                val value =  findViewById<Spinner>(R.id.spVatReturns).selectedItem.toString().toLowerCase()
                analytics?.logEvent("select_vat_returns") {
                    param("file_vat", value)
                }
                if (value == getString(R.string.yes)) {
                    findViewById<LinearLayout>(R.id.llKraContainer).show()
                } else {
                    findViewById<LinearLayout>(R.id.llKraContainer).gone()
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {

            }
        }
    }

    /**
     * Exceptions from showing the dialog are logged rather than rethrown. When the dialog has not
     * been built yet, the call is skipped.
     */
    private fun showIndustrySearch() {
        try {
            industrySearchDialog?.show()
        } catch (e: Exception) {
            Timber.e(e)
        }

    }

    /**
     * Keeps the submit button disabled while a request runs, so it cannot be sent a second time
     * through that button.
     */
    private fun setLoading(enabled:Boolean){

        if(enabled) {
            findViewById<ProgressBar>(R.id.progressBar).show()
            findViewById<Button>(R.id.btBusinessDetails).isEnabled = false
        }
        else {
            findViewById<ProgressBar>(R.id.progressBar).gone()
            findViewById<Button>(R.id.btBusinessDetails).isEnabled = true
        }
    }

    /**
     * Starts from the stored business account's id, name, contact person, email and phone. The tax
     * pin (when typed) and primary_business_unit are added only while the stored user has no
     * primary business unit, which matches the checks in submitBusinessInformation.
     */
    private fun updateBusinessInfo() {
        val request = JsonObject()
        request.addProperty("cop_id", StorageUtils.getBusinessAccount()?.copId)
        request.addProperty("cop_name", StorageUtils.getBusinessAccount()?.copName)
        request.addProperty("cop_contact_person", StorageUtils.getBusinessAccount()?.copContactPerson)
        request.addProperty("cop_email", StorageUtils.getBusinessAccount()?.copBusinessEmail)
        request.addProperty("cop_phone", StorageUtils.getBusinessAccount()?.copBusinessPhone)
        if (StorageUtils.getUser()?.primaryBusinessUnit == null || StorageUtils.getUser()?.primaryBusinessUnit == 0) {
            if (!TextUtils.isEmpty(findViewById<EditText>(R.id.etKra).text)) {
                request.addProperty("tax_authority_pin", findViewById<EditText>(R.id.etKra).text.trim().toString())
            }
            request.addProperty("primary_business_unit", selectedVehicleType)
        }

        // The tax pin field is logged to analytics on every call, even when it is empty or was not
        // added to the request.
        googleAnalyticsProvider.logEventWithParams("add_business_vat_details", ParametersBuilder().apply {
            param("tax_authority_pin", findViewById<EditText>(R.id.etKra).text.trim().toString())
        })
        Timber.d("getUser()?.industryId: ${StorageUtils.getUser()?.industryId}")
        Timber.d("industrySelected?.industryId: ${selectedIndustry?.industryId}")
        // The category id is added before the placeholder check, but the method returns before
        // sending anything when the placeholder is selected.
        if (bizCategory!=null) {

            request.addProperty("growth_business_category_id", bizCategory?.id)
            if (bizCategory?.name.equals("Select", ignoreCase = true)) {
                toast(this, getString(R.string.select_business_category_prompt))
                return
            }
            request.addProperty("industry_id", selectedIndustry?.industryId)
            // Social categories add social_media_business set to true, plus whichever of the
            // Instagram and Facebook fields is non-empty; each handle that is added is also
            // logged.
            if (bizCategory != null && bizCategory?.name != null && bizCategory?.name!!.contains("social", ignoreCase = true)) {
                val isSocialHandle = bizCategory?.name?.contains("social", ignoreCase = true) ?: false
                request.addProperty("social_media_business", isSocialHandle)
                request.addProperty("industry_id", selectedIndustry?.industryId)
                if (!TextUtils.isEmpty(findViewById<EditText>(R.id.etBusinessInstagram).text)) {
                    request.addProperty("instagram_handle", findViewById<EditText>(R.id.etBusinessInstagram).text.toString())
                    googleAnalyticsProvider.logEventWithParams("add_ig_handle", ParametersBuilder().apply {
                        param("instagram_handle", findViewById<EditText>(R.id.etBusinessInstagram).text.toString())
                    })
                }
                if (!TextUtils.isEmpty(findViewById<EditText>(R.id.etBusinessFb).text)) {
                    request.addProperty("facebook_link", findViewById<EditText>(R.id.etBusinessFb).text.toString())
                    googleAnalyticsProvider.logEventWithParams("add_fb_handle", ParametersBuilder().apply {
                        param("facebook_link", findViewById<EditText>(R.id.etBusinessFb).text.toString())
                    })
                }
            }

            setLoading(true)
            Timber.d("social request: $request")
            // Success with a true "status" saves local user data, toasts the server message and
            // calls finishSetup. Success with a false or missing status only toasts the message,
            // if one is present, and stays on the screen. Errors toast a processed message or a
            // fixed string.
            viewModel?.submitBusinessInfo(request)?.observe(this, Observer {
                when (it.status) {
                   ResultStatus.SUCCESS -> {
                        setLoading(false)

                        if (it.json != null && it.json?.getAfterCheck("status") != null && it.json?.getAfterCheck("status")!!.asBoolean) {
                            saveLocalBusinessInfo(result = it.json!!)
                            val message = it.json?.getAfterCheck("message")!!.asString
                            toast(this, message)
                            finishSetup()
                        } else {
                            val message = it.json?.getAfterCheck("message")
                            if (message != null) {
                                message.asString?.let { toast( this,it) }
                            }

                        }

                    }
                   ResultStatus.ERROR -> {
                        setLoading(false)
                        val throwable = it.throwable
                        val error = (if (throwable != null) ErrorUtils.processError(throwable)
                        else getString(R.string.update_cop_error))
                        toast( this,error)
                    }
                    else -> {
                    }
                }
            })
        }else toast(this,getString(R.string.select_business_category_prompt))
    }

    /**
     * Overridden to only show a prompt, so the system back button does not close the screen; the
     * activity is left only through finishSetup.
     */
    override fun onBackPressed() {
        toast(this,getString(R.string.finish_acc_setup_prompt))
    }

    /**
     * Resets all three tiles to the plain background, then highlights the one matching type and
     * stores its code: bike 1, van 2, freight 3. An unknown string leaves every tile plain and
     * selectedVehicleType unchanged, though the analytics event is still logged.
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    private fun selectVehicleType(type: String) {

        //Background first
        findViewById<LinearLayout>(R.id.llBusinessFreight).background = resources.getDrawable(R.drawable.bg_account_type)
        findViewById<LinearLayout>(R.id.llBusinessBikes).background = resources.getDrawable(R.drawable.bg_account_type)
        findViewById<LinearLayout>(R.id.llBusinessVans).background = resources.getDrawable(R.drawable.bg_account_type)

        analytics?.logEvent("select_delivery_options") {
            param("vehicle_type", type)
        }
        when (type) {
            "van" -> {
                selectedVehicleType = 2
                findViewById<LinearLayout>(R.id.llBusinessVans).background = resources.getDrawable(R.drawable.bg_account_type_selected)
            }
            "bike" -> {
                selectedVehicleType = 1
                findViewById<LinearLayout>(R.id.llBusinessBikes).background = resources.getDrawable(R.drawable.bg_account_type_selected)
            }
            "freight" -> {
                selectedVehicleType = 3
                findViewById<LinearLayout>(R.id.llBusinessFreight).background = resources.getDrawable(R.drawable.bg_account_type_selected)
            }
        }
    }

    /**
     * For a user with no primary business unit, stores 1 as that unit and the chosen industry id,
     * or 0 when none is chosen; then, if industryId is still null, stores 1. Each step reloads the
     * user from StorageUtils, edits it through a nullable receiver and saves it back. The result
     * argument is only logged.
     */
    private fun saveLocalBusinessInfo(result: JsonObject) {
        Timber.d("updatelocalBusinessInfo: $result")
        if (StorageUtils.getUser()?.primaryBusinessUnit == null || StorageUtils.getUser()?.primaryBusinessUnit == 0) {
            StorageUtils.saveUser(StorageUtils.getUser().apply {
                this?.primaryBusinessUnit = 1
                this?.industryId = selectedIndustry?.industryId ?: 0
            })

        }
        if (StorageUtils.getUser()?.industryId == null) {
            StorageUtils.saveUser(StorageUtils.getUser().apply {
                this?.industryId = 1
            })

        }
    }

    private fun setClickListeners() {
        findViewById<LinearLayout>(R.id.llBusinessVans).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.llBusinessBikes).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.llBusinessFreight).setOnClickListener(this)
    }

    /**
     * Does nothing when no user is stored, so neither the industries request nor the country
     * set-up runs. The tax question is shown only while primaryBusinessUnit is null or 0. The
     * label text is switched for KE and UG; other countries keep the layout's own label.
     */
    private fun loadUserInfo() {
        StorageUtils.getUser()?.let {
            if (it.primaryBusinessUnit == null || it.primaryBusinessUnit == 0) findViewById<LinearLayout>(R.id.llVatContainer).show()
            else findViewById<LinearLayout>(R.id.llVatContainer).gone()
            fetchIndustries()
            countryCode = it.countryCode.toString()
            when (it.countryCode) {
                SupportedCountries.KE.name -> {
                    findViewById<TextView>(R.id.labelTax).text = getString(R.string.enter_kra_pin_prompt)
                }
                SupportedCountries.UG.name-> findViewById<TextView>(R.id.labelTax).text = getString(R.string.enter_ura_tin_prompt)
            }

        }
    }

    /**
     * Views are matched by equality against fresh findViewById lookups. Only views given this
     * listener in setClickListeners and setUpIndustrySearch reach a branch.
     */
    override fun onClick(v: View?) {
        when (v) {
            findViewById<LinearLayout>(R.id.llBusinessVans) -> selectVehicleType("van")
            findViewById<LinearLayout>(R.id.llBusinessBikes) -> selectVehicleType("bike")
            findViewById<LinearLayout>(R.id.llBusinessFreight) -> {
                selectVehicleType("freight")
            }
            findViewById<EditText>(R.id.businessIndustry), findViewById<ImageView>(R.id.businessIndustryToggle) -> {
                showIndustrySearch()
            }
        }
    }

    /**
     * Validates the form before calling updateBusinessInfo. Tax pin, vehicle type and category are
     * checked only for a user with no primary business unit. The industry, and for social
     * categories at least one of Instagram or Facebook, are checked for everyone. Each failure
     * shows an error or toast and returns.
     */
    fun submitBusinessInformation(view: View) {
        if (StorageUtils.getUser()?.primaryBusinessUnit == null || StorageUtils.getUser()?.primaryBusinessUnit == 0) {
            // The pin is required only when the spinner reads yes. Countries not listed below get
            // only the non-empty check.
            if (findViewById<Spinner>(R.id.spVatReturns).selectedItem.toString().toLowerCase() == getString(R.string.yes)) {
                val kra = findViewById<EditText>(R.id.etKra).text.trim().toString()
                if (TextUtils.isEmpty(kra)) {
                    findViewById<EditText>(R.id.etKra).error = getString(R.string.enter_valid_revenue_num)
                    return
                }
                when{
                    countryCode == SupportedCountries.KE.name -> {
                        // A or P in either case, nine digits, then one letter: P051234567X passes,
                        // while P05123456X, with eight digits, fails.
                        val pinRegex = "^[apAP]\\d{9}[a-zA-Z]$"
                        if (!kra.matches(Regex(pinRegex))) {
                            findViewById<EditText>(R.id.etKra).error = getString(R.string.invalid_kra_format)
                            return
                        }
                    }
                    countryCode == SupportedCountries.UG.name ->{
                        // Exactly ten digits, such as 1000123456; spaces or dashes make it fail.
                        val pinRegex = "^\\d{10}$"
                        if (!kra.matches(Regex(pinRegex))) {
                            findViewById<EditText>(R.id.etKra).error = getString(R.string.invalid_ura_format)
                            return
                        }
                    }

                    countryCode == SupportedCountries.CI.name -> {
                        // Seven digits, then one uppercase letter, such as 1234567A; a lowercase
                        // final letter fails.
                        val pinRegex = "^[0-9]{7}[A-Z]{1}$"
                        if (!kra.matches(Regex(pinRegex))) {
                            findViewById<EditText>(R.id.etKra).error = getString(R.string.enter_valid_revenue_num)
                            return
                        }
                    }



                }

            }
            // The tile choice must be made before submitting, because its code is what
            // updateBusinessInfo sends as primary_business_unit.
            if (selectedVehicleType == -1) {
                toast(this,getString(R.string.select_business_vehicle_prompt))
                return
            }


             // Null only before the spinner reports a selection. The placeholder is non-null, so
             // it passes here and is rejected later in updateBusinessInfo.
             if (bizCategory==null){

                 toast(this,getString(R.string.select_biz_category))
                 findViewById<AppCompatSpinner>(R.id.spBizCategory).requestFocus()
                 return
            }
        }
        if (selectedIndustry == null) {
            toast(this,getString(R.string.industry_business_type_prompt))
            return
        }

        // A social category needs at least one handle; for example, an empty Instagram field with
        // a filled Facebook field passes.
        if (bizCategory!=null && bizCategory?.name !=null && bizCategory?.name!!.contains("social", ignoreCase = true) && (TextUtils.isEmpty(findViewById<EditText>(R.id.etBusinessInstagram).text) && TextUtils.isEmpty(findViewById<EditText>(R.id.etBusinessFb).text))) {
            toast(this,getString(R.string.ig_fb_account_prompt))
            return
        }
        updateBusinessInfo()
    }

}
