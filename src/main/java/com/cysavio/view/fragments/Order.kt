/*
 * Runs the order screen. It fetches prices for the selected locations, shows vehicle sizes and
 * their price tiers, works out what the user still owes after running balance and promo, takes
 * payment in cash, by M-Pesa or by card, and submits one order or several. Prices flow from
 * setTabAndReload through requestPrices, processPriceResponse and parsePriceTiers into the pager.
 * Placement flows from setPackageDetails through collapseOrderSheet, observeBalanceCheck and
 * processBalanceResponse to either placeOrder or choosePaymentMethod. Paid orders come back
 * through polling and observeOrderRequest before placeOrder runs. The shared state is
 * selectedVendor, amount, paymentMethod, placeOrderPending and the promoAmount preference, which
 * each promo computation rewrites as an absolute discount. initViews must run before anything
 * else, because it sets mainActivity, user and viewModel.
 */
package com.cysavio.view.fragments

import timber.log.Timber
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.transition.TransitionManager
import androidx.viewpager.widget.ViewPager
import com.gigamole.navigationtabstrip.NavigationTabStrip
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.firebase.analytics.ktx.ParametersBuilder
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.ralmedex.co.ke.sendyy.R
import app.network.callbacks.OrderViewModel
import com.cysavio.classes.others.AnalyticsTracker
import com.cysavio.classes.others.FirebaseAnalyticsHelper
import com.cysavio.model.AdditionalInstructionsModel
import com.cysavio.model.CardItem
import com.cysavio.model.DriverItem
import com.cysavio.model.OrderPlacementItem
import com.cysavio.model.UserItem
import com.cysavio.model.VendorOptionItem
import app.api.entities.ResultStatus as ApiResponseStatus
import app.adapters.VehiclePricesPagerAdapter
import com.cysavio.utilities.ApiUtils
import com.cysavio.utilities.BottomSheetUtils
import com.cysavio.utilities.DateTimeUtils
import com.cysavio.utilities.StorageUtils
import com.cysavio.utilities.Utils
import com.cysavio.utilities.getAfterCheck
import com.cysavio.utilities.toast
import com.cysavio.view.activities.AddCard
import com.cysavio.view.activities.MainActivity
import com.cysavio.view.activities.PaymentMethods
import com.cysavio.view.activities.TDSActivity
import io.sentry.Sentry
import org.json.JSONException
import java.util.Date
import java.util.Locale
import javax.inject.Inject

/**
 * Acts as the click listener for the views wired in initViews and is otherwise driven through its
 * public methods. Every request goes through the OrderViewModel and is observed with this fragment
 * as lifecycle owner. Results are therefore delivered only while the fragment is started, and each
 * call registers a fresh observer.
 */
class Order : Fragment(), View.OnClickListener {
    /**
     * Vehicle size tab to show. setTabAndReload sets it, the pager adapter and tab strip receive
     * it, and resetTabToFirst lowers it from 1 to 0 when a response holds exactly two sizes.
     */
    private var tabIndex: Int = 0
    private var addCardRequired: Boolean = false
    private var bottomSheetUtils: BottomSheetUtils? = null
    private var selectedVendor: VendorOptionItem? = null
    lateinit var rootView: View
    private var mapExpanded: Boolean = false
    private var scheduleTime: Date? = null
    private var selectedCard: CardItem? = null
    /**
     * Gate for placeOrder. A flow sets it just before placement is wanted, and placeOrder clears
     * it, so each set allows one placement. Payment flows set it before polling, so the placeOrder
     * reached later from observeOrderRequest is allowed to run.
     */
    private var placeOrderPending: Boolean = false
    /**
     * Becomes true once parsePriceTiers has filled the tabs and false again in setTabAndReload.
     * While it is false, isOrderVisible reports true whatever the layout shows.
     */
    private var hasPriceTiers: Boolean = false
    private var delayStatus: Boolean = false
    private var driver: DriverItem? = null
    private var packageDetails: JsonObject? = null
    /**
     * Read by the ERROR branch in placeOrder. In this class only the ERRORMESSAGE branch there
     * sets it, besides the public setter.
     */
    private var placementFailed: Boolean = false
    /**
     * Copied from the vendor in selectVehicleType and sent with the M-Pesa payment and the
     * analytics properties. placeOrder reads order_no from the response into a local of the same
     * name instead.
     */
    private var orderNumber: String? = null
    private var note: String? = null
    private var delayMessage: String? = null
    /**
     * Payment code sent with the order by ApiUtils.processOrderPlacementData. It is separate from
     * user.paymentMethod: that one is the saved choice, while this one is what the current order
     * uses. processBalanceResponse sets it to 11 when balance and promo cover the cost.
     */
    private var paymentMethod: Int = 0
    /**
     * Amount still to pay: cost minus running balance and promo discount, computed by
     * processBalanceResponse. Both payment submissions charge this value. It is zero or negative
     * when the balance already covers the cost.
     */
    private var amount: Int = 0
    /**
     * Camera zoom saved when the map expands, so that toggleMapExpansion can return to it when
     * shrinking.
     */
    private var mapZoom: Float = 0f
    /**
     * Both trackers are filled by Utils.component?.inject in onCreateView. Any tracking call
     * before that, or when the component is null, hits an uninitialized lateinit property.
     */
    @Inject
    lateinit var analytics: AnalyticsTracker
    @Inject
    lateinit var googleAnalyticsProvider: FirebaseAnalyticsHelper
    private var mainActivity: MainActivity? = null
    /**
     * Obtained in initViews from ViewModelProviders.of(mainActivity), so it is scoped to the
     * activity rather than to this fragment.
     */
    private var viewModel: OrderViewModel? = null
    private var user: UserItem? = null
    private var pagerAdapter: VehiclePricesPagerAdapter? = null
    /**
     * Uppercased tier names, one per tab. Their indexes match priceTierLists and the pager pages,
     * and onPageSelected looks up the tracked name here.
     */
    private val vehicleSizeNames = ArrayList<String>()
    /**
     * One list of price tier options per vehicle size. parsePriceTiers clears and refills this
     * same instance, which the pager adapter also holds.
     */
    private val priceTierLists = ArrayList<ArrayList<VendorOptionItem>>()
    /**
     * Holds the last non-empty list given to setAdditionalInstructions and is passed to every
     * order placement.
     */
    private var additionalInstructions: List<AdditionalInstructionsModel> = ArrayList()

    /**
     * Shows the user's balance, or what they owe, on the payment method label.
     */
    private fun updateBalanceDisplay() {
        // Does nothing until a vehicle is chosen. It expects the cached user to hold a running
        // balance and the vendor to have a cost.
        selectedVendor?.let { vendor ->
            val runningBalance = user!!.runningBalance!!
            val cost = vendor.cost!!
            // The balance decides the case. At least the cost (e.g. balance 1500 for cost 1000)
            // marks the saved method 11 and shows the balance. Below zero shows the debt. From 0
            // up to just under the cost (e.g. 400 for 1000) leaves the label that
            // updatePaymentMethodLabel set.
            if (runningBalance >= cost) {
                // Saving the user makes code 11 what updatePaymentMethodLabel and
                // choosePaymentMethod read next time.
                user?.paymentMethod = 11
                StorageUtils.saveUser(user)
                val tvBalance = requireView().findViewById<TextView>(R.id.tvPaymentMethod)
                tvBalance.text = String.format(
                    getString(R.string.text_user_balance_prefix),
                    Utils.formatNumber(runningBalance)
                )
            } else if (runningBalance < 0) {
                // The debt is added to the cost for the second figure. For example, cost
                // 1000 and balance -200 gives 1200.
                val amountOwing = vendor.cost!! - runningBalance
                val tvBalance = requireView().findViewById<TextView>(R.id.tvPaymentMethod)
                tvBalance.text = String.format(
                    getString(R.string.text_user_owing_prefix),
                    Utils.formatNumber(runningBalance),
                    Utils.formatNumber(amountOwing)
                )
            }
        }
    }

    /**
     * Updates the map toggle button icon based on whether the map is expanded or not.
     */
    private fun updateMapButtonIcon() {
        // onClick calls toggleMapExpansion first, so this icon reflects the state that was just
        // flipped.
        if (mapExpanded) {
            requireView().findViewById<FloatingActionButton>(R.id.fabViewLocations)
                .setImageResource(R.drawable.ic_hide_map)
        } else {
            requireView().findViewById<FloatingActionButton>(R.id.fabViewLocations)
                .setImageResource(R.drawable.ic_show_map)
        }
    }

    /**
     * Attaches the waypoint IDs from the price response to the corresponding selected locations.
     */
    private fun setWaypointIds(array: JsonArray) {
        // Path entries pair by index with mainActivity.selectedLocations: entry i's waypoint_id
        // goes to location i, and a null location at that index is skipped.
        if (array.size() > 0 && mainActivity?.selectedLocations!!.size >= 0) {
            for (i in 0 until array.size()) {
                val location = mainActivity?.selectedLocations?.get(i)
                if (location != null) {
                    // Each path entry needs a waypoint_id. A missing one throws, and
                    // processPriceResponse catches that and shows the generic error.
                    val waypointId = array[i].asJsonObject.get("waypoint_id").asString
                    location.waypointId = waypointId
                }
            }
        }
    }

    /**
     * Syncs the visual tab indicator with the selected tab index.
     */
    private fun syncTabIndex() {
        // When the strip has no valid selection (a negative index), it gets one less than
        // tabIndex, so tabIndex 1 gives 0. Otherwise it gets tabIndex itself. setupViewPager calls
        // this at once and again after 500 ms if the strip still disagrees.
        val tabStrip = requireView().findViewById<NavigationTabStrip>(R.id.navigationTabStrip)
        if (tabStrip.tabIndex < 0) {
            tabStrip.tabIndex = tabIndex - 1
        } else {
            tabStrip.tabIndex = tabIndex
        }
    }

    /**
     * Marks whether order placement has failed.
     */
    fun setPlacementFailed(failed: Boolean) {
        placementFailed = failed
    }

