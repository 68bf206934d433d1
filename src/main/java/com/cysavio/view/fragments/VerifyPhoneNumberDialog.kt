/*
 * Runs a two-step phone verification dialog. The user picks a country and types a number, the view
 * model is asked to send a code, and the request id that comes back is then used either to verify
 * a four-digit code or to ask for a voice call. The arguments from newInstance decide whether the
 * dialog opens at the number-entry step or goes straight to the code step for a number it already
 * has. The steps share state through fields: requestId gates the later calls, and phoneNumber is
 * what the host activity's listener gets on success. Every helper looks up widgets through view!!,
 * so they may only run between onViewCreated and onDestroyView.
 */
package com.cysavio.view.fragments

import android.app.ProgressDialog
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProviders

import com.facebook.accountkit.PhoneNumber
import com.google.gson.JsonObject
import com.google.i18n.phonenumbers.NumberParseException
import com.ralmedex.co.ke.sendyy.R
import com.cysavio.classes.others.AnalyticsTracker
import com.cysavio.utilities.ErrorUtils
import com.cysavio.utilities.Utils
import com.cysavio.view.activities.EditProfile
import com.cysavio.view.activities.LandingPage
import com.cysavio.view.activities.SignUp
import com.cysavio.view.views.PinView

import de.hdodenhof.circleimageview.CircleImageView

import app.country.picker.Country
import app.country.picker.CountryAction
import app.country.picker.CountryPicker
import app.api.entities.ResultStatus
import app.network.callbacks.OrderViewModel

import timber.log.Timber

/**
 * Acts as the click listener for its three action buttons and receives the picker's country choice
 * through CountryAction.
 */
class VerifyPhoneNumberDialog : DialogFragment(), View.OnClickListener, CountryAction {

    /**
     * Set only by handleRequestOtpResponse from the server's request_id; while it is null,
     * verifyOtp and requestVoiceCall return without doing anything.
     */
    private var requestId: String? = null
    /**
     * Starts as the argument value and is replaced by the full dial-code-plus-national number once
     * a code request succeeds; this value goes to the host's listener.
     */
    private var phoneNumber: String? = null
    /**
     * Built once in setupView with this fragment as listener; showCountryPicker adds display
     * options and builds a new picker from it on each open.
     */
    private var countryPicker: CountryPicker.Builder? = null
    private var viewModel: OrderViewModel? = null
    private var progressDialog: ProgressDialog? = null
    /**
     * Defaults to the number-entry step; readArguments overwrites it before the view exists.
     */
    private var displayPhoneNumberLayout: Boolean = true

    /**
     * The ISO and dial code labels set here are what submitPhoneNumber reads back, so these labels
     * hold the chosen country.
     */
    override fun onCountrySelected(country: Country) {
        view!!.findViewById<CircleImageView>(R.id.picked_flag)
            .setImageResource(country.flagResId)
        view!!.findViewById<TextView>(R.id.tvIsoCode)!!.text = country.code
        view!!.findViewById<TextView>(R.id.tvDialCode)!!.text = country.dialCode
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style is set in onCreate so it applies before the dialog window is created.
        setStyle(STYLE_NORMAL, R.style.FullScreenDialogStyle)
        readArguments()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_fragment_verify_phone_number, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // setupToolbar must run first: it creates the view model and the progress dialog that
        // setupView may use at once through requestOtp.
        setupToolbar()
        setupView()
    }

    override fun onDestroyView() {
        // Dismissed here so the progress window does not outlive the fragment's view.
        progressDialog?.dismiss()
        super.onDestroyView()
    }

    override fun onClick(view: View?) {
        // Each branch compares the clicked view with a button found by id; a view that matches
        // none of them does nothing.
        when {
            view == this.view?.findViewById<Button>(R.id.btnSend) -> {
                submitPhoneNumber()
            }
            view == this.view?.findViewById<Button>(R.id.bt_sign_up_call_to_verify) -> {
                requestVoiceCall()
            }
            view == this.view?.findViewById<Button>(R.id.bt_sign_up_submit_otp) -> {
                submitOtp()
            }
        }
    }

