/*
 * Lets a user change the pickup and destination of an existing order, re-price it, and submit the
 * change along with any payment it needs. bind fills the two text fields and MainActivity's
 * selected locations from the order. Typing filters place suggestions, and a tapped suggestion is
 * resolved through GeoDataClient and written into slot 0 or 1 by selectPlace. refreshPrice then
 * asks the shared OrderViewModel for a price, and showPriceBreakdown fills in the totals and
 * enables the update button. Submitting calls editOrder directly or first settles a balance by
 * card or M-Pesa, possibly through TDSActivity and a Handler poll, all gated by shared fields such
 * as paymentPending, balanceDue and currency.
 */
package com.cysavio.view.fragments

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.common.data.DataBufferUtils
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.libraries.places.compat.GeoDataClient
import com.google.android.libraries.places.compat.Place
import com.google.android.libraries.places.compat.PlaceBufferResponse
import com.google.android.libraries.places.compat.Places
import com.google.firebase.analytics.ktx.ParametersBuilder
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.ralmedex.co.ke.sendyy.R
import com.cysavio.classes.others.AnalyticsTracker
import com.cysavio.classes.others.FirebaseAnalyticsHelper
import com.cysavio.model.CardItem
import com.cysavio.model.SavedLocationItem
import com.cysavio.model.UserItem
import app.api.entities.ResultStatus as ApiResponseStatus
import app.adapters.LocationSuggestionAdapter
import com.cysavio.utilities.ApiUtils
import com.cysavio.utilities.BottomSheetUtils
import com.cysavio.utilities.ErrorUtils
import com.cysavio.utilities.StorageUtils
import com.cysavio.utilities.Utils
import com.cysavio.utilities.getAfterCheck
import com.cysavio.utilities.toast
import com.cysavio.view.activities.MainActivity
import com.cysavio.view.activities.PaymentMethods
import com.cysavio.view.activities.TDSActivity
import com.cysavio.view.views.ListLinearLayoutManager
import com.cysavio.view.views.RecyclerTouchListener
import app.network.callbacks.OrderViewModel
import org.json.JSONException
import timber.log.Timber
import java.util.ArrayList
import javax.inject.Inject

/**
 * Fragment that is also the click listener for the back arrow, update button, add-stop icon and
 * payment method label, all routed through onClick by view id.
 */
class EditLocations : Fragment(), View.OnClickListener {

    /**
     * Gate read by requestPaymentStatus, which sends editOrder only while this is true; it is set
     * just before each path that should end in an edit.
     */
    private var paymentPending: Boolean = false
    /**
     * Set after an ERRORMESSAGE failure so that a later ERROR result from editOrder does not show
     * a second message.
     */
    var dismissed: Boolean = false
    private var viewModel: OrderViewModel? = null
    lateinit var rootView: View
    @Inject
    lateinit var analytics: AnalyticsTracker
    @Inject
    lateinit var googleAnalyticsProvider: FirebaseAnalyticsHelper
    private var bottomSheetUtils: BottomSheetUtils? = null
    private var mainActivity: MainActivity? = null
    private var suggestionsAdapter: LocationSuggestionAdapter? = null
    private var geoDataClient: GeoDataClient? = null
    private var layoutManager: ListLinearLayoutManager? = null
    private var user: UserItem? = null
    private var handler: Handler? = null
    private var pollRunnable: Runnable? = null

    /**
     * Amount already paid on the order, as passed to bind; subtracted from totalCost wherever the
     * remaining cost is worked out.
     */
    private var amountPaid: Int = 0
    /**
     * Cost of the tier matching vendorType, taken from the latest price response; zero until one
     * arrives.
     */
    private var totalCost: Int = 0
    /**
     * Amount still owed after the running balance, written only by onBalanceResponse and sent by
     * both charge requests.
     */
    private var balanceDue: Int = 0
    private var vendorType: Int = 0
    private var paymentMode: Int = 0
    private var paymentMethod = 0
    private var paymentState = 0
    /**
     * Order id passed to bind; used for editOrder, card charges and reopening the tracking sheet.
     */
    private var trackingId: String? = null
    /**
     * Tier id taken from the price response, sent with editOrder and to the payment method screen.
     */
    private var orderNumber: String? = null
    /**
     * Currency from the price response, sent with balance and charge requests, so a price must
     * arrive before any of them.
     */
    private var currency: String? = null

    /**
     * Picks which field and which location slot a chosen suggestion goes to: true for pickup (slot
     * 0), false for destination (slot 1).
     */
    private var editingPickup: Boolean = false
    /**
     * When true the pickup field gets the disabled background and typing in it starts no search;
     * the destination field is not affected.
     */
    private var editDisabled: Boolean = false
    /**
     * Set to true only by showPriceBreakdown, so the update button refuses to submit until a price
     * for the new locations has been shown.
     */
    private var canUpdate: Boolean = false

