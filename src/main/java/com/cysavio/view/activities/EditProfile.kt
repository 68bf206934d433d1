/*
 * Lets the stored user change name, email and phone number, and sends the change to the server.
 * onCreate loads the stored user into the data-bound layout, then reduces its saved phone number
 * to national form. The country picker fills the ISO and dial code views that submitProfile reads
 * later. submitProfile validates the form and locks it. It then sends the edit at once, or, when
 * the phone number differs from the stored one, first shows a verification dialog whose listener
 * sends it. updateUser observes the view model's result: on success it stores the server's values
 * and closes the screen, and on failure it unlocks the form.
 */
package com.cysavio.view.activities

import timber.log.Timber
import android.content.Context
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.google.firebase.analytics.ktx.ParametersBuilder
import com.ralmedex.co.ke.sendyy.R
import com.ralmedex.co.ke.sendyy.binding.EditProfileBinding
import com.cysavio.classes.others.AnalyticsTracker
import com.cysavio.classes.others.FirebaseAnalyticsHelper
import com.cysavio.classes.others.validateEmail
import com.cysavio.model.UserItem
import com.cysavio.utilities.StorageUtils
import com.cysavio.utilities.Utils
import com.cysavio.view.fragments.VerifyPhoneNumberDialog
import app.api.entities.ResultStatus
import app.network.callbacks.OrderViewModel
import app.country.picker.Country
import app.country.picker.CountryAction
import app.country.picker.CountryPicker
import io.github.inflationx.viewpump.ViewPumpContextWrapper
import kotlinx.android.synthetic.main.edit_profile.*
import org.json.JSONException

class EditProfile : AppCompatActivity(), View.OnClickListener, CountryAction {

    /**
     * onCreate calls Utils.component?.inject(this) just before setupViews, which uses this at
     * once; if it is still unset then, reading the lateinit property throws.
     */
    lateinit var analytics: AnalyticsTracker
    lateinit var googleAnalyticsProvider: FirebaseAnalyticsHelper
    /**
     * Set in showVerificationDialog to a listener whose onPhoneNumber sends the captured edit
     * through updateUser; nothing in this class calls it.
     */
    lateinit var phoneVerificationListener: VerifyPhoneNumberDialog.PhoneNumberListener
    private var isVerificationPending = false
    private var viewModel: OrderViewModel? = null

    private var binding: EditProfileBinding? = null
    private var verifyNumberFragment: DialogFragment? = null
    /**
     * The stored user loaded in setupViews. Its phoneNumber is the key updateUser sends, and on
     * success its fields are overwritten with the server's values and saved.
     */
    private var user: UserItem? = null
    /**
     * Built from the form on a valid submit and handed either to the dialog listener or straight
     * to updateUser.
     */
    private var tempUser: UserItem? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        binding = DataBindingUtil.setContentView<EditProfileBinding>(this, R.layout.edit_profile)