    /**
     * Fetches the running balance, caches it on the user and refreshes the payment method label.
     */
    private fun observeBalance() {
        // Asks for the balance in the selected vendor's currency; before any vendor is picked, the
        // currency passed is null.
        viewModel?.getRunningBalance(selectedVendor?.currency)?.observe(this, Observer { result ->
            when (result.status) {
                ApiResponseStatus.SUCCESS -> {
                    val json = result.json
                    if (json != null && json.has("data")) {
                        val data = json.getAsJsonObject("data")
                        val runningBalance: Int? = data?.get("running_balance")?.asInt
                        // A response without running_balance keeps the cached value, but the label
                        // is still refreshed from it.
                        if (runningBalance != null) {
                            user?.runningBalance = runningBalance
                            StorageUtils.saveUser(user)
                        }
                        // For prepaid users this also runs updateBalanceDisplay, so the new
                        // balance or debt replaces the method text where it applies.
                        updatePaymentMethodLabel()
                    }
                }
                ApiResponseStatus.ERRORMESSAGE -> {
                    val json = result.json
                    if (json != null) {
                        // When the server sends both a message and a reason, both are shown,
                        // message first.
                        json.getAfterCheck("message")?.asString?.let { msg ->
                            Utils.showMessageFromString(requireContext(), msg)
                        }
                        json.getAfterCheck("reason")?.asString?.let { msg ->
                            Utils.showMessageFromString(requireContext(), msg)
                        }
                    }
                }
                ApiResponseStatus.ERROR -> {
                    // showGenericError also steps back through processBackPress.
                    showGenericError()
                }
                else -> {}
            }
        })
    }

    /**
     * Updates the personal/business account toggle UI and saves the selected default account.
     *
     * @param selectedAccountType 0 for personal, 1 for business
     */
    private fun updateAccountSwitch(selectedAccountType: Int) {
        // The transition must begin before the visibility and background changes below, so that
        // they animate together inside ll_switch_account.
        TransitionManager.beginDelayedTransition(
            requireView().findViewById<LinearLayout>(R.id.ll_switch_account)
        )
        // 1 selects the business side and any other value the personal side. The chosen side gets
        // its text, a white icon and the selected background; the other side gets a black icon and
        // the unselected background.
        if (selectedAccountType == 1) {
            Utils.hideView(requireView().findViewById(R.id.tv_switch_account_personal_acc))
            Utils.showView(requireView().findViewById(R.id.tv_switch_account_biz_acc))
            Utils.changeIconColor(
                android.R.color.white,
                requireView().findViewById(R.id.iv_switch_account_biz_acc),
                requireContext()
            )
            Utils.changeIconColor(
                android.R.color.black,
                requireView().findViewById(R.id.iv_switch_account_personal_acc),
                requireContext()
            )
            requireView().findViewById<LinearLayout>(R.id.ll_switch_account_biz_acc).background =
                resources.getDrawable(R.drawable.swicth_acc_layout_selected)
            requireView().findViewById<LinearLayout>(R.id.ll_switch_account_personal_acc).background =
                resources.getDrawable(R.drawable.swicth_acc_layout_unselected)
            // The saved default is what updateAccountLabel and updateSwitchAccountVisibility read
            // later.
            StorageUtils.setDefaultAccount(1)
        } else {
            Utils.hideView(requireView().findViewById(R.id.tv_switch_account_biz_acc))
            Utils.showView(requireView().findViewById(R.id.tv_switch_account_personal_acc))
            Utils.changeIconColor(
                android.R.color.white,
                requireView().findViewById(R.id.iv_switch_account_personal_acc),
                requireContext()
            )
            Utils.changeIconColor(
                android.R.color.black,
                requireView().findViewById(R.id.iv_switch_account_biz_acc),
                requireContext()
            )
            requireView().findViewById<LinearLayout>(R.id.ll_switch_account_personal_acc).background =
                resources.getDrawable(R.drawable.swicth_acc_layout_selected)
            requireView().findViewById<LinearLayout>(R.id.ll_switch_account_biz_acc).background =
                resources.getDrawable(R.drawable.swicth_acc_layout_unselected)
            StorageUtils.setDefaultAccount(0)
        }
    }

    /**
     * Launches 3DS authentication when additional data is required, otherwise
     * starts polling the transaction status.
     */
    private fun startTdsOrTransaction(json: JsonObject) {
        // A JSON array under additional_data means the card needs 3DS. The whole response is
        // serialized for TDSActivity, whose result comes back to onActivityResult under the same
        // request code 198.
        if (json.get("additional_data")?.isJsonArray == true) {
            val data = GsonBuilder().create().toJson(json)
            val intent = Intent(requireContext(), TDSActivity::class.java)
            intent.putExtra("data", data)
            startActivityForResult(intent, 198)
        } else {
            // Without 3DS the payment is followed by its transaction_id. placeOrderPending is set
            // first so that the placeOrder reached after a success status is allowed to run.
            placeOrderPending = true
            val transactionId = json.get("transaction_id")?.asString
            // A missing transaction_id gives null, and startPolling then polls the running balance
            // instead of the transaction.
            startPolling(transactionId)
        }
    }

    /**
     * Checks the running balance and either places the order directly or
     * goes through the chosen payment method.
     */
    private fun observeBalanceCheck() {
        // Only SUCCESS is acted on. Other results leave the please-wait loader from
        // collapseOrderSheet on screen.
        viewModel?.getRunningBalance(selectedVendor?.currency)?.observe(this, Observer { result ->
            when (result.status) {
                ApiResponseStatus.SUCCESS -> {
                    val json = result.json
                    if (json != null) {
                        // processBalanceResponse also stores amount and may set paymentMethod to
                        // 11. True means nothing more needs paying, or the plan is post-paid.
                        // False sends the remainder through choosePaymentMethod.
                        if (processBalanceResponse(json)) {
                            placeOrderPending = true
                            placeOrder()
                        } else {
                            choosePaymentMethod()
                        }
                    }
                }
                else -> {}
            }
        })
    }

    /**
     * Used when exactly two size lists exist. The strip goes to 0 and a tabIndex of 1 drops to 0;
     * any other tabIndex, e.g. 2, is kept.
     */
    private fun resetTabToFirst() {
        val tabStrip = requireView().findViewById<NavigationTabStrip>(R.id.navigationTabStrip)
        tabStrip.tabIndex = 0
        if (tabIndex == 1) {
            tabIndex -= 1
        }
    }

    private fun setupViewPager() {
        // Skipped when the fragment is not attached, since both requireView and
        // childFragmentManager need it.
        if (isAdded) {
            mainActivity?.trackingActive = false
            // The adapter receives the current tabIndex and the same priceTierLists instance that
            // parsePriceTiers refills in place.
            pagerAdapter = VehiclePricesPagerAdapter(
                childFragmentManager, priceTierLists, tabIndex
            )
            requireView().findViewById<ViewPager>(R.id.viewPager).adapter = pagerAdapter
            // The spread operator passes the size names as the vararg titles, one per pager page.
            requireView().findViewById<NavigationTabStrip>(R.id.navigationTabStrip)
                .setTitles(*vehicleSizeNames.toTypedArray<String>())
            requireView().findViewById<NavigationTabStrip>(R.id.navigationTabStrip)
                .setViewPager(requireView().findViewById<ViewPager>(R.id.viewPager))

            requireView().findViewById<NavigationTabStrip>(R.id.navigationTabStrip)
                .setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                    override fun onPageScrolled(i: Int, v: Float, i1: Int) {}
                    override fun onPageSelected(i: Int) {
                        // i indexes vehicleSizeNames, which lines up with the pages because both
                        // come from the same loop in parsePriceTiers.
                        analytics.trackEvent("Switch To Size: " + vehicleSizeNames[i])
                    }
                    override fun onPageScrollStateChanged(i: Int) {}
                })

            if (priceTierLists.size == 2) {
                resetTabToFirst()
            }

            syncTabIndex()

            // The strip may not show tabIndex straight after setup. It is checked again after 500
            // ms on a Handler bound to the calling thread's looper, and synced only if it still
            // differs.
            Handler().postDelayed(object : Runnable {
                override fun run() {
                    if (requireView().findViewById<NavigationTabStrip>(R.id.navigationTabStrip).tabIndex != tabIndex) {
                        syncTabIndex()
                    }
                }
            }, 500)