    /**
     * The order's locations as passed to bind, used to refill the other slot when only one
     * location has been chosen again.
     */
    private var savedLocations = ArrayList<SavedLocationItem>()

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 198 is the request code used by startPaymentFlow for TDSActivity, so only that screen's
        // OK result gets here.
        if (requestCode == 198 && resultCode == Activity.RESULT_OK) {
            val resultStatus = data?.extras?.get("status") as ApiResponseStatus
            val responseData = data?.extras?.getString("data")
            val jsonObject: JsonObject? =
                    if (responseData != null) {
                        // The "data" extra is the JSON text of the payment result; it is parsed
                        // back so that it follows the same path as a direct card charge response.
                        JsonParser().parse(responseData) as JsonObject
                    } else {
                        null
                    }
            // Reuses onResponse, so a result from TDSActivity can itself lead to another
            // TDSActivity round or to polling.
            onResponse(resultStatus, jsonObject)
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {

        rootView = inflater.inflate(com.ralmedex.co.ke.sendyy.R.layout.fragment_edit_locations, container, false)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
    }

    override fun onDestroyView() {
        stopPolling()
        super.onDestroyView()
    }

    /**
     * Runs on every return to the fragment, including after the payment method screen, so the
     * stored user's method replaces the one given to bind.
     */
    override fun onResume() {
        super.onResume()
        user = StorageUtils.getUser()
        // With no stored user, paymentMethod keeps its previous value and only the label is
        // refreshed.
        if (user != null)
            paymentMethod = user!!.paymentMethod
        when (paymentMethod) {
            1 -> {
                rootView.findViewById<TextView>(R.id.tv_payment_method).text =
                        getString(R.string.text_mpesa)
            }
            2 -> {
                rootView.findViewById<TextView>(R.id.tv_payment_method).text =
                        getString(R.string.text_card)
            }
            5 -> {
                rootView.findViewById<TextView>(R.id.tv_payment_method).text =
                        getString(R.string.text_mpesa_on_delivery)
            }
            else -> {
                rootView.findViewById<TextView>(R.id.tv_payment_method).text =
                        getString(R.string.text_select_pay_method)

                // Only when a running balance is known: for example a balance of 500 against
                // totalCost 1000 and amountPaid 300 (700 left) keeps the select prompt, while 800
                // shows the running balance label.
                user?.runningBalance?.let {
                    if (user?.runningBalance!! < totalCost - amountPaid)
                        rootView.findViewById<TextView>(R.id.tv_payment_method).text =
                                getString(R.string.text_select_pay_method)
                    else
                        rootView.findViewById<TextView>(R.id.tv_payment_method).text =
                                getString(R.string.text_running_balance)
                }
            }
        }


    }

    override fun onClick(v: View?) {
        when (v?.id) {
            com.ralmedex.co.ke.sendyy.R.id.iv_back -> {
                resetBottomSheet()
            }
            com.ralmedex.co.ke.sendyy.R.id.btn_update_locations -> {
                // The progress bar is shown before the check so that the refusal path has to hide
                // it again.
                Utils.showView(rootView.findViewById<ProgressBar>(R.id.progressBar))
                if (canUpdate) {
                    submitUpdate()
                } else {
                    Utils.hideView(rootView.findViewById<ProgressBar>(R.id.progressBar))
                    Utils.showMessageFromString(requireContext(), getString(R.string.text_edit_locations_disallowed))
                }
            }
            com.ralmedex.co.ke.sendyy.R.id.iv_add_stop -> {
                mainActivity?.bottomSheetUtils?.showAddStopsBottomSheet(true)
                googleAnalyticsProvider.logEvent("add_destination")
                googleAnalyticsProvider.logEvent("select_add_destination")
            }
            com.ralmedex.co.ke.sendyy.R.id.tv_payment_method -> {

                // userType 1 with paymentPlan 2 gets the post-paid account message and never
                // reaches the method screen.
                if (user?.userType == 1) {
                    if (user?.paymentPlan == 2) {
                        Utils.showMessage(context, R.string.text_post_paid_account_message)
                        return
                    }
                }
                // The method screen opens only when the running balance is below the remaining
                // cost (or there is no stored user) and the method is not 5. The edit flag is both
                // passed in the intent and stored.
                if (paymentMethod != 5) {
                    if (user?.runningBalance?.let { it < totalCost - amountPaid } != false) {
                        val intent = Intent(activity, PaymentMethods::class.java)
                        intent.putExtra("vendor_type", vendorType)
                        // Only the unpaid part is sent as the cost, for example 1000 minus 300
                        // paid gives 700.
                        intent.putExtra("cost", totalCost - amountPaid)
                        intent.putExtra("order_number", orderNumber)
                        intent.putExtra("isEdit", true)
                        StorageUtils.saveIsEditStatus(true)
                        startActivity(intent)
                    }

                }

            }

        }
    }

    /**
     * Drops the chosen locations, collapses the edit sheet and returns to tracking; trackingId
     * must have been set by bind, as the !! throws on null.
     */
    private fun resetBottomSheet() {
        mainActivity?.selectedLocations?.clear()
        bottomSheetUtils = mainActivity?.bottomSheetUtils
        bottomSheetUtils?.collapseBottomSheet(
                bottomSheetUtils?.getBottomSheet(com.ralmedex.co.ke.sendyy.R.id.bsEditLocations)
        )
        bottomSheetUtils?.showTrackingBottomSheet(trackingId!!, false)
    }

    /**
     * Injection has to come first, since the click handler and selectPlace use the injected
     * analytics helpers.
     */
    private fun initViews() {
        Utils.component?.inject(this)
        // Assumes the host is MainActivity; the later !! calls throw if there is no activity.
        mainActivity = activity as MainActivity?
        geoDataClient = Places.getGeoDataClient(mainActivity!!)
        layoutManager = ListLinearLayoutManager(mainActivity!!)
        rootView.findViewById<RecyclerView>(R.id.rvLocationSuggestions).layoutManager = layoutManager
        // The ViewModel is scoped to the activity, so it is the same instance that other screens
        // of MainActivity get.
        viewModel = ViewModelProviders.of(mainActivity!!)
                .get(OrderViewModel::class.java)
        rootView.findViewById<ImageView>(R.id.iv_back).setOnClickListener(this)
        rootView.findViewById<Button>(R.id.btn_update_locations).setOnClickListener(this)
        rootView.findViewById<ImageView>(R.id.iv_add_stop).setOnClickListener(this)
        rootView.findViewById<TextView>(R.id.tv_payment_method).setOnClickListener(this)
        // May leave the adapter null when no map bounds are stored yet; bind tries again.
        initSuggestionsAdapter()
        setupTextWatchers()
        setupSuggestionList()
    }

    /**
     * Needs the view to exist and orderLocations to hold at least two items, pickup at index 0 and
     * destination at index 1.
     */
    fun bind(orderLocations: ArrayList<SavedLocationItem>, editDisabled: Boolean, trackingId: String?, amountPaid: Int,
             vendorType: Int, paymentMethod: Int, paymentMode: Int) {
        // On a first start the map's bounds are stored only after initViews, once the map is ready
        initSuggestionsAdapter()
        // Resets the panels to the unpriced state: cost warning visible, payment panels,
        // suggestions and progress hidden.
        Utils.showView(rootView.findViewById<ImageView>(R.id.iv_cost_warning))
        Utils.showView(rootView.findViewById<TextView>(R.id.tv_cost_warning))
        Utils.hideView(rootView.findViewById<LinearLayout>(R.id.ll_payment_management))
        Utils.hideView(rootView.findViewById<RecyclerView>(R.id.rvLocationSuggestions))
        Utils.hideView(rootView.findViewById<LinearLayout>(R.id.ll_payment_method))
        Utils.hideView(rootView.findViewById<ProgressBar>(R.id.progressBar))

        user = StorageUtils.getUser()
        this.trackingId = trackingId
        this.amountPaid = amountPaid
        this.editDisabled = editDisabled
        savedLocations = orderLocations
        this.vendorType = vendorType
        this.paymentMethod = paymentMethod
        this.paymentMode = paymentMode
        if (editDisabled) {
            rootView.findViewById<EditText>(R.id.et_pickup_locations).setBackgroundResource(com.ralmedex.co.ke.sendyy.R.drawable.background_disabled_edit_text)
        } else {
            rootView.findViewById<EditText>(R.id.et_pickup_locations).setBackgroundResource(com.ralmedex.co.ke.sendyy.R.drawable.background_edit_text)
        }
        // setText fires the text watchers, so both calls also start a suggestion search and leave
        // editingPickup false after the second one.
        rootView.findViewById<EditText>(R.id.et_pickup_locations).setText(orderLocations[0].placeName)
        rootView.findViewById<EditText>(R.id.et_destination_locations).setText(orderLocations[1].placeName)

        // Loads each saved location into MainActivity at its own index, so the selection matches
        // the order before any edit.
        for (index in 0 until savedLocations.size) {
            mainActivity?.addLocationItems(index, null, null, null, null, savedLocations[index])
        }
    }


    private fun setupSuggestionList() {
        rootView.findViewById<RecyclerView>(R.id.rvLocationSuggestions).addOnItemTouchListener(
                RecyclerTouchListener(
                        mainActivity!!, object :
                        RecyclerTouchListener.OnItemGestureListener {
                    override fun onItemClick(view: View?, position: Int?) {
                        suggestionsAdapter?.getItem(position)?.let {

                            // Suggestions hold only a place id, so the full Place is fetched
                            // before it can be used.
                            geoDataClient?.getPlaceById(it.placeId!!)
                                    ?.addOnCompleteListener(OnCompleteListener<PlaceBufferResponse> { task ->
                                        try {
                                            // freezeAndClose copies the buffer into a list and
                                            // releases it; the first place goes to selectPlace,
                                            // and any failure, such as an empty result, is only
                                            // logged.
                                            selectPlace(DataBufferUtils.freezeAndClose(task.result)[0], null)
                                        } catch (e: java.lang.Exception) {
                                            Timber.e(e)
                                        }
                                    })
                        }
                    }

                    override fun onItemLongPress(view: View?, position: Int?) {
                        suggestionsAdapter?.getItem(position)?.let {

                            // Long press behaves the same as a tap.
                            geoDataClient?.getPlaceById(it.placeId!!)
                                    ?.addOnCompleteListener(OnCompleteListener<PlaceBufferResponse> { task ->
                                        try {
                                            selectPlace(DataBufferUtils.freezeAndClose(task.result)[0], null)
                                        } catch (e: java.lang.Exception) {
                                            Timber.e(e)
                                        }
                                    })
                        }
                    }

                    // Double tap is ignored.
                    override fun onItemDoubleTap(view: View?, position: Int?) {
                    }
                }
                )
        )
    }

    private fun setupTextWatchers() {
        rootView.findViewById<EditText>(R.id.et_pickup_locations)
                .addTextChangedListener(object : TextWatcher {
                    // Called for programmatic setText as well as typing, so bind and selectPlace
                    // also land in these callbacks.
                    override fun afterTextChanged(s: Editable) {
                        suggestionsAdapter?.notifyDataSetChanged()
                    }

                    override fun onTextChanged(
                            s: CharSequence,
                            start: Int,
                            before: Int,
                            count: Int
                    ) {
                        // Set even when editing is disabled, so a later selection still goes to
                        // the pickup slot.
                        editingPickup = true
                        if (!editDisabled) {
                            Utils.showView(rootView.findViewById<RecyclerView>(R.id.rvLocationSuggestions))
                            // Tells the adapter which field is active: true for pickup here, false
                            // in the destination watcher.
                            suggestionsAdapter?.setHighlighted(true)
                            searchLocations(s)
                        }

                    }

                    override fun beforeTextChanged(
                            s: CharSequence, start: Int, count: Int,
                            after: Int
                    ) {
                    }
                })

        rootView.findViewById<EditText>(R.id.et_destination_locations)
                .addTextChangedListener(object : TextWatcher {
                    override fun afterTextChanged(s: Editable) {
                        suggestionsAdapter?.notifyDataSetChanged()
                    }

                    override fun onTextChanged(
                            s: CharSequence,
                            start: Int,
                            before: Int,
                            count: Int
                    ) {
                        // No editDisabled check here: the destination can always be searched.
                        editingPickup = false
                        Utils.showView(rootView.findViewById<RecyclerView>(R.id.rvLocationSuggestions))
                        suggestionsAdapter?.setHighlighted(false)
                        searchLocations(s)
                    }

                    override fun beforeTextChanged(
                            s: CharSequence, start: Int, count: Int,
                            after: Int
                    ) {
                    }
                })
    }

    /**
     * Builds the adapter only when both the activity and stored LatLngBounds exist; otherwise the
     * previous adapter, or none, stays in place.
     */
    private fun initSuggestionsAdapter() {
        mainActivity?.let {
            StorageUtils.getLatLngBounds()?.let { bounds ->
                suggestionsAdapter = LocationSuggestionAdapter(
                        it, bounds,
                        rootView.findViewById<ProgressBar>(R.id.progressBar)
                )
                rootView.findViewById<RecyclerView>(R.id.rvLocationSuggestions).adapter =
                        suggestionsAdapter
            }

        }

    }

    private fun searchLocations(s: CharSequence) {
        try {
            // Empty text hides the spinner but still runs the filter with an empty string.
            if (s.isNotEmpty()) {
                Utils.showView(rootView.findViewById<ProgressBar>(R.id.progressBar))
                Utils.showView(rootView.findViewById<RecyclerView>(R.id.rvLocationSuggestions))
            } else {
                Utils.hideView(rootView.findViewById<ProgressBar>(R.id.progressBar))
            }

            // If either adapter call throws IndexOutOfBoundsException it is logged and the filter
            // call is skipped.
            suggestionsAdapter?.getItem(0)
            suggestionsAdapter?.filter?.filter(s.toString())
        } catch (e: java.lang.IndexOutOfBoundsException) {
            Timber.e(e)
        }

    }

    /**
     * Writes the chosen place into the slot picked by editingPickup, then re-prices; a null place
     * still updates the slot but leaves the text field unchanged.
     */
    private fun selectPlace(place: Place?, savedLocation: SavedLocationItem?) {
        Utils.hideView(rootView.findViewById<ImageView>(R.id.iv_cost_warning))
        Utils.hideView(rootView.findViewById<TextView>(R.id.tv_cost_warning))
        Utils.hideView(rootView.findViewById<RecyclerView>(R.id.rvLocationSuggestions))
        if (editingPickup) {
            place?.let {
                rootView.findViewById<EditText>(R.id.et_pickup_locations).setText(it.name)
            }
            mainActivity?.addLocationItems(0, place, null, null, null, null)
            // If only one slot is filled, the destination is restored from the order so the price
            // request has two points; for example a fresh pickup with an empty selection gives
            // [new pickup, saved destination].
            if(mainActivity?.selectedLocations!!.size < 2) mainActivity?.addLocationItems(1, null, null, null, null, savedLocations[1])
            refreshPrice()
        } else {
            googleAnalyticsProvider.logEvent("select_edit_destination")
            place?.let {
                rootView.findViewById<EditText>(R.id.et_destination_locations).setText(it.name)
            }
            // Same refill for the other side: the saved pickup goes back to slot 0 before the new
            // destination is written to slot 1.
            if(mainActivity?.selectedLocations!!.size < 2) mainActivity?.addLocationItems(0, null, null, null, null, savedLocations[0])
            mainActivity?.addLocationItems(1, place, null, null, null, null)
            val params = ParametersBuilder()
            params.param("new_destination", place?.name.toString())
            googleAnalyticsProvider.logEvent("edit_destination", params)
            refreshPrice()
        }
    }

    /**
     * Public so that other code can trigger a re-price, for example after stops change; it does
     * nothing with an empty selection, and the !! throws when there is no activity.
     */
    fun refreshPrice() {
        if (mainActivity?.selectedLocations!!.size >= 1) {
            // The request is built from MainActivity's selected locations, not from this
            // fragment's fields.
            val priceRequestItem = ApiUtils.processPriceRequestData(mainActivity!!, null)
            // Each call adds a new observer tied to this fragment's lifecycle; an error only hides
            // the payment method panel and leaves canUpdate unchanged.
            viewModel?.makePriceRequest(priceRequestItem)?.observe(this, Observer {
                when (it.status) {
                    ApiResponseStatus.SUCCESS -> {
                        it.json?.let { data -> showPriceBreakdown(data) }
                    }
                    ApiResponseStatus.ERROR -> {
                        Utils.hideView(rootView.findViewById<LinearLayout>(R.id.ll_payment_method))
                    }
                    else -> {
                    }
                }
            })
        }
    }

    /**
     * Reads the price response, keeps the cost and id of the tier for this vendor, updates the
     * totals and payment label, and enables updating.
     */
    private fun showPriceBreakdown(data: JsonObject) {
        Utils.hideView(rootView.findViewById<ImageView>(R.id.iv_cost_warning))
        Utils.hideView(rootView.findViewById<TextView>(R.id.tv_cost_warning))
        Utils.hideView(rootView.findViewById<RecyclerView>(R.id.rvLocationSuggestions))
        Utils.showView(rootView.findViewById<LinearLayout>(R.id.ll_payment_management))
        val values = data.get("values").asJsonObject
        this.currency = values.get("currency").asString
        val economyPriceTiers = values.get("economy_price_tiers").asJsonArray
        // Scans every tier in every economy group; a later match overwrites an earlier one, and
        // with no match totalCost and orderNumber keep their previous values.
        for (index in 0 until economyPriceTiers.size()) {

            val priceTiers = economyPriceTiers[index].asJsonObject.get("price_tiers").asJsonArray
            for (tiersIndex in 0 until priceTiers.size()) {
                if (vendorType == priceTiers[tiersIndex].asJsonObject.get("vendor_id").asInt) {
                    this.orderNumber = priceTiers[tiersIndex].asJsonObject.get("id").asString
                    this.totalCost = priceTiers[tiersIndex].asJsonObject.get("cost").asInt
                }
            }

        }
        // Mode 1 shows the paid and due rows, except for method 5, where only the total is shown
        // and the choice is logged.
        if (paymentMode == 1) {
            if (paymentMethod == 5) {
                val params = ParametersBuilder()
                params.param("payment_option", getString(R.string.text_mpesa_on_delivery))
                googleAnalyticsProvider.logEvent("select_payment_option", params)
                rootView.findViewById<TextView>(R.id.tv_total_order_cost).text = totalCost.toString()
                Utils.hideView(rootView.findViewById<RelativeLayout>(R.id.rv_amount_paid))
                Utils.hideView(rootView.findViewById<RelativeLayout>(R.id.rv_amount_due))

            } else {
                Utils.showView(rootView.findViewById<RelativeLayout>(R.id.rv_amount_paid))
                Utils.showView(rootView.findViewById<RelativeLayout>(R.id.rv_amount_due))
                // Worked example: totalCost 1200 with amountPaid 1500 gives a balance of -300,
                // which shows the refund alert with 300 in the response currency.
                val balance = totalCost - this.amountPaid
                rootView.findViewById<TextView>(R.id.tv_total_order_cost).text = totalCost.toString()
                rootView.findViewById<TextView>(R.id.tv_amount_paid).text = amountPaid.toString()
                rootView.findViewById<TextView>(R.id.tv_amount_due).text = balance.toString()
                if (balance < 0) {
                    Utils.showView(rootView.findViewById<LinearLayout>(R.id.ll_refund_alert))
                    rootView.findViewById<TextView>(R.id.tv_refund_alert).text =
                            String.format(getString(R.string.text_refund), currency, "" + (balance * -1))
                } else {
                    Utils.hideView(rootView.findViewById<LinearLayout>(R.id.ll_refund_alert))
                }
            }

        } else {
            rootView.findViewById<TextView>(R.id.tv_total_order_cost).text = totalCost.toString()

        }
        Utils.showView(rootView.findViewById<LinearLayout>(R.id.ll_payment_method))
        when (paymentMethod) {
            1 -> {
                rootView.findViewById<TextView>(R.id.tv_payment_method).text =
                        getString(R.string.text_mpesa)
            }
            2 -> {
                rootView.findViewById<TextView>(R.id.tv_payment_method).text =
                        getString(R.string.text_card)
            }
            5 -> {
                rootView.findViewById<TextView>(R.id.tv_payment_method).text =
                        getString(R.string.text_mpesa_on_delivery)
            }
            else -> {
                // Assumes a stored user with a running balance, because the !! throws otherwise;
                // the comparison matches the one in onResume.
                if (user?.runningBalance!! < totalCost - amountPaid)
                    rootView.findViewById<TextView>(R.id.tv_payment_method).text =
                            getString(R.string.text_select_pay_method)
                else
                    rootView.findViewById<TextView>(R.id.tv_payment_method).text =
                            getString(R.string.text_running_balance)
            }
        }
        // Only a successful price reaches this point, and that is the one place where updating is
        // allowed and the button is recoloured.
        canUpdate = true
        rootView.findViewById<Button>(R.id.btn_update_locations).setBackgroundColor(
                ContextCompat.getColor(
                        requireContext(),
                        com.ralmedex.co.ke.sendyy.R.color.colorPrimary
                )
        )
    }

    /**
     * Method 5 or mode 2 goes straight to editOrder without a balance check, passing -1 as the
     * last argument; every other case checks the running balance first.
     */
    private fun submitUpdate() {
        if (paymentMethod == 5 || paymentMode == 2) {
            this.paymentPending = true
            requestPaymentStatus(trackingId, orderNumber, true, -1)
        } else {
            observeBalanceUpdate()
        }

    }

    /**
     * Fetches the balance; if it covers the cost or the plan allows it, the order is edited,
     * otherwise a card or M-Pesa charge follows; non-success results are ignored.
     */
    private fun observeBalanceUpdate() {
        viewModel?.getRunningBalance(currency)
                ?.observe(this, Observer {
                    when (it.status) {
                        ApiResponseStatus.SUCCESS -> {
                            it.json?.let { json ->
                                if (onBalanceResponse(json)) {
                                    paymentPending = true
                                    // The payment method is passed as the last argument of
                                    // requestPaymentStatus on this path.
                                    requestPaymentStatus(trackingId, orderNumber, true, paymentMethod)
                                    val params = ParametersBuilder()
                                    params.param("payment_option", getString(R.string.text_running_balance))
                                    googleAnalyticsProvider.logEvent("select_payment_option", params)
                                } else {
                                    handlePaymentOption()
                                }

                            }
                        }
                        else -> {
                        }
                    }
                })
    }

    /**
     * Must run after onBalanceResponse, since both charges send the balanceDue it computed; any
     * other method in mode 1 prompts for a choice and ends the spinner.
     */
    private fun handlePaymentOption() {
        if (paymentMode == 1) {
            when (paymentMethod) {
                2 -> {
                    paymentState = 2
                    val params = ParametersBuilder()
                    params.param("payment_option", getString(R.string.text_card))
                    googleAnalyticsProvider.logEvent("select_payment_option", params)
                    requestCardPayment()
                }
                1 -> {
                    paymentState = 1
                    val params = ParametersBuilder()
                    params.param("payment_option", getString(R.string.text_mpesa))
                    googleAnalyticsProvider.logEvent("select_payment_option", params)
                    requestMpesaPayment()
                }
                else -> {
                    rootView.findViewById<TextView>(R.id.tv_payment_method).text =
                            getString(R.string.text_select_pay_method)
                    Utils.showMessageFromString(requireContext(), getString(R.string.text_select_pay_method_prompt))
                    Utils.hideView(rootView.findViewById<ProgressBar>(R.id.progressBar))
                }
            }
        } else if (paymentMode == 2) {
            // Mode 2 only records an event; no request is sent from here.
            analytics.trackEvent("Payment Method: Post pay")
        }
    }

    private fun requestCardPayment() {
        val card: CardItem? = StorageUtils.getSelectedPaymentCard()
        // The local name shadows the field: the tracking id is used when present, and the priced
        // order number only when it is null.
        val orderNumber: String? = if (trackingId != null) trackingId else orderNumber
        viewModel?.chargeSavedCard(
                balanceDue.toDouble(),
                currency,
                card,
                orderNumber,
                vendorType
        )?.observe(this, Observer {
            // Every status goes to onResponse, which handles both success and error-message
            // results.
            onResponse(it.status, it.json)
        })
    }

    /**
     * Handles charge results from requestCardPayment and from TDSActivity alike; success needs
     * status true and a transaction_status other than "failed".
     */
    private fun onResponse(status: ApiResponseStatus, json: JsonObject?) {
        when (status) {
            ApiResponseStatus.SUCCESS -> {
                try {
                    val success = json?.get("status")?.asBoolean
                    val transactionStatus = json?.get("transaction_status")?.asString
                    // A null json counts as failure here, so the fallback generic message is
                    // shown.
                    if (success != true || transactionStatus == "failed") {
                        val message = json?.get("message")?.asString
                                ?: getString(R.string.text_generic_error)
                        Utils.showMessageFromString(requireActivity(), message)
                    } else {
                        startPaymentFlow(json)
                    }
                } catch (e: JSONException) {
                    Timber.e(e)
                }
            }
            // For ERRORMESSAGE only a false status shows an error; a true status does nothing.
            ApiResponseStatus.ERRORMESSAGE -> {
                json?.let {
                    val success: Boolean = json.get("status").asBoolean
                    if (!success) Utils.showMessageFromString(requireActivity(), getString(R.string.text_generic_error))
                }
            }
            else -> {
            }
        }
    }

    /**
     * An array in additional_data means another step in TDSActivity is needed, and the whole
     * response is passed on as JSON text; otherwise the returned transaction id is polled.
     */
    private fun startPaymentFlow(json: JsonObject?) {
        if (json?.get("additional_data")?.isJsonArray == true) {
            val gson = GsonBuilder()
                    .create()
            val data = gson.toJson(json)
            val intent = Intent(requireContext(), TDSActivity::class.java)
            intent.putExtra("data", data)
            startActivityForResult(intent, 198)
        } else {
            paymentPending = true
            val transactionId = json?.get("transaction_id")?.asString
            startPolling(transactionId)
        }
    }

    /**
     * Charges balanceDue over M-Pesa for the tracking id; on success polling starts without a
     * transaction id, so each tick calls checkBalance.
     */
    private fun requestMpesaPayment() {
        viewModel?.processMpesaPayment(
                balanceDue, currency,
                trackingId,
                vendorType
        )
                ?.observe(this, Observer {
                    when (it.status) {
                        ApiResponseStatus.SUCCESS -> {
                            it.json?.let { json ->
                                try {
                                    val success = json.get("status").asBoolean
                                    if (success) {
                                        paymentPending = true
                                        startPolling()
                                    } else {
                                        Utils.showMessageFromString(requireActivity(), getString(R.string.text_generic_error))
                                    }
                                } catch (e: JSONException) {
                                    Timber.e(e)
                                }
                            }
                        }
                        ApiResponseStatus.ERRORMESSAGE -> {
                            it.json?.let { json ->
                                val success: Boolean = json.get("status").asBoolean
                                if (!success) {
                                    Utils.showMessageFromString(requireActivity(), json.get("end_point_message").asString)
                                    // Keeps a following editOrder ERROR from showing another
                                    // message.
                                    dismissed = true
                                }
                            }
                        }
                        ApiResponseStatus.ERROR -> {
                            Utils.showMessageFromString(requireActivity(), getString(R.string.text_generic_error))
                        }
                        else -> {
                        }
                    }
                })
    }


    /**
     * Each call replaces handler and runnable; the handler uses the calling thread's Looper, so
     * with no Looper nothing is posted.
     */
    private fun startPolling(transactionId: String? = null) {
        handler = Looper.myLooper()?.let { it -> Handler(it) }
        pollRunnable = object : Runnable {
            override fun run() {
                try {
                    // With a transaction id its status is polled; without one the running balance
                    // is checked.
                    transactionId?.let { it -> pollTransactionStatus(it) }
                            ?: checkBalance()
                } catch (e: Exception) {
                    Timber.e(e)
                } finally {
                    // Re-run it after the update interval
                    handler?.postDelayed(this, DELAY)
                }
            }
        }

        // Start running task
        handler?.postDelayed(pollRunnable as Runnable, 0)
    }

    /**
     * Clearing handler also stops the re-post in the runnable's finally block, because that post
     * goes through handler?.
     */
    private fun stopPolling() {
        handler?.let {
            pollRunnable?.let { runnable -> it.removeCallbacks(runnable) }
            handler?.removeCallbacksAndMessages(null)
            handler = null
        }

    }

    /**
     * Each tick adds a new observer; "success" stops polling and checks the balance, "failed"
     * stops, and "pending" shows the message while polling goes on.
     */
    private fun pollTransactionStatus(transactionId: String) {
        viewModel?.checkTransactionStatus(transactionId)
                ?.observe(this, Observer {
                    when (it.status) {
                        ApiResponseStatus.SUCCESS -> {
                            val message = it.json?.getAfterCheck("message")?.asString
                            it.json?.getAfterCheck("transaction_status")?.asString?.let { transactionStatus ->
                                when (transactionStatus) {
                                    "success" -> {
                                        stopPolling()
                                        requireContext().toast(message.toString(), Toast.LENGTH_LONG)
                                        // The balance check after a confirmed payment is what can
                                        // lead on to editOrder.
                                        checkBalance()
                                    }
                                    "failed" -> {
                                        stopPolling()
                                        requireContext().toast(message.toString(), Toast.LENGTH_LONG)
                                    }
                                    "pending" ->
                                        requireContext().toast(message.toString())
                                }
                            }

                        }
                        // ERRORMESSAGE and ERROR both end polling. A transaction with no usable status is
                        // not retried.
                        ApiResponseStatus.ERRORMESSAGE -> {
                            stopPolling()
                            it.json?.let {
                                it.getAfterCheck("message")?.asString?.let { message ->
                                    Utils.showMessageFromString(requireContext(), message)
                                }
                                it.getAfterCheck("reason")?.asString?.let { reason ->
                                    Utils.showMessageFromString(requireContext(), reason)
                                }
                            }

                        }
                        ApiResponseStatus.ERROR -> {
                            stopPolling()
                            Utils.showMessage(requireContext(), com.ralmedex.co.ke.sendyy.R.string.text_generic_error)
                        }
                        else -> {
                        }
                    }
                })
    }

    /**
     * Calls editOrder only when onBalanceResponse accepts the balance; when polled without a
     * transaction id it keeps running every DELAY until that happens or polling is stopped.
     */
    private fun checkBalance() {
        viewModel?.getRunningBalance(currency)
                ?.observe(this, Observer {
                    when (it.status) {
                        ApiResponseStatus.SUCCESS -> {
                            it.json?.let { json ->
                                if (onBalanceResponse(json)) {
                                    requestPaymentStatus(trackingId, orderNumber, true, paymentMethod)
                                }

                            }
                        }
                        ApiResponseStatus.ERRORMESSAGE -> {
                            it.json?.let {
                                it.getAfterCheck("message")?.asString?.let {message ->
                                    Utils.showMessageFromString(requireContext(), message)
                                }
                                it.getAfterCheck("reason")?.asString?.let {reason ->
                                    Utils.showMessageFromString(requireContext(), reason)
                                }
                            }

                        }
                        else -> {
                        }
                    }
                })
    }


    /**
     * Returns true when the balance covers the rest or the plan is 2, and false when data is
     * missing or money is still owed; it also stores the new balance on the user.
     */
    private fun onBalanceResponse(json: JsonObject?): Boolean {

        try {
            if (json?.has("data") != true) {
                return false
            }
            val runningBalance: Int? = json.getAsJsonObject("data")?.get("running_balance")?.getAsInt()
            val paymentPlan: Int? = json.getAsJsonObject("data")?.get("payment_plan")?.getAsInt()
            if (user != null) {
                user?.let {
                    run {
                        it.runningBalance = runningBalance!!
                    }
                }

            }
            // Saves the user even when none was stored, passing null in that case.
            StorageUtils.saveUser(user)
            // Example: totalCost 1000, amountPaid 300 and balance 800 give -100, which is covered
            // and sets paymentState 11; a balance of 500 leaves 200, accepted only on plan 2.
            balanceDue = totalCost - amountPaid - runningBalance!!
            if (balanceDue <= 0)
                paymentState = 11
            else if (paymentPlan != 2) {
                return false
            }
            // a covered balance or a post-paid plan lets the edit go through
            return true
        } catch (e: JSONException) {
            Timber.e(e)
        }
        return false
    }

    /**
     * Runs only while paymentPending is set and both ids are non-null; otherwise it is a silent
     * no-op.
     */
    private fun requestPaymentStatus(trackingId: String?, orderNumber: String?, isEdit: Boolean, vendorType: Int) {
        if (paymentPending)
            trackingId?.let {
                orderNumber?.let { on ->
                    viewModel?.editOrder(
                            it,
                            on,
                            isEdit,
                            vendorType
                    )
                            ?.observe(this, Observer { result ->
                                Utils.hideView(rootView.findViewById<ProgressBar>(R.id.progressBar))
                                // The spinner is hidden for every result before the status is
                                // checked.
                                when (result.status) {
                                    ApiResponseStatus.SUCCESS -> {
                                        result.json?.let { json ->
                                            onUpdateResponse(json)
                                        }
                                    }
                                    ApiResponseStatus.ERRORMESSAGE -> {
                                        result.json?.let { json ->
                                            val status = json.get("status").asBoolean
                                            // A refused edit shows the reason and stops polling,
                                            // so checkBalance stops sending editOrder again.
                                            if (!status) {
                                                Utils.showMessageFromString(requireActivity(), json.get("reason").asString)
                                                stopPolling()
                                                dismissed = true
                                            }
                                        }
                                    }
                                    ApiResponseStatus.ERROR -> {
                                        // dismissed is set to true only after an ERRORMESSAGE failure
                                        // here or in requestMpesaPayment. Nothing shown sets it
                                        // back to false.
                                        if (!dismissed)
                                            Utils.showMessageFromString(requireActivity(), ErrorUtils.processError(result.throwable))
                                    }
                                    else -> {
                                    }
                                }
                            })
                }
            }
    }

    /**
     * Polling is stopped first so that a still-running balance poll does not send the edit a
     * second time.
     */
    private fun onUpdateResponse(json: JsonObject) {
        stopPolling()
        json.get("status").asBoolean.let { response ->
            if (response) {
                googleAnalyticsProvider.logEvent("select_update_location")
                googleAnalyticsProvider.logEvent("select_edit_location")
                Utils.showMessageFromString(requireContext(), json.get("reason").asString)
                resetBottomSheet()
            } else {
                Utils.showMessageFromString(requireContext(), json.get("reason").asString)
            }
        }
    }

    companion object {
        /**
         * Milliseconds between poll ticks, so a status or balance check runs about every 3
         * seconds.
         */
        const val DELAY = 3000L
    }
}