        Utils.component?.inject(this)
        Utils.setUpToolbar(this)
        setupViews()
        // Must follow setupViews, which loads user; with no stored user the !! in fillPhoneNumber
        // throws.
        fillPhoneNumber()
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.llPhoneNumber -> openCountryPicker()
            R.id.bSubmit -> submitProfile()
        }
    }

    private fun submitProfile() {
        // The predicate trims every char up to the space code point, so tabs and control
        // characters are removed too, not just spaces.
        val name = etName.text.toString().trim { it <= ' ' }
        val emailAddress = etEmailAddress.text.toString().trim { it <= ' ' }
        val countryCode = tvDialCode.text.toString()
        val mobileNumber = etPhoneNumber.text.toString().trim { it <= ' ' }
        val nationalPhoneNumber = tvIsoCode.text.toString()
        // The full number is the dial code text followed by what Utils.getNationalPhoneNumber
        // makes of the typed number for the ISO code in tvIsoCode; this string is both compared
        // with the stored number and sent.
        val phoneNumber = countryCode + Utils.getNationalPhoneNumber(nationalPhoneNumber, mobileNumber)

        // These events are logged on every tap, before validation, so rejected input is logged
        // too.
        val nameBundle = ParametersBuilder()
        nameBundle.param("name", name)
        googleAnalyticsProvider.logEventWithParams("edit_name", nameBundle)
        val emailBundle = ParametersBuilder()
        emailBundle.param("email_address", emailAddress)
        googleAnalyticsProvider.logEventWithParams("edit_email_address", emailBundle)
        val phoneNumberBundle = ParametersBuilder()
        phoneNumberBundle.param("phone_number", phoneNumber)
        googleAnalyticsProvider.logEventWithParams("edit_phone_number", phoneNumberBundle)

        when {
            // Names of three characters or fewer are rejected: "Ann" (3) fails and "Anna" (4)
            // passes. This branch only shows a message, and since the when ends here nothing is
            // sent.
            name.length <= 3 -> Utils.showMessage(applicationContext, R.string.text_error_name)

            // A false result only stops the submit; this method shows no message of its own for
            // it.
            !etEmailAddress.validateEmail() -> return

            !Utils.isPhoneNumberValid(phoneNumber, nationalPhoneNumber) -> {
                etPhoneNumber.error = getString(R.string.text_error_phone_number)
                return
            }
            else -> {
                // The fourth argument is always an empty string here.
                tempUser = UserItem(name, emailAddress, phoneNumber, "", nationalPhoneNumber)
                // Passing true locks the form and shows progress; it stays locked until updateUser
                // gets a SUCCESS or ERROR result and passes false.
                setFormEnabled(true)
                // A changed number must be confirmed through the dialog first; an unchanged one is
                // sent straight away.
                if (isPhoneChanged(phoneNumber)) {
                    showVerificationDialog(phoneNumber, tempUser)
                } else {
                    updateUser(tempUser)
                }
            }
        }
    }

    private fun showVerificationDialog(phoneNumber: String, user: UserItem?) {
        verifyNumberFragment = VerifyPhoneNumberDialog.newInstance(phoneNumber, false)
        verifyNumberFragment!!.show(supportFragmentManager, "verify_phone_number")
        isVerificationPending = true
        // The listener captures this submit's user, so the edit sent after verification is the
        // form as it was at submit time; the phone number handed back is ignored.
        phoneVerificationListener = object : VerifyPhoneNumberDialog.PhoneNumberListener {
            override fun onPhoneNumber(phoneNumber: String?) {
                updateUser(user)
            }
        }
    }

    private fun fillPhoneNumber() {
        val nationalPhoneNumber = tvIsoCode.text.toString()
        // Uses whatever ISO code the view holds at this point, before any picker choice has been
        // made.
        etPhoneNumber.setText(Utils.getNationalPhoneNumber(nationalPhoneNumber, user?.phoneNumber!!))
    }

    private fun setupViews() {
        viewModel = ViewModelProviders.of(this).get(OrderViewModel::class.java)
        user = StorageUtils.getUser()
        binding?.user = user
        analytics.trackEvent("Edit Profile Page")
        // Tints the spinner with the accent color; SRC_IN keeps the drawable's shape and replaces
        // its color.
        progressBar.indeterminateDrawable.setColorFilter(ContextCompat.getColor(this.applicationContext,
                R.color.colorAccent),
                android.graphics.PorterDuff.Mode.SRC_IN)
        // Both views route to onClick, which picks the action by view id.
        llPhoneNumber.setOnClickListener(this)
        bSubmit.setOnClickListener(this)
    }

    private fun openCountryPicker() {
        // The chosen country comes back through onCountrySelected, because this activity is passed
        // as the listener.
        CountryPicker.Builder().with(this)
                .listener(this)
                .apply {
                    theme(2)
                    canSearch(true)
                }
                .build()
                .showDialog(this)
    }

    /**
     * true means submitting: progress is shown and every input and the button are disabled; false
     * restores them.
     */
    private fun setFormEnabled(enable: Boolean) {
        if (enable) {
            progressBar.visibility = View.VISIBLE
            etName.isEnabled = false
            etEmailAddress.isEnabled = false
            etPhoneNumber.isEnabled = false
            bSubmit.isEnabled = false
            bSubmit.setText(R.string.text_submitting)
        } else {
            progressBar.visibility = View.INVISIBLE
            etName.isEnabled = true
            etEmailAddress.isEnabled = true
            etPhoneNumber.isEnabled = true
            bSubmit.isEnabled = true
            bSubmit.text = getString(R.string.text_submit)
        }
    }

    override fun attachBaseContext(newBase: Context) {
        // Wraps the base context before attaching it
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase))
    }

    private fun isPhoneChanged(phoneNumber: String): Boolean {
        val storableUser = StorageUtils.getUser()
        // If no user is stored, this compares null with the number, which gives true, so the
        // number counts as changed and verification is asked for.
        return storableUser?.phoneNumber != phoneNumber
    }

    private fun updateUser(user: UserItem?) {
        // The request is keyed by the stored user's current phone number, not the new one, and the
        // !! throws if that is missing. Each status the LiveData emits is handled as it arrives.
        viewModel?.editUser(this@EditProfile.user?.phoneNumber!!, user)?.observe(this, Observer { result ->
            when (result.status) {
                ResultStatus.SUCCESS -> {
                    try {
                        val response = result.json
                        val status = response?.get("status")?.asBoolean
                        if (status!!) {
                            // On success the local user takes the name, phone and email the server
                            // returned, not the form values, before it is saved and the screen
                            // closes.
                            val values = response.get("values").asJsonObject
                            val name = values.get("name").asString
                            val phone = values.get("phone").asString
                            val email = values.get("email").asString
                            this@EditProfile.user?.name = name
                            this@EditProfile.user?.phoneNumber = phone
                            this@EditProfile.user?.emailAddress = email
                            StorageUtils.saveUser(this@EditProfile.user)
                            analytics.trackEvent("Edit Profile")
                            googleAnalyticsProvider.logEvent("submit_edits")
                            Utils.showMessage(this.applicationContext, R.string.text_edit_profile_success)
                            setFormEnabled(false)
                            finish()

                        } else {
                            // On a false status the form unlocks and the server's reason is shown
                            // if present, or a generic error if not.
                            setFormEnabled(false)
                            if (response.has("reason")) {
                                val reason = response.get("reason").asString
                                Utils.showMessageFromString(this.applicationContext, reason)
                            } else {
                                Utils.showMessage(this.applicationContext, R.string.text_generic_error)
                            }
                        }
                    } catch (e: JSONException) {
                        Timber.e(e)
                    }

                }
                // An ERROR result unlocks the form for another try; any other status leaves it
                // locked and does nothing.
                ResultStatus.ERROR -> {
                    setFormEnabled(false)
                    Utils.showMessage(this.applicationContext, R.string.text_generic_error)
                }
                else -> {
                }
            }
        })
    }

    /**
     * Only updates the views; submitProfile reads tvIsoCode and tvDialCode when it builds the
     * number.
     */
    override fun onCountrySelected(country: Country) {
        ivFlag.setImageResource(country.flagResId)
        tvIsoCode.text = country.code
        tvDialCode.text = country.dialCode
    }

    /**
     * The toolbar's home button closes the screen; the item is still passed on to super.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }
}