    private fun setupToolbar() {
        // The view model is scoped to this fragment and obtained here, before any request can be
        // made.
        viewModel = ViewModelProviders.of(this).get(OrderViewModel::class.java)
        (activity as AppCompatActivity).setSupportActionBar(view!!.findViewById<Toolbar>(R.id.toolbar))
        (activity as AppCompatActivity).supportActionBar?.setDisplayShowTitleEnabled(true)
        (activity as AppCompatActivity).supportActionBar?.setDisplayHomeAsUpEnabled(true)
        (activity as AppCompatActivity).supportActionBar?.setHomeButtonEnabled(false)
        view!!.findViewById<TextView>(R.id.tvToolbarText)!!.text =
            getString(R.string.text_verification_title)
        // Not cancelable, so the user cannot close it while a request is pending; each observer
        // hides it when a result arrives.
        progressDialog = ProgressDialog(requireActivity())
        progressDialog?.setMessage(getString(R.string.text_please_wait))
        progressDialog?.setCancelable(false)
        view!!.findViewById<Button>(R.id.btnSend)!!.setOnClickListener(this)
        view!!.findViewById<Button>(R.id.bt_sign_up_call_to_verify)!!.setOnClickListener(this)
        view!!.findViewById<Button>(R.id.bt_sign_up_submit_otp)!!.setOnClickListener(this)
    }

    private fun toggleProgress(show: Boolean) {
        try {
            // Hide keeps the same dialog for reuse; any exception from show or hide is logged and
            // not rethrown, so the caller carries on.
            if (show) progressDialog?.show() else progressDialog?.hide()
        } catch (ex: Exception) {
            Timber.e(ex)
        }
    }

