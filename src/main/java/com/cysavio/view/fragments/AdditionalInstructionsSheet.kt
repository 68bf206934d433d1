/*
 * A bottom-sheet form that collects notes, a recipient phone number and an SMS-notify choice for a
 * pick-up point, the first drop-off point, each further destination, or the recipient's contact
 * details, and hands the resulting list back through a shared callback. A caller builds it with
 * newInstance, which packs the instruction type, the current list as JSON, an edit flag and an
 * index into the arguments; onCreate unpacks them. onViewCreated and the first onResume build the
 * form through initViews, which prefills fields by matching place names and inflates one
 * collapsible section per extra destination. Places come from the host activity's
 * selectedLocations: index 0 is the pick-up, index 1 the first drop-off, and index 2 onward the
 * extra destinations. Saving validates the fields, inserts or replaces entries by place name, and
 * logs analytics events; only when no check failed does it invoke the callback and dismiss.
 */
package com.cysavio.view.fragments

import timber.log.Timber
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.transition.TransitionManager
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.ParametersBuilder
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.ralmedex.co.ke.sendyy.R
import com.cysavio.model.AdditionalInstructionsModel
import com.cysavio.model.LocationItem
import com.cysavio.utilities.StorageUtils
import com.cysavio.utilities.Utils
import com.cysavio.utilities.gone
import com.cysavio.utilities.show
import com.cysavio.view.activities.MainActivity
import app.country.picker.Country
import app.country.picker.CountryAction
import app.country.picker.CountryPicker

/**
 * The sheet is its own click listener for the main close button and the save button; onClick tells
 * the two apart by comparing the clicked view with each looked-up view.
 */
class AdditionalInstructionsSheet : BottomSheetDialogFragment(), View.OnClickListener {

    /**
     * Host activity, cast in onCreate; its selectedLocations list supplies the places the
     * instructions attach to, and showCountryPicker needs it to be non-null.
     */
    private var mainActivity: MainActivity? = null
    /**
     * Both flags start false, are only ever set to true while saving, and are passed to the
     * callback. isPickUp is set when a pick-up model is built; hasLocations is set when a
     * drop-off, recipient or destination model is built.
     */
    private var isPickUp: Boolean = false
    private var hasLocations: Boolean = false
    /**
     * Chooses the branch in initViews, saveInstructions and populateFields; those branches handle
     * "drop_off", "pick_up" and "recipient_contact_info", and any other value matches none of
     * them.
     */
    private lateinit var instructionType: String
    /**
     * Reset at the start of every save; any failed check sets it, and while it is true the
     * callback is skipped and the sheet stays open with the field errors showing.
     */
    private var hasValidationError: Boolean = false
    private var analytics: FirebaseAnalytics? = null
    /**
     * Working copy of the caller's instructions, rebuilt from the JSON argument. Saving inserts or
     * replaces entries keyed by placeName, and this whole list is what the callback receives.
     */
    private lateinit var existingAdditionalInstructions: MutableList<AdditionalInstructionsModel>
    /**
     * Default country from the stored user profile, set in initViews before addDestinationViews
     * runs, because each destination section starts with this flag, dial code and ISO code.
     */
    private lateinit var selectedCountry: Country
    private var isEdit: Boolean = false
    /**
     * Position in existingAdditionalInstructions used to prefill the drop-off form when editing; a
     * negative value skips that prefill.
     */
    private var instructionIndex: Int = 0

    private var additionalInstructions = mutableListOf<AdditionalInstructionsModel>()
    /**
     * One inflated section per extra destination, filled by addDestinationViews and read back by
     * saveInstructions; each view's tag holds its place as a JsonObject.
     */
    private var instructionViews = mutableListOf<View>()
    /**
     * Lets onResume run its one-time refresh only on the first resume after onViewCreated, which
     * sets it back to false.
     */
    private var hasResumedViews = false