            // Moves the pager itself to tabIndex with a smooth scroll, after the strip has been
            // aligned.
            requireView().findViewById<ViewPager>(R.id.viewPager).setCurrentItem(tabIndex, true)
        }
    }

    /**
     * Shows the account switch layout only when the user has both personal and business accounts.
     */
    private fun updateSwitchAccountVisibility() {
        // With both accounts present, the saved default, parsed as an int, drives
        // updateAccountSwitch. A missing default leaves the switch as it is.
        if (Utils.checkIfUserHasTwoAccs()) {
            requireView().findViewById<LinearLayout>(R.id.ll_order_switch_account).visibility = View.VISIBLE
            StorageUtils.getDefaultAccount()?.let { updateAccountSwitch(it.toInt()) }
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_order_switch_account).visibility = View.GONE
        }
    }

    /**
     * Shows the non-cancelable currency error dialog with close and chat actions.
     */
    private fun showCrisisDialog(message: String) {
        // The dialog cannot be cancelled by back press or an outside tap, so only its two buttons
        // close it, and both also step back through processBackPress.
        val currencyErrorDialog = Dialog(requireActivity())
        currencyErrorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        currencyErrorDialog.setContentView(R.layout.currency_error_dialog)
        currencyErrorDialog.setCancelable(false)
        currencyErrorDialog.findViewById<TextView>(R.id.tvPriceRequestErrorMessage).text = message
        // A transparent window background lets the layout's own background show instead of the
        // default dialog frame.
        currencyErrorDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        currencyErrorDialog.show()
        currencyErrorDialog.findViewById<Button>(R.id.btnClose).setOnClickListener {
            mainActivity?.bottomSheetUtils?.processBackPress()
            currencyErrorDialog.dismiss()
        }
        currencyErrorDialog.findViewById<Button>(R.id.btnChat).setOnClickListener {
            // The chat opens only while the fragment still has an activity.
            activity?.let { Utils.openFreshChat(it) }
            mainActivity?.bottomSheetUtils?.processBackPress()
            currencyErrorDialog.dismiss()
        }
    }

    /**
     * Non-cancelable with a single button, so the only way out is to log out. The event is tracked
     * and analytics reset before Utils.logOut runs.
     */
    private fun showLogOutErrorDialog() {
        val builder = AlertDialog.Builder(mainActivity!!)
        builder.setTitle(getString(R.string.text_log_out_error_title))
            .setMessage(getString(R.string.text_log_out_error_message))
            .setCancelable(false)
            .setPositiveButton(getString(R.string.text_log_out)) { _, _ ->
                analytics.trackEvent("Log Out")
                googleAnalyticsProvider.logEvent("log_out")
                analytics.reset()
                Utils.logOut(mainActivity!!)
            }
        val dialog = builder.create()
        dialog.show()
    }

    /**
     * Redeems the stored promo code.
     */
    private fun redeemPromo(required: Boolean) {
        // A missing name becomes an empty string and a missing amount becomes 0.
        val promoName = Utils.sharedPreferenceRead(mainActivity!!, "promoName") ?: ""
        val promoAmount = Utils.sharedPreferenceReadFloat(mainActivity!!, "promoAmount") ?: 0f
        // Stored amounts of 1 or more go as type 1 and smaller ones as type 2. The amount is
        // truncated to an int, so 150.7 is sent as 150.
        val promoType = if (promoAmount >= 1) 1 else 2

        viewModel?.usePromoCode(promoName, promoAmount.toInt(), required, promoType)?.observe(this, Observer { result ->
            when (result.status) {
                ApiResponseStatus.SUCCESS -> {
                    try {
                        // On a true status the stored promoAmount is reset to 0.0, so later promo
                        // computations give no discount.
                        val status = result.json?.get("status")?.asBoolean!!
                        if (status) {
                            analytics.trackEvent("Redeem Promo Code")
                            Utils.sharedPreferenceWrite(activity!!, "promoAmount", 0.0)
                        }
                    } catch (e: JSONException) {
                        Timber.e(e)
                    }
                }
                else -> {}
            }
        })
    }

    /**
     * Shows the default account type on the account label.
     */
    private fun updateAccountLabel() {
        // Only 0 and 1 change the label; a missing or other value leaves it as it was.
        val defaultAccount = StorageUtils.getDefaultAccount()?.toInt()
        when (defaultAccount) {
            0 -> requireView().findViewById<TextView>(R.id.tvAccountType).setText(R.string.text_personal)
            1 -> requireView().findViewById<TextView>(R.id.tvAccountType).setText(R.string.text_business)
        }
    }

    /**
     * Updates the payment method label based on the user's payment plan, payment method and running balance.
     */
    private fun updatePaymentMethodLabel() {
        // Refreshes selectedCard from the app-wide selection first, since both card branches below
        // read it.
        selectedCard = Utils.selectedPaymentCard
        // Prepaid users (plan 1) get a method label. Plan 2 gets the post-paid label. Any other
        // plan, or a null user, leaves the label alone.
        if (user != null && user?.paymentPlan == 1) {
            // In these two countries the saved user.paymentMethod picks the label. Values other
            // than 5, 1 and 2 leave it unchanged before updateBalanceDisplay runs.
            if (Utils.isUserKenyan(requireContext()) || Utils.isUserIvorian(requireContext())) {
                when (user?.paymentMethod) {
                    5 -> {
                        // Cash needs a balance of zero or more. A debt switches the saved method
                        // to 1 and recomputes, which ends on the M-Pesa label. The recursion stops
                        // because method 1 never recurses.
                        if (user?.runningBalance!! >= 0) {
                            paymentMethod = 5
                            requireView().findViewById<TextView>(R.id.tvPaymentMethod)
                                .setText(R.string.text_payment_cash_on_delivery)
                        } else {
                            user?.paymentMethod = 1
                            StorageUtils.saveUser(user)
                            updatePaymentMethodLabel()
                        }
                    }
                    1 -> {
                        paymentMethod = 1
                        requireView().findViewById<TextView>(R.id.tvPaymentMethod)
                            .setText(R.string.text_payment_mpesa)
                    }
                    2 -> {
                        if (selectedCard != null) {
                            paymentMethod = 2
                            requireView().findViewById<TextView>(R.id.tvPaymentMethod).text = String.format(
                                getString(R.string.text_card_payment_prefix),
                                selectedCard?.cardNumber?.takeLast(4)
                            )
                        } else {
                            // Card without a selected card falls back to method 1 in the same way.
                            user?.paymentMethod = 1
                            StorageUtils.saveUser(user)
                            updatePaymentMethodLabel()
                        }
                    }
                }
            } else {
                // Elsewhere only cards are offered. paymentMethod is 2 in both branches, and
                // without a selected card the label asks the user to add one.
                if (selectedCard != null) {
                    paymentMethod = 2
                    val tvPaymentMethod = requireView().findViewById<TextView>(R.id.tvPaymentMethod)
                    tvPaymentMethod.text = String.format(
                        getString(R.string.text_card_payment_prefix),
                        selectedCard?.cardNumber?.takeLast(4)
                    )
                } else {
                    paymentMethod = 2
                    requireView().findViewById<TextView>(R.id.tvPaymentMethod)
                        .setText(R.string.text_add_card)
                    addCardRequired = true
                }
            }
            // Runs after the method label, so its balance or debt text replaces that label when
            // the balance covers the cost or is negative.
            updateBalanceDisplay()
        } else if (user != null && user?.paymentPlan == 2) {
            requireView().findViewById<TextView>(R.id.tvPaymentMethod)
                .setText(R.string.text_account_post_paid)
            // Post-paid users are saved with code 12; the paymentMethod field is not touched here.
            user?.paymentMethod = 12
            StorageUtils.saveUser(user)
        }
    }

    /**
     * Shows a generic error message and goes back.
     */
    private fun showGenericError() {
        Utils.showMessage(activity, R.string.text_generic_error)
        mainActivity?.bottomSheetUtils?.processBackPress()
    }

    /**
     * Stores the promo discount, already taken off the amount, and submits an M-Pesa payment for the order.
     */
    private fun submitMpesaPayment() {
        val promoAmount = Utils.sharedPreferenceReadFloat(mainActivity!!, "promoAmount") ?: 0f
        val promoMaxDiscount = Utils.sharedPreferenceReadFloat(mainActivity!!, "promoMaxDiscount") ?: 0f

        // This promo rule is repeated in submitCardPayment, onClick and processBalanceResponse. A
        // stored value above 1 is a flat amount. A value of 1 or below is a fraction of the cost,
        // capped at promoMaxDiscount. The result is then capped at the cost. Examples: cost 1000,
        // fraction 0.2 and cap 150 give 150; a flat 800 on a cost of 500 gives 500.
        val newPromoAmount: Float = if (promoAmount > 1) {
            promoAmount
        } else if (selectedVendor!!.cost!! * promoAmount > promoMaxDiscount) {
            promoMaxDiscount
        } else {
            selectedVendor!!.cost!! * promoAmount
        }

        val finalPromoAmount = if (selectedVendor!!.cost!! > newPromoAmount) {
            newPromoAmount
        } else {
            selectedVendor?.cost?.toFloat() ?: newPromoAmount
        }

        // The stored value is replaced by this absolute discount. A later run therefore reads it
        // as a flat amount whenever it is above 1, so 150 stays 150.
        Utils.sharedPreferenceWrite(mainActivity!!, "promoAmount", finalPromoAmount)

        // Charges the amount field worked out by processBalanceResponse, not the vendor cost.
        viewModel?.processMpesaPayment(amount, selectedVendor?.currency, orderNumber, selectedVendor?.vendorId)?.observe(this, Observer { result ->
            when (result.status) {
                ApiResponseStatus.SUCCESS -> {
                    val json = result.json
                    if (json != null) {
                        try {
                            val success = json.get("status").asBoolean
                            // A true status only means the payment request started. Placement
                            // waits for balance polling: observeOrderRequest runs every 3 seconds
                            // until processBalanceResponse returns true, then placeOrder runs.
                            if (success) {
                                placeOrderPending = true
                                startPolling()
                            } else {
                                // showOrderFailure shows the server's reason or message for a
                                // false status.
                                showOrderFailure(R.string.text_generic_error, json)
                            }
                        } catch (e: JSONException) {
                            showOrderFailure(R.string.text_generic_error, json)
                            Timber.e(e)
                        }
                    }
                }
                ApiResponseStatus.ERROR -> {
                    showOrderFailure(R.string.text_generic_error, null)
                }
                else -> {}
            }
        })
    }

    /**
     * Stores the promo discount, already taken off the amount, and submits a card payment for the order.
     */
    private fun submitCardPayment() {
        // Same promo computation as submitMpesaPayment, with the same capping and rewriting of the
        // stored value.
        val promoAmount = Utils.sharedPreferenceReadFloat(mainActivity!!, "promoAmount") ?: 0f
        val promoMaxDiscount = Utils.sharedPreferenceReadFloat(mainActivity!!, "promoMaxDiscount") ?: 0f

        val newPromoAmount: Float = if (promoAmount > 1) {
            promoAmount
        } else if (selectedVendor!!.cost!! * promoAmount > promoMaxDiscount) {
            promoMaxDiscount
        } else {
            selectedVendor!!.cost!! * promoAmount
        }

        val finalPromoAmount = if (selectedVendor!!.cost!! > newPromoAmount) {
            newPromoAmount
        } else {
            selectedVendor?.cost?.toFloat() ?: newPromoAmount
        }

        Utils.sharedPreferenceWrite(mainActivity!!, "promoAmount", finalPromoAmount)
        // The card charged is the one held in storage, not the selectedCard field.
        val selectedPaymentCard = StorageUtils.getSelectedPaymentCard()
        // Falls back to pricingUuid when the vendor has no order number, the same fallback
        // setPackageDetails gives AddCard.
        val orderNo = selectedVendor?.orderNumber ?: selectedVendor?.pricingUuid

        // Charges the remainder from processBalanceResponse as a Double. The result goes to
        // handleApiStatus, the same path the 3DS result takes.
        viewModel?.chargeSavedCard(
            amount.toDouble(), selectedVendor?.currency, selectedPaymentCard, orderNo, selectedVendor?.vendorId
        )?.observe(this, Observer { result ->
            handleApiStatus(result.status, result.json)
        })
    }

    /**
     * Places the orders of a no-destination request.
     */
    private fun placeOrders(b: ArrayList<OrderPlacementItem>?) {
        // A null list places nothing and shows nothing.
        if (b == null) return
        viewModel?.placeDedicatedOrders(b)?.observe(this, Observer { result ->
            when (result.status) {
                ApiResponseStatus.SUCCESS -> {
                    val json = result.json
                    if (json != null) {
                        try {
                            // The response array holds one entry per placed order. With more than
                            // one entry, only the first status decides success, and a success
                            // message plus a full map reset replace the tracking sheet.
                            val array = json.get("response").asJsonArray
                            if (array.size() > 1) {
                                val status = array.get(0).asJsonObject.get("status").asBoolean
                                if (status) {
                                    // One completion event per placed item, each carrying that
                                    // item's payment mode, amount, schedule and type ids.
                                    for (item in b) {
                                        val properties = Utils.getMixPanelDedicatedOrdersCommonProperties(requireActivity())
                                        properties["Payment mode"] = item.paymentMethod.toString()
                                        properties["Client phone"] = StorageUtils.getUser()?.phoneNumber.toString()
                                        properties["Cash status"] = 0
                                        properties["Order amount"] = item.amount
                                        properties["Schedule time"] = DateTimeUtils.convertDateToApiStringFormat(item.scheduleTime!!).toString()
                                        properties["Carrier type id"] = item.carrierType
                                        properties["Vendor type id"] = item.vendorType
                                        properties["Order no"] = orderNumber.toString()
                                        analytics.trackWithProperties("No destination order completion log", properties)
                                    }
                                    Utils.resetUserPrimaryId()
                                    mainActivity?.clearSelectedLocations()
                                    mainActivity!!.vendorOptions.clear()
                                    mainActivity?.driverMap?.clear()
                                    Utils.showMessage(context, R.string.text_successful_order_placement)
                                    StorageUtils.saveNoDestinationStatus(false)
                                    StorageUtils.saveMultiDestinationStatus(false)
                                    mainActivity?.showLoadingCard(0, false)
                                    mainActivity?.resetMap()
                                } else {
                                    showOrderFailure(R.string.text_generic_error, json)
                                }
                            } else {
                                // A single entry opens the tracking sheet for the order_no found
                                // under respond.
                                val response = array.get(0).asJsonObject
                                if (response.get("status").asBoolean) {
                                    for (item in b) {
                                        val properties = Utils.getMixPanelDedicatedOrdersCommonProperties(requireActivity())
                                        properties["Payment mode"] = item.paymentMethod.toString()
                                        properties["Client phone"] = StorageUtils.getUser()?.phoneNumber.toString()
                                        properties["Cash status"] = 0
                                        properties["Order amount"] = item.amount
                                        properties["Schedule time"] = DateTimeUtils.convertDateToApiStringFormat(item.scheduleTime!!).toString()
                                        properties["Carrier type id"] = item.carrierType
                                        properties["Vendor type id"] = item.vendorType
                                        properties["Order no"] = orderNumber.toString()
                                        analytics.trackWithProperties("No destination order completion log", properties)
                                    }
                                    mainActivity?.clearSelectedLocations()
                                    mainActivity!!.vendorOptions.clear()
                                    mainActivity?.driverMap?.clear()
                                    StorageUtils.saveNoDestinationStatus(false)
                                    StorageUtils.saveMultiDestinationStatus(false)
                                    val orderNo = response.get("respond").asJsonObject.get("order_no").asString
                                    mainActivity?.bottomSheetUtils?.showTrackingBottomSheet(orderNo)
                                } else {
                                    showOrderFailure(R.string.text_generic_error, json)
                                }
                            }
                        } catch (e: JSONException) {
                            showOrderFailure(R.string.text_generic_error, json)
                            Timber.e(e)
                        }
                    }
                }
                ApiResponseStatus.ERROR -> {
                    showOrderFailure(R.string.text_generic_error, null)
                }
                else -> {}
            }
        })
    }

    /**
     * Logs the order details event depending on note, preferred driver, schedule and loaders.
     */
    private fun logOrderDetails(note: String?, driver: DriverItem?, scheduleTime: Date?) {
        val now = Date()
        val numOfLoaders = Utils.sharedPreferenceRead(activity!!, getString(R.string.numberOfLoaders))
        // Whole minutes between now and scheduleTime. A time set 30 seconds ago gives
        // 30000/1000/60 = 0, "Not Schedule Order"; one 5 minutes ahead gives -5, "Schedule Order".
        // scheduleTime must be non-null, which both callers ensure first.
        val scheduleOrder = if ((now.time - scheduleTime!!.time) / 1000 / 60 == 0L) {
            "Not Schedule Order"
        } else {
            "Schedule Order"
        }
        // Only the stored text "0" counts as no loader. Any other value, including a missing one
        // printed as "null", counts as adding a loader.
        val loader = if (numOfLoaders.toString() == "0") "No Loader" else "Add Loader"
        val noteText = note
        val driverName = driver?.name
        // The four combinations of note and preferred driver pick the first two labels of the same
        // event.
        if (noteText != null && driverName != null) {
            analytics.trackWithJson("Order Details", Utils.mixPanelOrderDetails("Add A Note", "Prefered Driver", scheduleOrder, loader))
        } else if (noteText == null && driverName != null) {
            analytics.trackWithJson("Order Details", Utils.mixPanelOrderDetails("No Note", "Prefered Driver", scheduleOrder, loader))
        } else if (noteText != null && driverName == null) {
            analytics.trackWithJson("Order Details", Utils.mixPanelOrderDetails("Add A Note", "No Prefered Driver", scheduleOrder, loader))
        } else {
            analytics.trackWithJson("Order Details", Utils.mixPanelOrderDetails("No Note", "No Prefered Driver", scheduleOrder, loader))
        }
    }

    /**
     * Pays with the user's chosen payment method, or places the order directly for post-paid accounts.
     */
    private fun choosePaymentMethod() {
        // Reached when processBalanceResponse returns false, i.e. the vendor, data or balance was
        // missing, or a prepaid remainder is left after balance and promo.
        if (user != null && user?.paymentPlan == 1) {
            when (user?.paymentMethod) {
                5 -> {
                    // Cash is refused for no-destination and dedicated multi-destination orders.
                    // The order sheet reopens on the first tab, the views reset, and the placing
                    // message is skipped.
                    if (StorageUtils.isNoDestinationOrder() || StorageUtils.isDedicatedMultiDestination()) {
                        Utils.showMessageFromString(requireActivity(), getString(R.string.text_payment_method_invalid))
                        mainActivity?.bottomSheetUtils?.showOrderBottomSheet(0)
                        resetOrderViews()
                        return
                    } else {
                        analytics.trackEvent("Pay With Cash")
                        val params = ParametersBuilder()
                        params.param("payment_option", getString(R.string.text_mpesa_on_delivery))
                        googleAnalyticsProvider.logEventWithParams("select_payment_option", params)
                        analytics.trackEvent("Payment Method: Cash")
                        // Cash places the order at once with code 5; no payment request comes
                        // first.
                        paymentMethod = 5
                        placeOrderPending = true
                        placeOrder()
                    }
                }
                1 -> {
                    analytics.trackEvent("Pay With M-Pesa")
                    val params = ParametersBuilder()
                    params.param("payment_option", getString(R.string.text_mpesa))
                    googleAnalyticsProvider.logEventWithParams("select_payment_option", params)
                    analytics.trackEvent("Payment Method: Mpesa")
                    paymentMethod = 1
                    val eventProperties = Utils.getMixPanelDedicatedOrdersCommonProperties(requireActivity())
                    eventProperties["Payment option"] = "Mpesa"
                    eventProperties["Order no"] = orderNumber.toString()
                    if (StorageUtils.isNoDestinationOrder()) {
                        analytics.trackWithProperties("No destination payment option", eventProperties)
                    }
                    if (StorageUtils.isDedicatedMultiDestination()) {
                        analytics.trackWithProperties("Multi destination payment option", eventProperties)
                    }
                    // M-Pesa and card both charge first, and placement follows later from polling.
                    submitMpesaPayment()
                }
                2 -> {
                    analytics.trackEvent("Pay With Card")
                    analytics.trackEvent("Payment Method: Card")
                    paymentMethod = 2
                    val params = ParametersBuilder()
                    params.param("payment_option", getString(R.string.text_card))
                    googleAnalyticsProvider.logEventWithParams("select_payment_option", params)
                    val eventProperties = Utils.getMixPanelDedicatedOrdersCommonProperties(requireActivity())
                    eventProperties["Payment option"] = "Card"
                    eventProperties["Order no"] = orderNumber.toString()
                    if (StorageUtils.isNoDestinationOrder()) {
                        analytics.trackWithProperties("No destination payment option", eventProperties)
                    }
                    if (StorageUtils.isDedicatedMultiDestination()) {
                        analytics.trackWithProperties("Multi destination payment option", eventProperties)
                    }
                    submitCardPayment()
                }
                else -> {
                    // Any other saved code, 0 and 11 included, is reported as invalid and returns
                    // to the order sheet.
                    Utils.showMessageFromString(requireActivity(), getString(R.string.text_payment_method_invalid))
                    mainActivity?.bottomSheetUtils?.showOrderBottomSheet(0)
                    resetOrderViews()
                    return
                }
            }
            // The loading message is shown after every prepaid branch that goes on.
            showPlacingOrderMessage()
        } else if (user != null && user?.paymentPlan == 2) {
            analytics.trackEvent("Payment Method: Post pay")
            // Post-paid orders skip payment and are placed directly.
            placeOrderPending = true
            placeOrder()
        }
    }

    /**
     * Saves the user's payment plan.
     */
    private fun setPaymentPlan(paymentPlan: Int) {
        // Only plans 1 and 2 are stored; another value keeps the previous plan. The user is saved
        // either way, which also persists the userPriceRequestId set just before in
        // processPriceResponse.
        when (paymentPlan) {
            1 -> user?.paymentPlan = 1
            2 -> user?.paymentPlan = 2
        }
        StorageUtils.saveUser(user)
    }

    /**
     * Collapses the truck options sheet and starts the balance check before placing the order.
     */
    private fun collapseOrderSheet() {
        // Starts the chain: collapse, loader, then the balance check. observeBalanceCheck then
        // either places the order or moves on to payment.
        mainActivity?.bottomSheetUtils?.collapseBottomSheet(mainActivity?.bottomSheetUtils?.getBottomSheet(R.id.bsTruckOptions))
        mainActivity?.zoomToSelectedLocations()
        Utils.hideViewCircular(requireView().findViewById(R.id.llOrder))
        showPleaseWait()
        observeBalanceCheck()
    }

    /**
     * Reports a failed order request and shows the server's reason, or the given message.
     */
    private fun showOrderFailure(mainTxt: Int, data: JsonObject?) {
        if (data != null) {
            // Sentry gets the raw response only when there is one.
            Sentry.configureScope { scope -> scope.setExtra("response", data.toString()) }
            Sentry.captureMessage("Place order request failed")
        }
        var errorMessage: String? = null
        val status = data?.get("status")?.asBoolean
        val transactionStatus = data?.get("transaction_status")?.asString
        // A server failure (status false or transaction_status "failed") shows the reason, falling
        // back to the message; if neither exists, nothing is shown, e.g. a bare false status. Any
        // other data, or none, shows mainTxt.
        if (status == false || transactionStatus == "failed") {
            errorMessage = data?.get("reason")?.asString
            if (errorMessage == null) {
                errorMessage = data?.get("message")?.asString
            }
            if (errorMessage != null) {
                Utils.showMessageFromString(requireActivity(), errorMessage)
            }
        } else {
            Utils.showMessage(activity, mainTxt)
        }
        // Every failure reopens the order sheet on tab 0 and resets the views, which also stops
        // polling.
        mainActivity?.bottomSheetUtils?.showOrderBottomSheet(0)
        resetOrderViews()
    }

    private fun showPleaseWait() {
        mainActivity?.showLoadingCard(R.string.text_please_wait, true)
    }

    /**
     * Shows a loading message that matches the payment being made.
     */
    private fun showPlacingOrderMessage() {
        // Defaults to the placing text. Prepaid users whose saved method is 1 or 2 see the
        // charging text instead; this reads the saved user method, not the paymentMethod field.
        var message = R.string.text_placing_order
        val paymentMethod = user?.paymentMethod
        if (user != null && user?.paymentPlan == 1) {
            when (paymentMethod) {
                1 -> message = R.string.text_charging_mpesa
                2 -> message = R.string.text_charging_card
            }
        }
        mainActivity?.showLoadingCard(message, true)
    }

    /**
     * Checks the status of a payment transaction.
     */
    private fun observeTransactionStatus(transactionId: String) {
        viewModel?.checkTransactionStatus(transactionId)?.observe(this, Observer { result ->
            when (result.status) {
                ApiResponseStatus.SUCCESS -> {
                    val message = result.json?.getAfterCheck("message")?.asString
                    val status = result.json?.getAfterCheck("transaction_status")?.asString
                    status?.let {
                        // "success" stops polling and hands over to observeOrderRequest, which
                        // places the order once the balance covers it. "failed" stops polling and
                        // returns to the order sheet. "pending" shows a short toast and leaves
                        // polling running. Any other status is ignored.
                        when (it) {
                            "success" -> {
                                cancelPolling()
                                requireContext().toast(message.toString(), Toast.LENGTH_LONG)
                                observeOrderRequest()
                            }
                            "failed" -> {
                                cancelPolling()
                                requireContext().toast(message.toString(), Toast.LENGTH_LONG)
                                mainActivity?.bottomSheetUtils?.showOrderBottomSheet(0)
                                resetOrderViews()
                            }
                            "pending" -> {
                                requireContext().toast(message.toString())
                            }
                        }
                    }
                }
                ApiResponseStatus.ERRORMESSAGE -> {
                    // A server error message stops polling but leaves the order views as they are.
                    cancelPolling()
                    val json = result.json
                    if (json != null) {
                        json.getAfterCheck("message")?.asString?.let { msg ->
                            Utils.showMessageFromString(requireContext(), msg)
                        }
                        json.getAfterCheck("reason")?.asString?.let { msg ->
                            Utils.showMessageFromString(requireContext(), msg)
                        }
                    }
                }
                ApiResponseStatus.ERROR -> {
                    cancelPolling()
                    showGenericError()
                }
                else -> {}
            }
        })
    }

    /**
     * Stops the polling handler.
     */
    private fun cancelPolling() {
        // Removing the runnable and nulling handler both matter. The runnable's finally block
        // reposts through the handler field, so once it is null, a tick already running cannot
        // schedule another.
        handler?.let { h ->
            pollingRunnable?.let { h.removeCallbacks(it) }
            handler?.removeCallbacksAndMessages(null)
            handler = null
        }
    }

    /**
     * Handler and runnable of the current poll loop: startPolling replaces both, and cancelPolling
     * clears the handler.
     */
    private var handler: Handler? = null
    private var pollingRunnable: Runnable? = null

    /**
     * Polls the transaction status, or the order request when there is no transaction, every 3 seconds.
     */
    private fun startPolling(transactionId: String? = null) {
        // Bound to the calling thread's looper. On a thread without one the handler is null and no
        // tick ever runs.
        handler = Looper.myLooper()?.let { Handler(it) }
        pollingRunnable = object : Runnable {
            override fun run() {
                try {
                    // The transaction id is captured when polling starts. Without one, each tick
                    // rechecks the balance through observeOrderRequest.
                    if (transactionId != null) {
                        observeTransactionStatus(transactionId)
                    } else {
                        observeOrderRequest()
                    }
                } catch (e: Exception) {
                    Timber.e(e)
                } finally {
                    // Rescheduled in finally, so a tick that throws still repeats 3000 ms later.
                    handler?.postDelayed(this, 3000)
                }
            }
        }
        // The first tick is posted with no delay.
        handler?.postDelayed(pollingRunnable!!, 0)
    }

    /**
     * Handles the result of a card payment or of its 3DS authentication.
     */
    private fun handleApiStatus(status: ApiResponseStatus, data: JsonObject?) {
        when (status) {
            ApiResponseStatus.SUCCESS -> {
                if (data != null) {
                    try {
                        val requestStatus = data.get("status")?.asBoolean
                        val transactionStatus = data.get("transaction_status")?.asString
                        // A missing transaction_status passes. Only an explicit "failed", or a
                        // status other than true, leads to failure.
                        if (requestStatus == true && transactionStatus != "failed") {
                            startTdsOrTransaction(data)
                        } else {
                            showOrderFailure(R.string.text_generic_error, data)
                        }
                    } catch (e: JSONException) {
                        showOrderFailure(R.string.text_generic_error, data)
                        Timber.e(e)
                    }
                } else {
                    showOrderFailure(R.string.text_generic_error, null)
                }
            }
            ApiResponseStatus.ERROR -> {
                showOrderFailure(R.string.text_generic_error, null)
            }
            else -> {}
        }
    }

    /**
     * Requests prices for the selected locations.
     */
    private fun requestPrices() {
        val locationsListSize = mainActivity?.selectedLocations?.size
        // With no selected locations nothing is requested and no loader appears.
        if (locationsListSize!! < 1) {
            return
        }

        mainActivity?.zoomToSelectedLocations()
        mainActivity?.showLoadingCard(R.string.text_getting_prices, true)
        val btnPlaceOrder = requireView().findViewById<Button>(R.id.bPlaceOrder)
        // The place-order button stays disabled until SUCCESS arrives. An ERROR leaves it disabled
        // and steps back.
        btnPlaceOrder.isEnabled = false

        // The request body is built from the activity's selected locations together with the
        // current scheduleTime.
        val item = ApiUtils.processPriceRequestData(mainActivity!!, scheduleTime)
        viewModel?.makePriceRequest(item)?.observe(this, Observer { result ->
            when (result.status) {
                ApiResponseStatus.SUCCESS -> {
                    val btn = requireView().findViewById<Button>(R.id.bPlaceOrder)
                    btn.isEnabled = true
                    result.json?.let {
                        analytics.trackEvent("Price Request")
                        processPriceResponse(it)
                    }
                }
                ApiResponseStatus.ERROR -> {
                    showGenericError()
                }
                else -> {}
            }
        })
    }

    private fun showOrderSheet() {
        // Keeps the activity's BottomSheetUtils in the field and reopens the order sheet on the
        // current tab.
        bottomSheetUtils = mainActivity?.bottomSheetUtils
        bottomSheetUtils?.showOrderBottomSheet(tabIndex)
    }

    /**
     * Places the pending order for the selected vendor, or all selected vendors of a no-destination order.
     */
    private fun placeOrder() {
        // Nothing happens unless a flow has set placeOrderPending; clearing it below makes each
        // set good for one placement.
        if (placeOrderPending) {
            // Vendor ids 24, 23 and 28 switch the activity to tab 1, 1 and 2 and log their own
            // events. Every other vendor logs the generic placement events.
            when {
                selectedVendor != null && selectedVendor!!.vendorId == 24 -> {
                    analytics.trackEvent("Place Standard Order")
                    mainActivity?.selectTab(1)
                }
                selectedVendor != null && selectedVendor!!.vendorId == 23 -> {
                    analytics.trackEvent("Place Express Order")
                    mainActivity?.selectTab(1)
                }
                selectedVendor != null && selectedVendor!!.vendorId == 28 -> {
                    mainActivity?.selectTab(2)
                }
                else -> {
                    analytics.trackEvent("Place Order")
                    googleAnalyticsProvider.logEvent("select_confirm_order")
                }
            }

            placeOrderPending = false
            mainActivity?.showLoadingCard(R.string.text_placing_order, true)
            // The vendor is read from the fragment held by BottomSheetUtils, not from this
            // fragment's field. If that is null, nothing is placed and the loading card stays.
            val selectedVendor = mainActivity?.bottomSheetUtils?.orderFragment?.selectedVendor
            selectedVendor?.let { vendor ->
                if (scheduleTime == null) {
                    // Without a chosen time, the vendor's default from DateTimeUtils is used and
                    // kept in the field for later calls.
                    scheduleTime = DateTimeUtils.getScheduleTime(vendor)
                }
                // A normal order sends one request built from the note, schedule, paymentMethod,
                // package details, driver and instructions. A no-destination order builds one item
                // per stored selected vendor.
                if (!StorageUtils.isNoDestinationOrder()) {
                    val b = ApiUtils.processOrderPlacementData(
                        mainActivity!!, vendor, note, scheduleTime!!, paymentMethod, packageDetails, driver, additionalInstructions
                    )
                    logOrderDetails(note, driver, scheduleTime)
                    viewModel?.placeOrder(b)?.observe(this, Observer { result ->
                        when (result.status) {
                            ApiResponseStatus.SUCCESS -> {
                                result.json?.let { json ->
                                    try {
                                        val success = json.get("status").asBoolean
                                        if (success) {
                                            if (StorageUtils.isDedicatedMultiDestination()) {
                                                val properties = Utils.getMixPanelDedicatedOrdersCommonProperties(requireActivity())
                                                properties["Payment mode"] = b.paymentMethod.toString()
                                                properties["Client phone"] = StorageUtils.getUser()?.phoneNumber.toString()
                                                properties["Cash status"] = 0
                                                properties["Order amount"] = b.amount
                                                properties["Schedule time"] = DateTimeUtils.convertDateToApiStringFormat(b.scheduleTime!!).toString()
                                                properties["Carrier type id"] = b.carrierType
                                                properties["Vendor type id"] = b.vendorType
                                                properties["Order no"] = orderNumber.toString()
                                                analytics.trackWithProperties("Multi destination order completion log", properties)
                                            }
                                            mainActivity?.clearSelectedLocations()
                                            val order = json.get("respond").asJsonObject
                                            val orderNumber = order.get("order_no").asString
                                            mainActivity?.bottomSheetUtils?.showTrackingBottomSheet(orderNumber)
                                            Utils.resetUserPrimaryId()
                                            // Here the promo is redeemed only after a successful
                                            // single placement; the no-destination branch below
                                            // redeems before its result is known.
                                            redeemPromo(false)
                                            // The analytics amount comes from
                                            // original_data.values.amount in the response.
                                            val amount = json.get("original_data").asJsonObject
                                                .get("values").asJsonObject
                                                .get("amount").asString
                                            analytics.trackWithJson("Confirm Order", Utils.mixPanelOrderDetails(orderNumber, amount))
                                        } else {
                                            Utils.resetUserPrimaryId()
                                            // A reason returns to the order sheet and is shown
                                            // directly; without one, showOrderFailure decides the
                                            // text.
                                            if (json.has("reason")) {
                                                mainActivity?.bottomSheetUtils?.showOrderBottomSheet(0)
                                                resetOrderViews()
                                                Utils.showMessageFromString(activity, json.get("reason").asString)
                                            } else {
                                                showOrderFailure(R.string.text_generic_error, json)
                                            }
                                        }
                                    } catch (e: JSONException) {
                                        showOrderFailure(R.string.text_generic_error, json)
                                        Timber.e(e)
                                    }
                                }
                            }
                            ApiResponseStatus.ERRORMESSAGE -> {
                                val json = result.json
                                // An ERRORMESSAGE result with status false marks placement as
                                // failed. This stops the ERROR that follows from showing the generic
                                // failure on top of the server's message.
                                if (json != null && !json.get("status").asBoolean) {
                                    json.getAfterCheck("message")?.asString?.let { msg ->
                                        Utils.showMessageFromString(activity, msg)
                                    }
                                    json.getAfterCheck("reason")?.asString?.let { msg ->
                                        Utils.showMessageFromString(activity, msg)
                                    }
                                    setPlacementFailed(true)
                                }
                            }
                            ApiResponseStatus.ERROR -> {
                                if (!isPlacementFailed()) {
                                    showOrderFailure(R.string.text_generic_error, null)
                                }
                            }
                            else -> {}
                        }
                    })
                } else {
                    val items = ArrayList<OrderPlacementItem>()
                    // Vendor i is paired with driverMap.get(i), so drivers must be kept in the
                    // same order as the stored vendors.
                    for (i in 0 until StorageUtils.getFullSelectedVendorsList()!!.size) {
                        items.add(ApiUtils.processOrderPlacementData(
                            mainActivity!!,
                            StorageUtils.getFullSelectedVendorsList()!![i],
                            note,
                            scheduleTime!!,
                            paymentMethod,
                            packageDetails,
                            mainActivity?.driverMap?.get(i),
                            additionalInstructions
                        ))
                    }
                    redeemPromo(false)
                    placeOrders(items)
                }
            }
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.bPlaceOrder -> {
                // The promo is settled and saved here as well, so the order form and the later
                // balance check see the same absolute discount.
                val promoAmount = Utils.sharedPreferenceReadFloat(mainActivity!!, "promoAmount") ?: 0f
                val promoMaxDiscount = Utils.sharedPreferenceReadFloat(mainActivity!!, "promoMaxDiscount") ?: 0f

                val newPromoAmount: Float = if (promoAmount > 1) {
                    promoAmount
                } else if (selectedVendor!!.cost!! * promoAmount > promoMaxDiscount) {
                    promoMaxDiscount
                } else {
                    selectedVendor!!.cost!! * promoAmount
                }

                val finalPromoAmount = if (selectedVendor!!.cost!! > newPromoAmount) {
                    newPromoAmount
                } else {
                    selectedVendor?.cost?.toFloat() ?: newPromoAmount
                }

                Utils.sharedPreferenceWrite(mainActivity!!, "promoAmount", finalPromoAmount)
                // Example: cost 1000, balance 200 and discount 100 give 300, inside 0 up to the
                // cost, so a saved method 11 is reset to 0. A balance of -500 gives -400 and skips
                // the reset. Both branches then open the order form in the same way.
                val promoPlusCurrentUserBalance = finalPromoAmount.toInt() + user?.runningBalance!!
                val vendorCost = selectedVendor?.cost!!

                if (promoPlusCurrentUserBalance < vendorCost && promoPlusCurrentUserBalance >= 0) {
                    if (user != null && user?.paymentMethod == 11) {
                        user?.paymentMethod = 0
                        StorageUtils.saveUser(user)
                    }
                    // No-destination orders need at least one vendor option before the form opens.
                    if (StorageUtils.isNoDestinationOrder()) {
                        if (mainActivity!!.vendorOptions.size < 1) {
                            Utils.showMessage(requireActivity(), R.string.text_vendor_number_error)
                        } else {
                            mainActivity?.bottomSheetUtils?.showOrderFormBottomSheet(selectedVendor)
                        }
                    } else {
                        mainActivity?.bottomSheetUtils?.showOrderFormBottomSheet(selectedVendor)
                    }
                } else {
                    if (StorageUtils.isNoDestinationOrder()) {
                        if (mainActivity!!.vendorOptions.size < 1) {
                            Utils.showMessage(requireActivity(), R.string.text_vendor_number_error)
                        } else {
                            mainActivity?.bottomSheetUtils?.showOrderFormBottomSheet(selectedVendor)
                        }
                    } else {
                        mainActivity?.bottomSheetUtils?.showOrderFormBottomSheet(selectedVendor)
                    }
                }
            }

            R.id.fabViewLocations -> {
                // Toggling comes first so that updateMapButtonIcon sees the new state.
                toggleMapExpansion()
                updateMapButtonIcon()
            }

            R.id.llAccount -> {
                mainActivity?.bottomSheetUtils?.showSwitchAccountsBottomSheet(true)
            }

            R.id.llNote -> {
                mainActivity?.bottomSheetUtils?.showAddNoteBottomSheet(true)
            }

            R.id.llOptions -> {
                mainActivity?.bottomSheetUtils?.showOrderOptionsBottomSheet(selectedVendor, true)
            }

            R.id.llPaymentMethod -> {
                startActivity(Intent(activity, PaymentMethods::class.java))
            }

            R.id.ll_switch_account_biz_acc -> {
                // Switching account saves the new default and reopens the order sheet on the
                // current tab.
                updateAccountSwitch(1)
                showOrderSheet()
            }

            R.id.ll_switch_account_personal_acc -> {
                updateAccountSwitch(0)
                showOrderSheet()
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflates the view and injects the trackers. initViews waits for onViewCreated because it
        // needs requireView.
        rootView = inflater.inflate(R.layout.fragment_order, container, false)
        Utils.component?.inject(this)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
    }

    /**
     * Called when the user taps a vehicle type.
     */
    fun selectVehicleType(vendor: VendorOptionItem?) {
        // A null vendor is tracked as "Select Vehicle Type: null" through the string template.
        analytics.trackEvent("Select Vehicle Type: ${vendor?.vendorName}")
        val params = ParametersBuilder()
        vendor?.vendorName?.let { params.param("vehicle_type", it) }
        googleAnalyticsProvider.logEventWithParams("select_vehicle_type", params)
        selectedVendor = vendor
        vendor?.setSelected(true)
        orderNumber = vendor?.orderNumber
        // The label refresh uses the new vendor's cost for the balance comparison.
        updatePaymentMethodLabel()
    }

    /**
     * Clears the order's note, schedule time and selections.
     */
    fun resetOrder() {
        // note is cleared directly because setNote(null) only hides the icon and keeps the old
        // text.
        note = null
        scheduleTime = null
        mainActivity?.selectTab(2)
        mainActivity!!.vendorOptions.clear()
        StorageUtils.saveNoDestinationStatus(false)
        StorageUtils.saveMultiDestinationStatus(false)
        setNote(null)
        // Besides hiding the options icon, this clears the activity's selectedDate.
        setScheduleTime(null)
    }

    /**
     * Stops polling, hides the loader and shows the order layout again.
     */
    fun resetOrderViews() {
        // Stops any poll loop before the loader is hidden.
        cancelPolling()
        mainActivity?.showLoadingCard(0, false)
        mainActivity?.changeOffsetCenter()
        Utils.showViewCircular(requireView().findViewById(R.id.llOrder))
        // An expanded map is folded back and the camera fits the locations again; the zoom in
        // mapZoom is not restored on this path.
        if (mapExpanded) {
            mapExpanded = false
            Utils.showView(requireView().findViewById(R.id.llOrderOptions))
            mainActivity?.zoomToSelectedLocations()
        }
    }

    fun getSelectedVendor(): VendorOptionItem? = selectedVendor

    fun hideOrderLayout() {
        Utils.hideViewCircular(requireView().findViewById(R.id.llOrder))
    }

    fun isPlacementFailed(): Boolean = placementFailed

    fun isOrderVisible(): Boolean {
        // Before prices load, the order counts as visible whatever the layout shows.
        return requireView().findViewById<LinearLayout>(R.id.llOrder).visibility == View.VISIBLE || !hasPriceTiers
    }

    /**
     * Places an inter-county order with default package details.
     */
    fun placeInterCountyOrder(interCountyOrderDetails: JsonObject) {
        mainActivity?.bottomSheetUtils?.collapseBottomSheet(
            mainActivity?.bottomSheetUtils?.getBottomSheet(R.id.bsInterCountyOrder)
        )
        mainActivity?.zoomToSelectedLocations()
        Utils.hideViewCircular(requireView().findViewById(R.id.llOrder))
        showPleaseWait()

        // Fixed package details replace the order form's. Every field is empty, zero or false
        // except the load unit.
        val requestDetails = JsonObject()
        requestDetails.addProperty("test_specs", "")
        requestDetails.addProperty("max_temperature", 0)
        requestDetails.addProperty("delivery_item", "")
        requestDetails.addProperty("load_weight", 0)
        requestDetails.addProperty("load_units", "tonnes")
        requestDetails.addProperty("additional_loader", false)
        requestDetails.addProperty("no_of_loaders", 0)
        requestDetails.addProperty("customer_min_amount", 0)

        // As in placeOrder, the vendor comes from BottomSheetUtils' fragment. Without one, every
        // stored selected vendor is placed with the same driver.
        val vendor = mainActivity?.bottomSheetUtils?.orderFragment?.selectedVendor
        if (vendor != null) {
            if (scheduleTime == null) {
                scheduleTime = DateTimeUtils.getScheduleTime(vendor)
            }
            val b = ApiUtils.processOrderPlacementData(
                mainActivity!!, vendor, note, scheduleTime!!, paymentMethod, requestDetails, driver, additionalInstructions
            )
            b.interCountyOrderDeatils = interCountyOrderDetails
            logOrderDetails(note, driver, scheduleTime)
            viewModel?.placeOrder(b)?.observe(this, Observer { result ->
                when (result.status) {
                    ApiResponseStatus.SUCCESS -> {
                        result.json?.let { json ->
                            try {
                                val success = json.get("status").asBoolean
                                if (success) {
                                    if (StorageUtils.isDedicatedMultiDestination()) {
                                        val properties = Utils.getMixPanelDedicatedOrdersCommonProperties(requireActivity())
                                        properties["Payment mode"] = b.paymentMethod.toString()
                                        properties["Client phone"] = StorageUtils.getUser()?.phoneNumber.toString()
                                        properties["Cash status"] = 0
                                        properties["Order amount"] = b.amount
                                        properties["Schedule time"] = DateTimeUtils.convertDateToApiStringFormat(b.scheduleTime!!).toString()
                                        properties["Carrier type id"] = b.carrierType
                                        properties["Vendor type id"] = b.vendorType
                                        properties["Order no"] = orderNumber.toString()
                                        analytics.trackWithProperties("Multi destination order completion log", properties)
                                    }
                                    mainActivity?.clearSelectedLocations()
                                    val order = json.get("respond").asJsonObject
                                    val orderNumber = order.get("order_no").asString
                                    mainActivity?.bottomSheetUtils?.showTrackingBottomSheet(
                                        orderNumber, b.vendorType == 26
                                    )
                                    Utils.resetUserPrimaryId()
                                    val amount = json.get("original_data").asJsonObject
                                        .get("values").asJsonObject
                                        .get("amount").asString
                                    analytics.trackWithJson("Confirm Order", Utils.mixPanelOrderDetails(orderNumber, amount))
                                } else {
                                    Utils.resetUserPrimaryId()
                                    if (json.has("reason")) {
                                        mainActivity?.bottomSheetUtils?.showOrderBottomSheet(0)
                                        resetOrderViews()
                                        Utils.showMessageFromString(activity, json.get("reason").asString)
                                    } else {
                                        showOrderFailure(R.string.text_generic_error, json)
                                    }
                                }
                            } catch (e: JSONException) {
                                showOrderFailure(R.string.text_generic_error, json)
                            }
                        }
                    }
                    // Here an ERRORMESSAGE does not mark placement as failed, so a following ERROR
                    // still shows the generic failure.
                    ApiResponseStatus.ERRORMESSAGE -> {
                        val json = result.json
                        if (json != null) {
                            json.getAfterCheck("message")?.asString?.let { msg ->
                                Utils.showMessageFromString(requireContext(), msg)
                            }
                            json.getAfterCheck("reason")?.asString?.let { msg ->
                                Utils.showMessageFromString(requireContext(), msg)
                            }
                        }
                    }
                    ApiResponseStatus.ERROR -> {
                        showOrderFailure(R.string.text_generic_error, null)
                    }
                    else -> {}
                }
            })
        } else {
            val items = ArrayList<OrderPlacementItem>()
            for (i in StorageUtils.getFullSelectedVendorsList()!!) {
                items.add(ApiUtils.processOrderPlacementData(
                    mainActivity!!, i, note, scheduleTime!!, paymentMethod, requestDetails, driver, additionalInstructions
                ))
            }
            placeOrders(items)
        }
    }

    /**
     * Stores the package details and driver, then continues to payment, or asks for a card
     * when a card is needed and none is selected.
     */
    fun setPackageDetails(packageDetails: JsonObject, driver: DriverItem?) {
        // Stored for placeOrder, which builds the request from them.
        this.packageDetails = packageDetails
        this.driver = driver
        // Kenyan and Ivorian users go straight to the balance check. Everyone else pays by card,
        // code 2.
        if (Utils.isUserKenyan(requireContext()) || Utils.isUserIvorian(requireContext())) {
            this.collapseOrderSheet()
        } else {
            paymentMethod = 2
            if (user != null && user?.paymentPlan == 1) {
                val savedPaymentCards = StorageUtils.getSavedPaymentCards()
                selectedCard = Utils.selectedPaymentCard
                // A missing balance or cost counts as 0.
                val runningBalance = user?.runningBalance ?: 0
                val cost = selectedVendor?.cost ?: 0
                // A card is needed only when none is selected and the balance is short. Balance 0
                // on cost 500 with no card opens AddCard, or PaymentMethods when cards are saved;
                // balance 600 on cost 500 goes on without one. Opening either screen ends this
                // call without a balance check.
                if (selectedCard == null && runningBalance < cost) {
                    if (savedPaymentCards == null) {
                        val intent = Intent(mainActivity, AddCard::class.java)
                        intent.putExtra("vendor_type", selectedVendor?.vendorId)
                        intent.putExtra("order_number", selectedVendor?.orderNumber ?: selectedVendor?.pricingUuid)
                        intent.putExtra("cost", cost)
                        startActivity(intent)
                    } else {
                        startActivity(Intent(mainActivity, PaymentMethods::class.java))
                    }
                } else {
                    this.collapseOrderSheet()
                }
            } else {
                this.collapseOrderSheet()
            }
        }
    }

    fun reloadUser() {
        // Re-reads the saved user so that the labels and the balance fetch use its latest plan and
        // method.
        user = StorageUtils.getUser()
        updateAccountLabel()
        updateSwitchAccountVisibility()
        observeBalance()
    }

    fun setAdditionalInstructions(additionalInstructions: List<AdditionalInstructionsModel>) {
        // An empty list keeps the previous instructions.
        if (additionalInstructions.isNotEmpty()) {
            this.additionalInstructions = additionalInstructions
        }
    }

    fun resetOrderState() {
        hideOrderLayout()
        Utils.resetUserPrimaryId()
        mainActivity!!.vendorOptions.clear()
        mainActivity?.zoomToSelectedLocations()
    }

    fun setNote(note: String?) {
        // A null note only hides the icon and keeps the stored text; setTabAndReload relies on
        // this when it calls setNote(note) to re-sync the icon.
        if (note != null) {
            this.note = note
            Utils.showView(requireView().findViewById(R.id.ivNoteAdded))
        } else {
            Utils.hideView(requireView().findViewById(R.id.ivNoteAdded))
        }
    }

    /**
     * Handles the result of the 3DS authentication screen.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 198 is the code startTdsOrTransaction uses. The result carries the status as a
        // serializable extra and the response as a JSON string, and goes through handleApiStatus
        // like a direct card charge.
        if (requestCode == 198 && resultCode == Activity.RESULT_OK) {
            val status = data?.extras?.get("status") as ApiResponseStatus
            val result = data.extras?.getString("data")
            val json = if (result != null) JsonParser().parse(result) as JsonObject else null
            handleApiStatus(status, json)
        }
    }

    /**
     * Fills the size tabs and their price tiers from the price response.
     */
    private fun parsePriceTiers(array: JsonArray, fixedCost: Boolean, currency: String) {
        try {
            val tabStrip = requireView().findViewById<NavigationTabStrip>(R.id.navigationTabStrip)
            // The strip returns to the first tab and both lists are cleared, so a new response
            // replaces the old tabs instead of adding to them.
            tabStrip.tabIndex = 0
            vehicleSizeNames.clear()
            priceTierLists.clear()
            for (i in 0 until array.size()) {
                val internalVendorOptions = array[i].asJsonObject
                val tierName = internalVendorOptions.get("tier_name").asString
                vehicleSizeNames.add(tierName.toUpperCase(Locale.getDefault()))
                val priceTiersPerSize = internalVendorOptions.getAsJsonArray("price_tiers")
                val truckSizePriceTiers = ArrayList<VendorOptionItem>()
                for (j in 0 until priceTiersPerSize.size()) {
                    // fixed_cost is written into each tier's JSON before VendorOptionItem reads
                    // it, then set again on the item. Currency and the delay fields come from the
                    // response level, so processPriceResponse must set delayStatus and
                    // delayMessage before calling this.
                    priceTiersPerSize[j].asJsonObject.addProperty("fixed_cost", fixedCost)
                    val priceTierItem = VendorOptionItem(priceTiersPerSize[j].asJsonObject)
                    priceTierItem.fixedCost = fixedCost
                    priceTierItem.currency = currency
                    priceTierItem.delayMessage = delayMessage
                    priceTierItem.delayStatus = delayStatus
                    truckSizePriceTiers.add(priceTierItem)
                }
                priceTierLists.add(truckSizePriceTiers)
            }
            // The views are reset and the pager rebuilt only after every tier has parsed;
            // hasPriceTiers turns true last.
            resetOrderViews()
            setupViewPager()
            hasPriceTiers = true
        } catch (e: JSONException) {
            Timber.e(e)
        }
    }

    /**
     * Handles a crisis notification returned instead of prices.
     */
    private fun handleCrisisNotification(`object`: JsonObject) {
        // Codes 1 and 2 bring up the log-out dialog, 20 the blocking crisis dialog, and any other
        // code shows msg and steps back.
        when (`object`.get("code").asInt) {
            1, 2 -> showLogOutErrorDialog()
            20 -> {
                val msg = `object`.get("msg").asString
                showCrisisDialog(msg)
            }
            else -> {
                Utils.showMessageFromString(activity, `object`.get("msg").asString)
                mainActivity?.bottomSheetUtils?.processBackPress()
            }
        }
    }

    /**
     * Routes a price response. Status true loads prices and the route. Status false with
     * crisis_notification shows that notice, and status false without it does nothing. A missing
     * status, or any exception while parsing, shows the generic error.
     */
    private fun processPriceResponse(json: JsonObject) {
        try {
            if (json.has("status")) {
                if (json.get("status").asBoolean) {
                    val data = json.getAsJsonObject("values")
                    val economyPriceTiersArray = data.getAsJsonArray("economy_price_tiers")
                    // fixed_cost and delay_status count as false when absent, and delay_message as
                    // null.
                    val fixedCost = data.has("fixed_cost") && data.get("fixed_cost").asBoolean
                    if (data.has("client_id")) {
                        // client_id is put on the cached user here and persisted by the save
                        // inside setPaymentPlan below.
                        user?.userPriceRequestId = data.get("client_id").asString
                    }
                    val currency = data.get("currency").asString
                    val paymentOption = data.get("payment_option").asInt
                    val polyline = data.getAsJsonArray("polyline")
                    delayStatus = data.has("delay_status") && data.get("delay_status").asBoolean
                    delayMessage = if (data.has("delay_message")) data.get("delay_message").asString else null
                    setPaymentPlan(paymentOption)
                    // Only the first polyline entry is drawn.
                    drawPolyline(polyline.get(0).asString)
                    parsePriceTiers(economyPriceTiersArray, fixedCost, currency)
                    // Waypoint ids are attached after the tiers, and only when a path array is
                    // present.
                    if (data.has("path")) {
                        val waypointIdsArray = data.getAsJsonArray("path")
                        setWaypointIds(waypointIdsArray)
                    }
                } else if (json.has("crisis_notification")) {
                    val `object` = json.getAsJsonObject("crisis_notification")
                    handleCrisisNotification(`object`)
                }
            } else {
                showGenericError()
                Sentry.configureScope { scope -> scope.setExtra("response", json.toString()) }
                Sentry.captureMessage("Get price request request failed")
            }
        } catch (e: Exception) {
            showGenericError()
            Timber.e(e)
        }
    }

    /**
     * Saves the running balance and works out the amount left to pay after balance and promo.
     * Returns true when the order can be placed without a further payment.
     */
    private fun processBalanceResponse(json: JsonObject): Boolean {
        val promoAmount = Utils.sharedPreferenceReadFloat(mainActivity!!, "promoAmount") ?: 0f
        val promoMaxDiscount = Utils.sharedPreferenceReadFloat(mainActivity!!, "promoMaxDiscount") ?: 0f

        return try {
            // Without a selected vendor or a data object, the result is false and nothing is
            // stored.
            if (selectedVendor != null && json.has("data")) {
                val runningBalance: Int? = json.getAsJsonObject("data")?.get("running_balance")?.asInt
                val paymentPlan: Int? = json.getAsJsonObject("data")?.get("payment_plan")?.asInt
                // A missing running_balance throws at this point, and the catch returns false.
                user?.runningBalance = runningBalance!!
                StorageUtils.saveUser(user)

                val newPromoAmount: Float = if (promoAmount > 1) {
                    promoAmount
                } else if (selectedVendor!!.cost!! * promoAmount > promoMaxDiscount) {
                    promoMaxDiscount
                } else {
                    selectedVendor!!.cost!! * promoAmount
                }

                val finalPromoAmount = if (selectedVendor!!.cost!! > newPromoAmount) {
                    newPromoAmount
                } else {
                    selectedVendor?.cost?.toFloat() ?: newPromoAmount
                }

                Utils.sharedPreferenceWrite(mainActivity!!, "promoAmount", finalPromoAmount)
                // Example: cost 1000, balance 300 and discount 100 give amount 600. With plan 1
                // the result is false and payment is chosen; with plan 2 it is true and the
                // post-paid order goes ahead. Balance 1000 gives -100, paymentMethod 11 and true.
                // The sum is truncated, so 300 plus 99.6 counts as 399.
                amount = selectedVendor!!.cost!! - (runningBalance!! + finalPromoAmount).toInt()
                if (amount <= 0) {
                    this.paymentMethod = 11
                } else if (paymentPlan == null || paymentPlan != 2) {
                    return false
                }
                true
            } else {
                false
            }
        } catch (e: Exception) {
            Timber.e(e)
            false
        }
    }

    fun setScheduleTime(scheduleTime: Date?) {
        // A null time hides the icon and keeps this.scheduleTime, but still clears the activity's
        // selectedDate; resetOrder nulls the field first for that reason.
        if (scheduleTime != null) {
            this.scheduleTime = scheduleTime
            Utils.showView(requireView().findViewById(R.id.ivOptionsAdded))
        } else {
            Utils.hideView(requireView().findViewById(R.id.ivOptionsAdded))
        }
        mainActivity?.selectedDate = scheduleTime
    }

    /**
     * Expands the map over the order options, or shrinks it back and restores the saved zoom.
     */
    private fun toggleMapExpansion() {
        if (mapExpanded) {
            mapExpanded = false
            analytics.trackEvent("Shrink Map to show Pricing")
            Utils.showView(requireView().findViewById(R.id.llOrderOptions))
            mainActivity?.adjustCameraZoom(mapZoom)
        } else {
            mapExpanded = true
            analytics.trackEvent("Expand Map")
            // Saves the current zoom before fitting the locations so that shrinking can return to
            // it. It expects the activity's map to exist.
            mapZoom = mainActivity?.googleMap?.cameraPosition?.zoom!!
            Utils.hideView(requireView().findViewById(R.id.llOrderOptions))
            mainActivity?.zoomToSelectedLocations()
        }
    }

    private fun initViews() {
        // Must run before any other method, since they all use mainActivity, user or viewModel set
        // here. The cast expects the host to be a MainActivity.
        mainActivity = activity as MainActivity?
        user = StorageUtils.getUser()
        viewModel = ViewModelProviders.of(mainActivity!!).get(OrderViewModel::class.java)

        requireView().findViewById<FloatingActionButton>(R.id.fabViewLocations).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.llAccount).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.llNote).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.llOptions).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.llPaymentMethod).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.bPlaceOrder).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.ll_switch_account_biz_acc).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.ll_switch_account_personal_acc).setOnClickListener(this)
    }

    /**
     * Re-checks the running balance and places the order once it is covered.
     */
    private fun observeOrderRequest() {
        // Runs as a poll tick and after a successful transaction. Once processBalanceResponse
        // reports the amount covered, polling stops and placeOrder runs, which needs
        // placeOrderPending already set by the payment flow. A balance still short leaves polling
        // running.
        viewModel?.getRunningBalance(selectedVendor?.currency)?.observe(this, Observer { result ->
            when (result.status) {
                ApiResponseStatus.SUCCESS -> {
                    result.json?.let {
                        if (processBalanceResponse(it)) {
                            cancelPolling()
                            placeOrder()
                        }
                    }
                }
                ApiResponseStatus.ERRORMESSAGE -> {
                    val json = result.json
                    if (json != null) {
                        json.getAfterCheck("message")?.asString?.let { msg ->
                            Utils.showMessageFromString(requireContext(), msg)
                        }
                        json.getAfterCheck("reason")?.asString?.let { msg ->
                            Utils.showMessageFromString(requireContext(), msg)
                        }
                    }
                }
                ApiResponseStatus.ERROR -> {
                    showGenericError()
                }
                else -> {}
            }
        })
    }

    fun setTabAndReload(tab: Int) {
        // tabIndex and hasPriceTiers are reset before requestPrices, whose response rebuilds the
        // tabs with this tabIndex. The saved vendor id is zeroed and the vendor options cleared
        // before the new prices arrive.
        tabIndex = tab
        hasPriceTiers = false
        StorageUtils.saveSelectedVendorId(0)
        reloadUser()
        mainActivity!!.vendorOptions.clear()
        requestPrices()
        setNote(note)
    }

    private fun drawPolyline(encodedString: String) {
        // Drawing is skipped when the fragment is detached or has no activity, and a polyline that
        // fails to decode is only logged.
        if (isAdded && mainActivity != null) {
            try {
                val polyline = Utils.getPolyline(encodedString)
                mainActivity?.drawPolyline(polyline)
            } catch (e: Exception) {
                Timber.e(e)
            }
        }
    }
}