    private fun setupView() {
        // True shows the number-entry layout and wires the country picker; false shows the code
        // layout for the argument number and requests a code right away.
        if (displayPhoneNumberLayout) {
            toggleVerificationLayout(false)
            countryPicker = CountryPicker.Builder()
                .setContext(requireActivity())
                .setListener(this)
            view!!.findViewById<LinearLayout>(R.id.pickCountryLayout)!!.setOnClickListener(
                object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        showCountryPicker()
                    }
                }
            )
        } else {
            view!!.findViewById<TextView>(R.id.tv_sign_up_phone_verification).text =
                String.format(getString(R.string.text_phone_verification), phoneNumber)
            toggleVerificationLayout(true)
            requestOtp(phoneNumber)
        }
    }

    /**
     * Switches between the two layouts; showing the code step also makes the pin view focusable,
     * focuses it and opens the keyboard.
     */
    private fun toggleVerificationLayout(showOtp: Boolean) {
        if (showOtp) {
            view!!.findViewById<PinView>(R.id.et_sign_up_otp)!!.isFocusableInTouchMode =
                true
            view!!.findViewById<PinView>(R.id.et_sign_up_otp)!!.requestFocus()
            view!!.findViewById<LinearLayout>(R.id.ll_sign_up_verification)!!.visibility = View.VISIBLE
            view!!.findViewById<LinearLayout>(R.id.ll_landing_page_verification)!!.visibility = View.GONE
            Utils.showKeyboard(requireActivity())
        } else {
            view!!.findViewById<LinearLayout>(R.id.ll_sign_up_verification)!!.visibility = View.GONE
            view!!.findViewById<LinearLayout>(R.id.ll_landing_page_verification)!!.visibility = View.VISIBLE
        }
    }

    private fun submitOtp() {
        // Only exactly four characters go on to verification: empty input gets the enter-code
        // message, and lengths such as 3 or 5 get the full-code message.
        if (TextUtils.isEmpty(view!!.findViewById<PinView>(R.id.et_sign_up_otp)!!.text)) {
            Utils.showMessage(requireActivity(), R.string.text_enter_otp)
        } else if (view!!.findViewById<PinView>(R.id.et_sign_up_otp)!!.text?.length == 4) {
            verifyOtp()
        } else {
            Utils.showMessage(requireActivity(), R.string.text_enter_full_otp)
        }
    }

    private fun verifyOtp() {
        // With no request id or view model there is nothing to verify against, so it returns
        // without showing progress.
        if (requestId == null || viewModel == null) return
        toggleProgress(true)
        viewModel!!.verifyOtp(
            view!!.findViewById<PinView>(R.id.et_sign_up_otp)!!.text.toString(), requestId!!
        )?.observe(
            this,
            androidx.lifecycle.Observer { it ->
                toggleProgress(false)
                // On success the JSON goes to handleVerifyOtpResponse; on error the call-to-verify
                // button replaces submit and the processed error is shown; any other status closes
                // the dialog.
                when (it.status) {
                    ResultStatus.SUCCESS -> handleVerifyOtpResponse(it.json)
                    ResultStatus.ERROR -> {
                        toggleOtpButtons(false)
                        it.throwable?.let {
                            Utils.showMessageFromString(
                                requireActivity(),
                                ErrorUtils.processError(it)
                            )
                        }
                    }
                    else -> dismiss()
                }
            }
        )
    }

    private fun requestVoiceCall() {
        // A voice call needs the request id from an earlier code request.
        if (requestId == null || viewModel == null) return
        toggleProgress(true)
        viewModel!!.requestCallOtp(requestId!!)?.observe(
            this,
            androidx.lifecycle.Observer {
                toggleProgress(false)
                // Success and error both show the submit button again, which clears any typed
                // code; other statuses change nothing.
                when (it.status) {
                    ResultStatus.SUCCESS -> toggleOtpButtons(true)
                    ResultStatus.ERROR -> {
                        toggleOtpButtons(true)
                        it.throwable?.let {
                            Utils.showMessageFromString(
                                requireActivity(),
                                ErrorUtils.processError(it)
                            )
                        }
                    }
                    else -> {
                        // do nothing
                    }
                }
            }
        )
    }

    /**
     * True clears the pin view and swaps the call button for submit; false does the reverse, so
     * only one of the two is visible.
     */
    private fun toggleOtpButtons(showSubmitOtp: Boolean) {
        if (showSubmitOtp) {
            view!!.findViewById<PinView>(R.id.et_sign_up_otp)!!.setText(null)
            view!!.findViewById<Button>(R.id.bt_sign_up_submit_otp)!!.visibility = View.VISIBLE
            view!!.findViewById<Button>(R.id.bt_sign_up_call_to_verify)!!.visibility = View.GONE
        } else {
            view!!.findViewById<Button>(R.id.bt_sign_up_submit_otp)!!.visibility = View.GONE
            view!!.findViewById<Button>(R.id.bt_sign_up_call_to_verify)!!.visibility = View.VISIBLE
        }
    }

    private fun submitPhoneNumber() {
        // The national number comes from Utils using the ISO code, and the dial code is prefixed
        // as written. For example, a dial code label of +44 and a national number of 7700900123
        // give +447700900123.
        val localPhone = view!!.findViewById<AppCompatEditText>(R.id.etPhoneNumber)!!.text.toString().trim()
        val countryCode = view!!.findViewById<TextView>(R.id.tvIsoCode)!!.text.toString()
        val dialCode = view!!.findViewById<TextView>(R.id.tvDialCode)!!.text.toString()
        val nationalPhone = Utils.getNationalPhoneNumber(countryCode, localPhone)
        val fullPhoneNumber = "$dialCode$nationalPhone"
        PhoneNumber(
            dialCode,
            nationalPhone,
            countryCode
        )
        // Only a number that passes validation is sent; otherwise the user stays on the entry step
        // with an error.
        if (Utils.isPhoneNumberValid(fullPhoneNumber, countryCode)) {
            // Shown while the request runs; the observer in requestOtp puts the label back when
            // any result arrives.
            view!!.findViewById<Button>(R.id.btnSend).setText(R.string.text_submitting)
            requestOtp(fullPhoneNumber)
        } else {
            Utils.showMessage(requireActivity(), R.string.text_error_phone_number)
        }
    }

    private fun requestOtp(fullPhoneNumber: String?) {
        toggleProgress(true)
        if (viewModel == null) return
        viewModel!!.requestPhoneVerification(fullPhoneNumber)
            ?.observe(this, androidx.lifecycle.Observer {
                toggleProgress(false)
                view!!.findViewById<Button>(R.id.btnSend).setText(R.string.text_submit)
                // Success with JSON stores the number and handles the reply. A parse exception
                // shows the call button and a generic message. An error shows the processed error
                // and the call button. Other statuses show the generic message.
                when (it.status) {
                    ResultStatus.SUCCESS -> {
                        try {
                            it.json?.let {
                                    // Stored before handling so that a later successful
                                    // verification reports this exact number.
                                    this.phoneNumber = fullPhoneNumber
                                    handleRequestOtpResponse(it, fullPhoneNumber)
                            }
                        } catch (ex: Exception) {
                            toggleOtpButtons(false)
                            Timber.e(ex)
                            Utils.showMessage(
                                requireActivity(),
                                R.string.text_request_phone_verification
                            )
                        }
                    }
                    ResultStatus.ERROR -> {
                        it.throwable?.let {
                            Utils.showMessageFromString(
                                requireActivity(),
                                ErrorUtils.processError(it)
                            )
                        }
                        toggleOtpButtons(false)
                    }
                    else -> Utils.showMessage(
                        requireActivity(),
                        R.string.text_request_phone_verification
                    )
                }
            })
    }

    private fun handleRequestOtpResponse(it: JsonObject, fullPhoneNumber: String?) {
        // A missing status key gives a null element and throws here; the try block in requestOtp
        // catches it and shows the generic message.
        val requestStatus = it["status"].asBoolean
        if (requestStatus) {
            // The number field is locked once a request id exists, so the code being verified
            // always belongs to the displayed number.
            view!!.findViewById<AppCompatEditText>(R.id.etPhoneNumber)!!.isEnabled = false
            requestId = it["request_id"].asString
            view!!.findViewById<TextView>(R.id.tv_sign_up_phone_verification).text =
                String.format(getString(R.string.text_phone_verification), fullPhoneNumber)
            toggleVerificationLayout(true)
        } else {
            Utils.showMessage(requireActivity(), R.string.text_request_phone_verification)
        }
    }

    private fun handleVerifyOtpResponse(it: JsonObject?) {
        try {
            // A null body or missing status throws here and ends in the catch below, not in the
            // failure message.
            if (it?.get("status")?.asBoolean!!) {
                toggleVerificationLayout(false)
                AnalyticsTracker(requireActivity()).trackEvent(
                    "Phone Number Verified")
                // The host is told by its activity type: LandingPage and EditProfile are checked
                // first, and any other activity is cast to SignUp.
                if (activity is LandingPage) {
                    (activity as LandingPage).verifyPhoneNumberListener.onPhoneNumber(phoneNumber)
                } else if (activity is EditProfile) {
                    (activity as EditProfile).phoneVerificationListener.onPhoneNumber(phoneNumber)
                } else {
                    (activity as SignUp).phoneVerificationListener.onPhoneNumber(phoneNumber)
                }
                // Dismissed only after the listener has been given the verified number.
                dismiss()
            } else {
                Utils.showMessage(requireActivity(), R.string.text_otp_failed)
            }
        } catch (ex: java.lang.Exception) {
            Timber.e(ex)
            Utils.showMessage(requireActivity(), R.string.text_request_phone_verification)
        }
    }

    private fun readArguments() {
        // Expects arguments to be set, as newInstance does; without them the !! throws. A missing
        // flag falls back to true, meaning the number-entry step.
        displayPhoneNumberLayout = arguments?.getBoolean(ARG_DISPLAY_PHONE_NUMBER_LAYOUT, true)!!
        phoneNumber = arguments?.getString(ARG_PHONE_NUMBER)
    }

    private fun showCountryPicker() {
        // Options are applied on each open, just before build, so every picker shown uses the same
        // settings and the listener from setupView.
        countryPicker?.setStyle(2)
        countryPicker?.setShowDialCode(true)
        val picker = countryPicker?.build()
        picker?.show(requireActivity())
    }

    companion object {
        private const val ARG_PHONE_NUMBER = "phone_number"
        private const val ARG_DISPLAY_PHONE_NUMBER_LAYOUT = "display_phone_number_layout"

        /**
         * Puts both values in the arguments that readArguments needs; a null phone number fits the
         * number-entry step, where it is filled in later.
         */
        fun newInstance(phoneNumber: String?, displayPhoneNumberLayout: Boolean): DialogFragment {
            val fragment = VerifyPhoneNumberDialog()
            val args = Bundle()
            args.putSerializable(ARG_PHONE_NUMBER, phoneNumber)
            args.putSerializable(ARG_DISPLAY_PHONE_NUMBER_LAYOUT, displayPhoneNumberLayout)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Host activities expose an implementation that this dialog calls with the verified number;
     * the declared NumberParseException lets implementations parse it.
     */
    interface PhoneNumberListener {
        @Throws(NumberParseException::class)
        fun onPhoneNumber(phoneNumber: String?)
    }
}