    companion object {
        /**
         * Shared by every instance because it lives in the companion object. The caller must
         * assign it before a save, since reading an unassigned lateinit throws; saveInstructions
         * catches and logs that and still dismisses.
         */
        lateinit var callback: (additionalInstructions: List<AdditionalInstructionsModel>, isPickUp: Boolean, hasLocations: Boolean) -> Unit

        /**
         * Values travel in the arguments Bundle, which the framework keeps when it recreates the
         * fragment, unlike constructor parameters. The list is serialized to a JSON string here
         * and parsed back in onCreate and again on the first onResume.
         */
        fun newInstance(
            type: String,
            additionalInstructions: List<AdditionalInstructionsModel>,
            isEdit: Boolean,
            instructionIndex: Int
        ): BottomSheetDialogFragment {
            val args = Bundle()
            args.putString("type", type)
            // These four keys must match the ones read in onCreate and onResume.
            args.putString("additional_instructions", Gson().toJson(additionalInstructions).toString())
            args.putInt("additional_instruction_index", instructionIndex)
            args.putBoolean("isEdit", isEdit)
            val fragment =
                AdditionalInstructionsSheet()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Builds one model for the main form and one for each filled-in destination section, and
     * merges each into existingAdditionalInstructions by placeName. Field errors are left on the
     * form for the user to correct and save again.
     */
    private fun saveInstructions() {
        hasValidationError = false
        additionalInstructions.clear()
        // In edit mode the list is emptied first, so the callback then receives only the entries
        // built by this save, not the ones passed in.
        if (isEdit) existingAdditionalInstructions.clear()
        val additionalNotes: EditText = requireView().findViewById(R.id.et_additional_intructions)
        // The main form needs at least one of notes, phone or recipient number. If all three are
        // empty, the error goes on the notes field and no main model is built, but the destination
        // sections below are still read.
        if (TextUtils.isEmpty(additionalNotes.text) &&
            TextUtils.isEmpty(requireView().findViewById<EditText>(R.id.et_additional_instructions_phone).text) &&
            TextUtils.isEmpty(requireView().findViewById<EditText>(R.id.et_recepient_intructions).text)
        ) {
            val errorMessage = getString(R.string.enter_instructions_prompt)
            hasValidationError = true
            additionalNotes.error = errorMessage
        } else {
            val additionalInstructionsModel = AdditionalInstructionsModel()
            when (instructionType) {
                "drop_off" -> {
                    hasLocations = true
                    // Index 1 is the first drop-off point; getOrNull gives null when fewer
                    // locations are selected, which leaves placeName and coordinates unset.
                    val location =
                        mainActivity?.selectedLocations?.getOrNull(1)
                    // The three sources are checked in turn, so when several are set the later one
                    // wins: a saved location beats a manual one, which beats a place. Coordinates
                    // become "lat,lng" text, and a null latLng turns each part into the text
                    // "null".
                    if (location?.place != null) {
                        additionalInstructionsModel.placeName = location.place!!.name.toString()
                        additionalInstructionsModel.coordinates =
                            location.place!!.latLng?.latitude.toString() + "," + location.place!!.latLng?.longitude.toString()
                    }
                    if (location?.manualLocationItem != null) {
                        additionalInstructionsModel.placeName =
                            location.manualLocationItem!!.streetAddress.toString()
                        additionalInstructionsModel.coordinates =
                            location.manualLocationItem!!.latLng?.latitude.toString() + "," + location.manualLocationItem!!.latLng?.longitude.toString()
                    }
                    // Saved locations already hold their coordinates as text, so that value is
                    // copied as it is.
                    if (location?.savedLocationItem != null) {
                        additionalInstructionsModel.placeName =
                            location.savedLocationItem!!.streetAddress.toString()
                        additionalInstructionsModel.coordinates =
                            location.savedLocationItem!!.latLng
                    }
                    // waypointId is copied only when the location has one; otherwise the model
                    // keeps its default.
                    if (location?.waypointId != null) {
                        additionalInstructionsModel.waypointId = location.waypointId!!
                    }
                }
                "pick_up" -> {
                    isPickUp = true
                    // Index 0 is the pick-up point, read with the same source precedence as the
                    // drop-off branch.
                    val location: LocationItem? =
                        mainActivity?.selectedLocations?.getOrNull(0)
                    if (location?.place != null) {
                        additionalInstructionsModel.placeName = location.place!!.name.toString()
                        additionalInstructionsModel.coordinates =
                            location.place!!.latLng?.latitude.toString() + "," + location.place!!.latLng?.longitude.toString()
                    }
                    if (location?.manualLocationItem != null) {
                        additionalInstructionsModel.placeName =
                            location.manualLocationItem!!.streetAddress.toString()
                        additionalInstructionsModel.coordinates =
                            location.manualLocationItem!!.latLng?.latitude.toString() + "," + location.manualLocationItem!!.latLng?.longitude.toString()
                    }
                    if (location?.savedLocationItem != null) {
                        additionalInstructionsModel.placeName =
                            location.savedLocationItem!!.streetAddress.toString()
                        additionalInstructionsModel.coordinates =
                            location.savedLocationItem!!.latLng
                    }
                    if (location?.waypointId != null) {
                        additionalInstructionsModel.waypointId = location.waypointId!!
                    }
                }
                "recipient_contact_info" -> {
                    hasLocations = true
                    // The recipient entry is keyed by this fixed name, which initViews also uses
                    // to find it for prefill, so the merge below keeps at most one such entry.
                    additionalInstructionsModel.placeName = "recipient_contact_info"
                    val recipientContactNumber: EditText = requireView().findViewById(R.id.et_recepient_intructions)
                    // An empty recipient number sets the error flag but the model is still built,
                    // so it can still be merged into the list below. The flag blocks the callback.
                    if (TextUtils.isEmpty(recipientContactNumber.text)) {
                        val errorMessage = getString(R.string.recipient_contact_prompt)
                        hasValidationError = true
                        recipientContactNumber.error = errorMessage
                    } else {
                        additionalInstructionsModel.notes = recipientContactNumber.text.toString()
                    }
                }
            }
            // A non-empty notes field replaces whatever the type branch put into notes, including
            // a recipient number stored just above.
            if (!TextUtils.isEmpty(additionalNotes.text)) additionalInstructionsModel.notes =
                additionalNotes.text.toString()
            // The stored phone is the dial-code text followed by the typed digits. For example,
            // dial code "+1" and typed "5550100" give "+15550100". countryCode keeps the ISO code
            // so a later edit can strip the dial code off again.
            if (!TextUtils.isEmpty(requireView().findViewById<EditText>(R.id.et_additional_instructions_phone).text)) {
                additionalInstructionsModel.recipientPhone =
                    requireView().findViewById<TextView>(R.id.tv_additional_instructions_country).text
                        .toString() +
                            requireView().findViewById<EditText>(R.id.et_additional_instructions_phone).text.toString()
                additionalInstructionsModel.countryCode =
                    requireView().findViewById<TextView>(R.id.tv_additional_instructions_isocode).text.toString()
            }
            // An invalid phone stops this model from being merged. notify is read and the model
            // stored only when the phone is valid or empty.
            if (!TextUtils.isEmpty(requireView().findViewById<EditText>(R.id.et_additional_instructions_phone).text) &&
                !Utils.isPhoneNumberValid(
                    requireView().findViewById<EditText>(R.id.et_additional_instructions_phone).text.toString(),
                    requireView().findViewById<TextView>(R.id.tv_additional_instructions_isocode).text.toString()
                )
            ) {
                hasValidationError = true
                requireView().findViewById<EditText>(R.id.et_additional_instructions_phone).apply {
                    requestFocus()
                    error = getString(R.string.invalid_phone_number)
                }
            } else {
                additionalInstructionsModel.notify =
                    requireView().findViewById<CheckBox>(R.id.cb_additional_intructions).isChecked
                // Merge rule: an entry with the same placeName is replaced in place, otherwise the
                // model is appended. For example, with list [A, B], a new model named B replaces
                // index 1 and the list stays two long. Two places with identical names share one
                // entry.
                val existingInstruction =
                    existingAdditionalInstructions.firstOrNull { it.placeName == additionalInstructionsModel.placeName }
                if (existingInstruction == null) {
                    existingAdditionalInstructions.add(additionalInstructionsModel)
                } else {
                    val position = existingAdditionalInstructions.indexOf(existingInstruction)
                    existingAdditionalInstructions[position] = additionalInstructionsModel
                }
            }

            // Events are logged once the main model is built, whether or not the phone check
            // passed. Each goes with an empty Bundle, except the pick-up notes event, which
            // carries the notes under "pick_up_notes".
            when (instructionType) {
                "drop_off" -> {
                    // These parameters are built but not attached to the logged events
                    val deliveryNotesParams = ParametersBuilder()
                    additionalInstructionsModel.notes?.let {
                        deliveryNotesParams.param(
                            "delivery_notes",
                            it
                        )
                    }
                    analytics?.logEvent("add_delivery_notes", Bundle())
                    analytics?.logEvent("add_drop_off_instructions", Bundle())
                    val deliveryPhoneParams = ParametersBuilder()
                    additionalInstructionsModel.notes?.let {
                        deliveryPhoneParams.param(
                            "delivery_phone_number",
                            it
                        )
                    }
                    analytics?.logEvent("add_drop_off_number", Bundle())
                    analytics?.logEvent("add_phone_number", Bundle())
                    // The SMS notification event is logged only when the notify box was ticked.
                    if (additionalInstructionsModel.notify == true) analytics?.logEvent("select_sms_notification", Bundle())
                }
                "pick_up" -> {
                    analytics?.logEvent("add_pickup_notes",
                        Bundle().apply {
                            additionalInstructionsModel.notes?.let {
                                putString(
                                    "pick_up_notes",
                                    it
                                )
                            }
                        })
                    // These parameters are built but not attached to the logged event
                    val pickUpPhoneParams = ParametersBuilder()
                    additionalInstructionsModel.notes?.let {
                        pickUpPhoneParams.param(
                            "pick_up_phone_number",
                            it
                        )
                    }
                    analytics?.logEvent("add_phone_number", Bundle())
                    if (additionalInstructionsModel.notify == true) analytics?.logEvent("select_sms_notification", Bundle())
                }
            }
        }
        // instructionViews is filled only in the drop-off branch of initViews, so for recipient
        // contact info this loop finds no sections.
        if (instructionType != "pick_up") {
            // Each destination section yields its own model; a section whose notes and phone are
            // both empty adds nothing to the list.
            instructionViews.forEach { view ->
                val model = AdditionalInstructionsModel()
                val additionalNotes: EditText = view.findViewById(R.id.et_additional_intructions)
                if (TextUtils.isEmpty(additionalNotes.text)) {

                } else {
                    model.notes = additionalNotes.text.toString()
                }
                // On an invalid phone the section is expanded and its arrow flipped, so the error
                // is visible even if the user had collapsed it.
                if (!TextUtils.isEmpty(view.findViewById<EditText>(R.id.et_additional_instructions_phone).text) &&
                    !Utils.isPhoneNumberValid(
                        view.findViewById<EditText>(R.id.et_additional_instructions_phone).text.toString(),
                        view.findViewById<TextView>(R.id.tv_additional_instructions_isocode).text.toString()
                    )
                ) {
                    hasValidationError = true
                    view.findViewById<ImageButton>(R.id.ib_additional_instructions)
                        .setImageResource(R.drawable.ic_up)
                    view.findViewById<LinearLayout>(R.id.ll_additional_instructions_views).show()
                    view.findViewById<EditText>(R.id.et_additional_instructions_phone).run {
                        requestFocus()
                        error = getString(R.string.invalid_phone_number)
                    }
                } else {
                    // The field exists in the section layout, so this let runs and recipientPhone
                    // is the dial code plus the typed text; an empty phone field leaves just the
                    // dial code.
                    val recipientPhone =
                        view.findViewById<EditText>(R.id.et_additional_instructions_phone)?.let {
                            view.findViewById<TextView>(R.id.tv_additional_instructions_country).text
                                .toString() + it.text.toString()
                        }
                    val notify = view.findViewById<CheckBox>(R.id.cb_additional_intructions).isChecked
                    val countryCode = view.findViewById<TextView>(R.id.tv_additional_instructions_isocode).text.toString()
                    model.recipientPhone = recipientPhone
                    model.notify = notify
                    model.countryCode = countryCode
                }
                if (TextUtils.isEmpty(additionalNotes.text) && TextUtils.isEmpty(
                        view.findViewById<EditText>(R.id.et_additional_instructions_phone).text
                    )
                ) {

                } else {
                    // The tag must carry coordinates and place_name, which addDestinationViews
                    // writes only when the location has a place, manual or saved item; waypoint_id
                    // is optional and read through ?.
                    val placeName = view.tag as JsonObject
                    val coordinates = placeName["coordinates"].asString
                    val placeNameString = placeName["place_name"].asString
                    val waypointId = placeName["waypoint_id"]?.asString

                    hasLocations = true
                    model.placeName = placeNameString
                    model.coordinates = coordinates
                    waypointId?.let { model.waypointId = it }

                    // Same merge rule as the main model: replace the entry with a matching
                    // placeName, otherwise append.
                    val instruction =
                        existingAdditionalInstructions.firstOrNull { it.placeName == model.placeName }
                    if (instruction == null) {
                        existingAdditionalInstructions.add(model)
                    } else {
                        val index = existingAdditionalInstructions.indexOf(instruction)
                        existingAdditionalInstructions[index] = model
                    }

                    // These parameters are built but not attached to the logged events
                    val deliveryNotesParams = ParametersBuilder()
                    model.notes?.let {
                        deliveryNotesParams.param(
                            "delivery_notes",
                            it
                        )
                    }
                    // These are the same event names as the main drop-off form, so each filled-in
                    // destination logs its own set.
                    analytics?.logEvent("add_delivery_notes", Bundle())
                    analytics?.logEvent("add_drop_off_instructions", Bundle())
                    val deliveryPhoneParams = ParametersBuilder()
                    model.notes?.let {
                        deliveryPhoneParams.param(
                            "delivery_phone_number",
                            it
                        )
                    }
                    analytics?.logEvent("add_drop_off_number", Bundle())
                    if (model.notify == true) analytics?.logEvent("select_sms_notification", Bundle())
                }
            }
        }
        // The callback receives the list and both flags. Any exception it throws, including one
        // from an unassigned callback, is logged, and the sheet still dismisses.
        if (!hasValidationError) {
            try {
                callback.invoke(existingAdditionalInstructions, isPickUp, hasLocations)
            } catch (e: Exception) {
                Timber.e(e)
            }
            dismiss()
        }
    }


    /**
     * Anonymous TypeToken subclasses keep the full generic list type, so Gson rebuilds
     * AdditionalInstructionsModel elements; onCreate uses this one and onResume uses the one
     * below.
     */
    private class InstructionsListToken : TypeToken<MutableList<AdditionalInstructionsModel>>()

    private class InstructionsListSavedToken : TypeToken<List<AdditionalInstructionsModel>>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        /**
         * attachToRoot is false because the dialog fragment adds the returned view itself.
         */
        return inflater.inflate(R.layout.bfragment_additional_instructions, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set here because setStyle has to run before the dialog is created.
        setStyle(STYLE_NORMAL, R.style.AppBottomSheetDialogTheme)
        // A host of another activity type makes this cast throw; a missing host gives null, which
        // the ?. calls below tolerate.
        mainActivity = getActivity() as MainActivity?
        analytics = mainActivity?.let { FirebaseAnalytics.getInstance(it) }
        // A missing "type" makes this !! throw. getBoolean and getInt fall back to false and 0 for
        // absent keys, so those two reads throw only when there is no arguments Bundle at all.
        instructionType = arguments?.getString("type")!!
        isEdit = arguments?.getBoolean("isEdit")!!
        instructionIndex = arguments?.getInt("additional_instruction_index")!!
        existingAdditionalInstructions =
            Gson().fromJson(
                arguments?.getString("additional_instructions"), InstructionsListToken().type
            )
    }

    /**
     * The first resume after the view is created re-parses the list from the arguments and reruns
     * initViews. On first display initViews therefore runs twice, once from onViewCreated and once
     * here. instructionIndex is not re-read here; it keeps the value set in onCreate.
     */
    override fun onResume() {
        if (!hasResumedViews) {
            instructionType = arguments?.getString("type")!!
            isEdit = arguments?.getBoolean("isEdit")!!
            existingAdditionalInstructions =
                Gson().fromJson(
                    arguments?.getString("additional_instructions"),
                    InstructionsListSavedToken().type
                )
            initViews()
            hasResumedViews = true
        }
        super.onResume()
    }

    /**
     * The flag is cleared so that the next onResume re-parses the list and reruns initViews. The
     * watchers are attached here rather than in initViews, so that second run does not add them
     * twice.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        hasResumedViews = false
        initViews()
        setupNotesWatcher()
        setupPhoneWatcher()
        setupCheckBoxListener()
    }

    /**
     * Resets the main country row to the user's default, sets titles and prefilled values for the
     * instruction type, and wires the country picker, close and save buttons.
     */
    private fun initViews() {
        // Animates the layout changes made in this pass, such as swapping in the recipient block.
        TransitionManager.beginDelayedTransition(requireView().findViewById<NestedScrollView>(R.id.nsv_additional_instructions))

        val regexPhoneHelper = CountryPicker.Builder().with(requireActivity()).build()
        val countryCode = StorageUtils.getUser()?.countryCode
        // This !! throws when no user is stored or the user has no country code.
        selectedCountry = regexPhoneHelper.getCountryByISO(countryCode!!)
        requireView().findViewById<ImageView>(R.id.iv_additional_instructions_flag)
            .setImageResource(selectedCountry.flagResId)
        requireView().findViewById<TextView>(R.id.tv_additional_instructions_country).text = selectedCountry.dialCode
        requireView().findViewById<TextView>(R.id.tv_additional_instructions_isocode).text = selectedCountry.code

        when (instructionType) {
            "drop_off" -> {
                if (isEdit) {
                    // Only negative values are skipped here; the index must also be inside the
                    // list, or the lookups below throw.
                    if (instructionIndex >= 0) {
                        requireView().findViewById<TextView>(R.id.tv_additional_instructions_title).text =
                            getString(R.string.text_edit_drop_off_instructions)
                        requireView().findViewById<EditText>(R.id.et_additional_intructions)
                            .setText(existingAdditionalInstructions[instructionIndex].notes)
                        val phoneNumber = existingAdditionalInstructions[instructionIndex].recipientPhone
                        phoneNumber?.let {
                            requireView().findViewById<EditText>(R.id.et_additional_instructions_phone)
                                .setText(it.takeLast(9))
                        }
                        existingAdditionalInstructions[instructionIndex].notify?.let {
                            requireView().findViewById<CheckBox>(R.id.cb_additional_intructions).isChecked =
                                it
                        }
                    }
                } else {
                    requireView().findViewById<TextView>(R.id.tv_additional_instructions_title).text =
                        getString(R.string.text_add_drop_off_instructions)
                }
                // The subtitle gets "at " plus the first drop-off's name, or an empty string when
                // that location cannot be read.
                requireView().findViewById<TextView>(R.id.tv_additional_intructions).text =
                    String.format(getString(R.string.text_drop_off_instructions), getDropOffPlaceLabel())
                val location =
                    mainActivity?.selectedLocations?.getOrNull(1)
                // This name-based prefill runs after the index-based one above, so a matching
                // entry overwrites the values just set.
                val instruction = location?.placeName?.let { findInstructionByPlaceName(it) }
                instruction?.let { populateFields(it) }
                addDestinationViews()
            }
            "pick_up" -> {
                val title: TextView = requireView().findViewById(R.id.tv_additional_instructions_title)
                if (isEdit) {
                    title.text = getString(R.string.text_edit_pick_up_instructions)
                    // Pick-up editing reads element 0, so it needs a non-empty list and treats the
                    // first entry as the pick-up one.
                    requireView().findViewById<EditText>(R.id.et_additional_intructions)
                        .setText(existingAdditionalInstructions[0].notes)
                    val phoneNumber = existingAdditionalInstructions[0].recipientPhone
                    phoneNumber?.let {
                        requireView().findViewById<EditText>(R.id.et_additional_instructions_phone)
                            .setText(it.takeLast(9))
                    }
                    existingAdditionalInstructions[0].notify?.let {
                        requireView().findViewById<CheckBox>(R.id.cb_additional_intructions).isChecked =
                            it
                    }
                } else {
                    title.text = getString(R.string.text_add_pick_up_instructions)
                }
                val subTitle: TextView = requireView().findViewById(R.id.tv_additional_intructions)
                subTitle.text = String.format(getString(R.string.text_pickup_instructions), getPickUpPlaceName())
                // With no selected locations getPickUpPlaceName returns "", so the lookup matches
                // only an entry whose placeName is empty.
                getPickUpPlaceName()?.let {
                    val instruction = findInstructionByPlaceName(it)
                    instruction?.let { instruction -> populateFields(instruction) }
                }
            }
            "recipient_contact_info" -> {
                val title: TextView = requireView().findViewById(R.id.tv_additional_instructions_title)
                title.text = getString(R.string.recipient_contact_info)
                // Recipient mode shows the recipient block and hides the general notes block.
                requireView().findViewById<LinearLayout>(R.id.ll_recipient_instructions).show()
                requireView().findViewById<LinearLayout>(R.id.ll_additional_instructions).gone()
                val instruction =
                    findInstructionByPlaceName("recipient_contact_info")
                instruction?.let { populateFields(it) }
            }
        }
        // This picker updates only the main form's country row; each destination section wires its
        // own.
        requireView().findViewById<LinearLayout>(R.id.ll_additional_instructions_country).setOnClickListener {
            showCountryPicker { country ->
                requireView().findViewById<ImageView>(R.id.iv_additional_instructions_flag)
                    .setImageResource(country.flagResId)
                requireView().findViewById<TextView>(R.id.tv_additional_instructions_country).text = country.dialCode
                requireView().findViewById<TextView>(R.id.tv_additional_instructions_isocode).text = country.code
            }
        }
        // Both buttons go to onClick; in the main form this button closes the sheet without
        // saving.
        requireView().findViewById<ImageButton>(R.id.ib_additional_instructions).setOnClickListener(this)
        val btnSave: Button = requireView().findViewById(R.id.btn_additional_intructions)
        btnSave.setOnClickListener(this)
        // The update button starts grey; the notes and phone watchers and the checkbox listener
        // turn it to the primary colour on the first change.
        if (isEdit) {
            btnSave.text = getString(R.string.text_update_instructions)
            btnSave.setBackgroundColor(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.colorStatusGrey
                )
            )
        }
    }

    /**
     * Builds one collapsible section for every selected location after the first two, prefilled
     * from any entry with the same place name, and records it in instructionViews.
     */
    private fun addDestinationViews() {
        if (mainActivity?.selectedLocations?.size!! > 2) {
            // Old views are removed and the list cleared first because initViews, and so this
            // method, runs again on the first resume. Without this, destination views would pile
            // up.
            requireView().findViewById<LinearLayout>(R.id.ll_destination_instructions).removeAllViews()
            instructionViews.clear()

            // Runs from 3 to the list size and reads index destination - 1. For example, with 4
            // selected locations, destinations 3 and 4 read indices 2 and 3.
            for (destination in 3..mainActivity?.selectedLocations?.size!!) {
                val location: LocationItem = mainActivity?.selectedLocations!![destination - 1]
                val additionalInstructionView: View = layoutInflater.inflate(
                    R.layout.layout_additional_intructions,
                    requireView().findViewById<LinearLayout>(R.id.ll_destination_instructions),
                    false
                )
                // Place, manual and saved items are applied in turn; addProperty with an existing
                // key replaces it, so the last one present wins. The first two write "lat, lng"
                // with a space, the saved case without one.
                val tag = JsonObject()
                location.place?.let {
                    val coordinates =
                        "${it.latLng?.latitude}, ${it.latLng?.longitude}"
                    val placeName = it.name.toString()
                    tag.addProperty("coordinates", coordinates)
                    tag.addProperty("place_name", placeName)
                }
                location.manualLocationItem?.let {
                    val coordinates =
                        "${it.latLng?.latitude}, ${it.latLng?.longitude}"
                    val placeName = it.streetAddress

                    tag.addProperty("coordinates", coordinates)
                    tag.addProperty("place_name", placeName)
                }
                location.savedLocationItem?.let {
                    val coordinates =
                        "${location.latLng?.latitude},${location.latLng?.longitude}"
                    val placeName = it.placeName

                    tag.addProperty("coordinates", coordinates)
                    tag.addProperty("place_name", placeName)
                }
                location.waypointId?.let { tag.addProperty("waypoint_id", it) }
                additionalInstructionView.tag = tag
                // Each section starts with the default country, and a prefilled entry may replace
                // it below.
                additionalInstructionView.findViewById<ImageView>(R.id.iv_additional_instructions_flag)
                    .setImageResource(selectedCountry.flagResId)
                additionalInstructionView.findViewById<TextView>(R.id.tv_additional_instructions_country).text =
                    selectedCountry.dialCode
                additionalInstructionView.findViewById<TextView>(R.id.tv_additional_instructions_isocode).text =
                    selectedCountry.code

                // Prefill matches on location.placeName; a null name leaves the section blank.
                val instruction =
                    location.placeName?.let { findInstructionByPlaceName(it) }
                instruction?.let {
                    additionalInstructionView.findViewById<EditText>(R.id.et_additional_intructions)
                        .setText(it.notes)
                    val checkBox =
                        additionalInstructionView.findViewById<CheckBox>(R.id.cb_additional_intructions)
                    // A missing notify value counts as unticked.
                    checkBox.isChecked = it.notify ?: false
                    if (it.recipientPhone != null) {
                        checkBox.show()
                        // The stored number has its dial code removed for display. For example,
                        // "+15550100" with dial code "+1" shows "5550100"; removePrefix leaves the
                        // number unchanged if it does not start with that code.
                        it.countryCode?.let { countryCode ->
                            val iso =
                                getCountryByIso(countryCode)
                            additionalInstructionView.findViewById<EditText>(
                                R.id.et_additional_instructions_phone
                            )
                                .setText(
                                    it.recipientPhone?.removePrefix(iso.dialCode)
                                )
                            additionalInstructionView.findViewById<TextView>(
                                R.id.tv_additional_instructions_country
                            ).text =
                                iso.dialCode
                            additionalInstructionView.findViewById<ImageView>(R.id.iv_additional_instructions_flag)
                                .setImageResource(iso.flagResId)
                        }
                    }
                }
                // The lambda captures this section's view, so a country chosen here changes only
                // this section.
                additionalInstructionView.findViewById<LinearLayout>(R.id.ll_additional_instructions_country)
                    .setOnClickListener {
                        showCountryPicker { country ->
                            additionalInstructionView.findViewById<ImageView>(R.id.iv_additional_instructions_flag)
                                .setImageResource(country.flagResId)
                            additionalInstructionView.findViewById<TextView>(R.id.tv_additional_instructions_country).text =
                                country.dialCode
                            additionalInstructionView.findViewById<TextView>(R.id.tv_additional_instructions_isocode).text =
                                country.code
                        }
                    }
                val title: TextView = additionalInstructionView.findViewById(R.id.tv_additional_instructions_title)
                // The leading space separates the format text from the place name.
                title.text = String.format(
                    getString(R.string.text_drop_off_instructions),
                    " " + location.placeName
                )
                // Both the arrow button and the header row expand or collapse the section.
                additionalInstructionView.findViewById<ImageButton>(R.id.ib_additional_instructions)
                    .setOnClickListener {
                        toggleInstructionsVisibility(
                            additionalInstructionView
                        )
                    }
                additionalInstructionView.findViewById<LinearLayout>(R.id.ll_additional_instructions_header)
                    .setOnClickListener {
                        toggleInstructionsVisibility(
                            additionalInstructionView
                        )
                    }
                // Sections are kept in location order, the same order saveInstructions reads them.
                instructionViews.add(additionalInstructionView)
                requireView().findViewById<LinearLayout>(R.id.ll_destination_instructions).addView(additionalInstructionView)
            }
        }
    }

    /**
     * Any change to the notify box switches the save button to the primary colour.
     */
    private fun setupCheckBoxListener() {
        requireView().findViewById<CheckBox>(R.id.cb_additional_intructions)
            .setOnCheckedChangeListener { _: CompoundButton, _: Boolean ->
                requireView().findViewById<Button>(R.id.btn_additional_intructions).setBackgroundColor(
                    ContextCompat.getColor(
                        requireContext(), R.color.colorPrimary
                    )
                )
            }
    }

    /**
     * Returns the first entry with this exact placeName, or null when none matches.
     */
    private fun findInstructionByPlaceName(placeName: String): AdditionalInstructionsModel? {
        return existingAdditionalInstructions.firstOrNull { it.placeName == placeName }
    }

    /**
     * Notes go to the recipient field or the general notes field, depending on the type. The
     * notify checkbox is shown when notify is true or a phone is stored. The phone digits and
     * country are restored only when a countryCode is stored too.
     */
    private fun populateFields(instruction: AdditionalInstructionsModel) {
        if (instructionType == "recipient_contact_info") {
            requireView().findViewById<EditText>(R.id.et_recepient_intructions)
                .setText(instruction.notes)
        } else {
            requireView().findViewById<EditText>(R.id.et_additional_intructions)
                .setText(instruction.notes)
        }
        if (instruction.notify == true) requireView().findViewById<CheckBox>(R.id.cb_additional_intructions).show()
        val checkBox = requireView().findViewById<CheckBox>(R.id.cb_additional_intructions)
        checkBox.isChecked = instruction.notify ?: false
        instruction.recipientPhone?.let {
            checkBox.show()
            instruction.countryCode?.let { c ->
                val iso = getCountryByIso(c)
                requireView().findViewById<EditText>(R.id.et_additional_instructions_phone)
                    .setText(it.removePrefix(iso.dialCode))
                requireView().findViewById<TextView>(R.id.tv_additional_instructions_country).text = iso.dialCode
                requireView().findViewById<ImageView>(R.id.iv_additional_instructions_flag)
                    .setImageResource(iso.flagResId)
            }
        }
    }

    /**
     * Expanding shows the body, flips the arrow and attaches a phone watcher for that section;
     * collapsing only hides the body and flips the arrow back.
     */
    private fun toggleInstructionsVisibility(view: View) {
        TransitionManager.beginDelayedTransition(view.findViewById<LinearLayout>(R.id.ll_additional_instructions_header))
        if (view.findViewById<LinearLayout>(R.id.ll_additional_instructions_views)
                .visibility == View.GONE
        ) {
            view.findViewById<LinearLayout>(R.id.ll_additional_instructions_views).show()
            view.findViewById<ImageButton>(R.id.ib_additional_instructions)
                .setImageResource(R.drawable.ic_up)
            view.findViewById<EditText>(R.id.et_additional_instructions_phone)
                .addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(
                        s: CharSequence?,
                        start: Int,
                        count: Int,
                        after: Int
                    ) {

                    }

                    override fun onTextChanged(
                        s: CharSequence?,
                        start: Int,
                        before: Int,
                        count: Int
                    ) {
                        // This recolours the main save button, not anything inside the section.
                        requireView().findViewById<Button>(R.id.btn_additional_intructions).setBackgroundColor(
                            ContextCompat.getColor(
                                requireContext(), R.color.colorPrimary
                            )
                        )
                        // From six characters on, a valid number shows the notify box and an
                        // invalid one sets an error. Shorter input hides the box, and an invalid
                        // number leaves its visibility unchanged.
                        if (s?.length!! >= 6) {
                            if (Utils.isPhoneNumberValid(
                                    s.toString(),
                                    view.findViewById<TextView>(R.id.tv_additional_instructions_isocode).text
                                        .toString()
                                )
                            ) {
                                view.findViewById<CheckBox>(R.id.cb_additional_intructions).show()
                            } else {
                                view.findViewById<EditText>(R.id.et_additional_instructions_phone).error =
                                    getString(R.string.invalid_phone_number)
                            }
                        } else {
                            view.findViewById<CheckBox>(R.id.cb_additional_intructions).gone()
                        }
                    }

                    override fun afterTextChanged(s: Editable?) {}
                })
        } else {
            view.findViewById<LinearLayout>(R.id.ll_additional_instructions_views).gone()
            view.findViewById<ImageButton>(R.id.ib_additional_instructions)
                .setImageResource(R.drawable.ic_down)
        }
    }

    /**
     * Builds a new picker on each call and returns the country for the given ISO code.
     */
    private fun getCountryByIso(c: String): Country {
        return CountryPicker.Builder().with(requireActivity())
            .build().getCountryByISO(c)
    }

    /**
     * Returns "at " plus the first drop-off's name. A null activity, a null list or fewer than two
     * locations throws inside the try, which is logged, and "" is returned.
     */
    private fun getDropOffPlaceLabel(): String {
        var placeName = ""
        try {
            placeName = "at " + mainActivity?.selectedLocations!![1].placeName
        } catch (e: Exception) {
            Timber.e(e)
        }
        return placeName
    }

    /**
     * Returns "" for a null or empty list, and null when the first location has no name; any
     * exception is logged and the current value returned.
     */
    private fun getPickUpPlaceName(): String? {
        var placeName: String? = ""
        try {
            val locations = mainActivity?.selectedLocations
            if (!locations.isNullOrEmpty()) {
                placeName = locations[0].placeName
            }
        } catch (e: Exception) {
            Timber.e(e)
        }
        return placeName
    }

    /**
     * The notes watcher only switches the save button to the primary colour.
     */
    private fun setupNotesWatcher() {
        requireView().findViewById<EditText>(R.id.et_additional_intructions)
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {

                }

                override fun onTextChanged(
                    s: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                    requireView().findViewById<Button>(R.id.btn_additional_intructions).setBackgroundColor(
                        ContextCompat.getColor(
                            requireContext(), R.color.colorPrimary
                        )
                    )
                }

                override fun afterTextChanged(s: Editable?) {

                }
            })
    }

    private fun setupPhoneWatcher() {
        requireView().findViewById<EditText>(R.id.et_additional_instructions_phone)
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {

                }

                override fun onTextChanged(
                    s: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                    requireView().findViewById<Button>(R.id.btn_additional_intructions).setBackgroundColor(
                        ContextCompat.getColor(
                            requireContext(), R.color.colorPrimary
                        )
                    )
                    // For recipient contact info only the recolouring applies; the number is not
                    // checked while typing and the notify box is left alone.
                    if (instructionType == "recipient_contact_info") {
                        return
                    }
                    // From nine characters on, a valid number shows the notify box and an invalid
                    // one sets an error. Shorter input hides the box.
                    if (s?.length!! >= 9) {
                        if (Utils.isPhoneNumberValid(s.toString(),
                                requireView().findViewById<TextView>(R.id.tv_additional_instructions_isocode).text
                                    .toString()
                            )
                        ) {
                            requireView().findViewById<CheckBox>(R.id.cb_additional_intructions).show()
                        } else {
                            requireView().findViewById<EditText>(R.id.et_additional_instructions_phone).error =
                                getString(R.string.invalid_phone_number)
                        }
                    } else {
                        requireView().findViewById<CheckBox>(R.id.cb_additional_intructions).gone()
                    }
                }

                override fun afterTextChanged(s: Editable?) {

                }
            })
    }

    /**
     * Opens a searchable country dialog on the host activity and forwards the chosen country to
     * the listener; a null mainActivity makes the !! throw.
     */
    private fun showCountryPicker(listener: (Country) -> Unit) {
        val builder = CountryPicker.Builder()
            .with(requireActivity())
            .listener(object : CountryAction {
                override fun onCountrySelected(country: Country) {
                    listener(country)
                }
            }).sortBy(1)
        builder.theme(1)
        builder.canSearch(true)
        val picker = builder.build()
        picker.showDialog(mainActivity!!)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Compares by identity with the main form's views; the destination sections' buttons have
     * their own listeners and never reach here.
     */
    override fun onClick(v: View?) {

        when (v) {
            requireView().findViewById<ImageButton>(R.id.ib_additional_instructions) -> dismiss()
            requireView().findViewById<Button>(R.id.btn_additional_intructions) -> saveInstructions()
        }
    }
}
