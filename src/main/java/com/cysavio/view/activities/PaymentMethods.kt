/*
 * Lets the user choose how an order is paid (M-Pesa, cash on delivery or a saved card) and shows
 * their account balances. onCreate injects dependencies, builds the views and starts four
 * view-model requests. Each request's observer toggles one shared progress bar and passes its JSON
 * to a handler that updates the views, the in-memory user and StorageUtils. The three selection
 * clicks each call setPaymentMethod and then finish. The cards list is shared with the adapter, so
 * it is changed in place and the adapter is notified. The edit flag in StorageUtils hides cash on
 * delivery and stops setPaymentMethod from reloading the methods.
 */
package com.cysavio.view.activities

import timber.log.Timber
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.api.ApiResult
import app.api.entities.ResultStatus
import app.adapters.CardsAdapter
import app.network.callbacks.OrderViewModel
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.ralmedex.co.ke.sendyy.R
import com.cysavio.classes.others.AnalyticsTracker
import com.cysavio.classes.others.FirebaseAnalyticsHelper
import com.cysavio.model.CardItem
import com.cysavio.model.UserItem
import com.cysavio.utilities.StorageUtils
import com.cysavio.utilities.Utils
import com.cysavio.view.views.RecyclerTouchListener
import io.github.inflationx.viewpump.ViewPumpContextWrapper
import javax.inject.Inject
import org.json.JSONException

/**
 * Implements View.OnClickListener itself, so the add-card, M-Pesa and cash-on-delivery frames
 * share one onClick that dispatches on the view id.
 */
class PaymentMethods : AppCompatActivity(), View.OnClickListener {
    /**
     * Assigned in setupViews; every load uses safe calls on it, so nothing is requested while it
     * is still null.
     */
    private var viewModel: OrderViewModel? = null
    /**
     * Read from StorageUtils in setupViews, changed by the handlers and saved back after each
     * change.
     */
    private var user: UserItem? = null
    private var adapter: CardsAdapter? = null
    private lateinit var layoutManager: LinearLayoutManager
    /**
     * A non-null order number is what makes the add-card frame appear; all three extras are passed
     * on to AddCard.
     */
    private var orderNumber: String? = null
    private var cost: Int? = null
    private var vendorType: Int? = null
    /**
     * The same list instance is given to CardsAdapter, so it must be cleared and refilled rather
     * than reassigned.
     */
    private val cards: ArrayList<CardItem> = ArrayList<CardItem>()
    /**
     * Passed to startActivityForResult for AddCard and matched again in onActivityResult.
     */
    private val requestCode = 123

    @Inject
    lateinit var analytics: AnalyticsTracker

    @Inject
    lateinit var googleAnalyticsProvider: FirebaseAnalyticsHelper

    /**
     * Wraps the base context with ViewPump so layout inflation goes through its interceptors.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase))
    }

    /**
     * setContentView must come before setupViews (findViewById), and setupViews before the loads,
     * because it assigns viewModel and user. Extras are read before any response can reach
     * showPaymentMethods, which checks orderNumber.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        setContentView(R.layout.payment_methods)
        // Injection has to happen before setupViews calls analytics.trackEvent; reading a lateinit
        // property that was never set throws.
        Utils.getComponent()?.inject(this)
        Utils.setUpToolbar(this)
        setupViews()
        readIntentExtras()
        loadRunningBalance()
        loadSecondaryBalance()
        loadPaymentMethods()
    }

    /**
     * A successful return from AddCard closes this screen too. Any other request code or result
     * leaves it open.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == this.requestCode && resultCode == RESULT_OK) {
            finish()
        }
    }

    /**
     * The progress bar is shared by all loads, so whichever response arrives first hides it.
     */
    private fun loadRunningBalance() {
        this.setProgressVisible(true)
        // The balance is requested in the user's default currency.
        this.viewModel?.getRunningBalance(user?.defaultCurrency)?.observe(this, object : Observer<ApiResult> {
            override fun onChanged(t: ApiResult) {
                this@PaymentMethods.setProgressVisible(false)
                // Statuses other than SUCCESS and ERROR are ignored, and the progress bar stays
                // hidden.
                when (t.status) {
                    ResultStatus.SUCCESS -> {
                        t.json?.let { updateRunningBalance(it) }
                    }
                    ResultStatus.ERROR -> Utils.showMessage(this@PaymentMethods.getApplicationContext() as Context, R.string.text_fetch_running_balance_error)
                    else -> {}
                }
            }
        })
    }

    /**
     * Fetches the user's location data; handleCurrencies uses its currency list to decide whether
     * a USD balance is needed.
     */
    private fun loadSecondaryBalance() {
        this.setProgressVisible(true)
        this.viewModel?.getUserCurrentLocation()?.observe(this, object : Observer<ApiResult> {
            override fun onChanged(t: ApiResult) {
                this@PaymentMethods.setProgressVisible(false)
                when (t.status) {
                    ResultStatus.SUCCESS -> {
                        t.json?.let { handleCurrencies(it) }
                    }
                    ResultStatus.ERROR -> Utils.showMessage(this@PaymentMethods.getApplicationContext() as Context, R.string.text_fetch_secondary_running_balance_error)
                    else -> {}
                }
            }
        })
    }

    /**
     * Only reached from handleCurrencies when more than one currency is listed; the result goes to
     * updateUsdBalance.
     */
    private fun loadUsdRunningBalance() {
        this.setProgressVisible(true)
        this.viewModel?.getRatingData()?.observe(this, object : Observer<ApiResult> {
            override fun onChanged(t: ApiResult) {
                this@PaymentMethods.setProgressVisible(false)
                when (t.status) {
                    ResultStatus.SUCCESS -> {
                        t.json?.let { updateUsdBalance(it) }
                    }
                    ResultStatus.ERROR -> Utils.showMessage(this@PaymentMethods.getApplicationContext() as Context, R.string.text_fetch_running_balance_error)
                    else -> {}
                }
            }
        })
    }

    /**
     * Methods are requested for the current user type; the response's "payment_methods" array
     * drives which sections are shown.
     */
    private fun loadPaymentMethods() {
        this.setProgressVisible(true)
        this.viewModel?.getPaymentMethods(Utils.getUserType(this))?.observe(this, object : Observer<ApiResult> {
            override fun onChanged(t: ApiResult) {
                this@PaymentMethods.setProgressVisible(false)
                when (t.status) {
                    ResultStatus.SUCCESS -> {
                        t.json?.let { showPaymentMethods(it.getAsJsonArray("payment_methods")) }
                    }
                    ResultStatus.ERROR -> Utils.showMessage(getApplicationContext() as Context, R.string.text_fetch_payment_methods_error)
                    else -> {}
                }
            }
        })
    }

    /**
     * Missing extras leave orderNumber null, while cost and vendorType fall back to 0.
     */
    private fun readIntentExtras() {
        intent?.let {
            orderNumber = it.getStringExtra("order_number")
            cost = it.getIntExtra("cost", 0)
            vendorType = it.getIntExtra("vendor_type", 0)
        }
    }

    /**
     * Called when the payment methods include cards, and again after a card is deleted.
     */
    private fun loadCards() {
        this.setProgressVisible(true)
        this.viewModel?.getSavedCards()?.observe(this, object : Observer<ApiResult> {
            override fun onChanged(t: ApiResult) {
                this@PaymentMethods.setProgressVisible(false)
                when (t.status) {
                    ResultStatus.SUCCESS -> {
                        // Both the in-memory list and the stored cards are emptied before
                        // rebuilding, so reloading does not duplicate cards.
                        cards.clear()
                        StorageUtils.deletePaymentCards()
                        handleSavedCards(t.json)
                    }
                    // On error the list is emptied and the adapter refreshed, so no earlier cards
                    // stay on screen.
                    ResultStatus.ERROR -> {
                        this@PaymentMethods.cards.clear()
                        adapter?.notifyDataSetChanged()
                        Utils.showMessage(this@PaymentMethods.applicationContext as Context, R.string.text_fetch_cards_error)
                    }
                    else -> {}
                }
            }
        })
    }

    /**
     * Hides every section first and then reveals each available one, so repeated calls from
     * setPaymentMethod start from a clean state. Example: [{id 1, available true}, {id 5,
     * available false}] shows only the M-Pesa frame, and with it the combined cash and M-Pesa row.
     */
    private fun showPaymentMethods(jsonArray: JsonArray) {
        Utils.hideView(findViewById(R.id.flMpesa))
        Utils.hideView(findViewById(R.id.flCashOnDelivery))
        Utils.hideView(findViewById(R.id.flAddCard))
        Utils.hideView(findViewById(R.id.llPromotions))
        Utils.hideView(findViewById(R.id.llCardPayments))
        val size = jsonArray.size()
        for (i in 0 until size) {
            val element = jsonArray.get(i)
            val jsonObject = element.asJsonObject
            // Entries marked unavailable are skipped, so their section stays hidden.
            if (jsonObject.get("available").asBoolean) {
                // Payment method ids: 1 M-Pesa, 2 card, 3 promotions, 5 cash on delivery
                when (jsonObject.get("payment_method_id").asInt) {
                    // In edit mode cash is not offered; the radios switch to M-Pesa and method 1
                    // is stored. setPaymentMethod does not reload in edit mode, so this cannot
                    // loop.
                    5 -> if (!StorageUtils.isEdit()) {
                        Utils.showView(findViewById(R.id.flCashOnDelivery))
                    } else {
                        findViewById<RadioButton>(R.id.rbCashOnDeliverySelected).isChecked = false
                        findViewById<RadioButton>(R.id.rbMpesaSelected).isChecked = true
                        setPaymentMethod(1)
                    }
                    1 -> Utils.showView(findViewById(R.id.flMpesa))
                    // Cards are loaded asynchronously; the add-card frame and its divider appear
                    // only when an order number was passed in.
                    2 -> {
                        loadCards()
                        Utils.showView(findViewById(R.id.llCardPayments))
                        if (orderNumber != null) {
                            Utils.showView(findViewById(R.id.flAddCard))
                            Utils.showView(findViewById(R.id.cashDivider))
                        }
                    }
                    3 -> Utils.showView(findViewById(R.id.llPromotions))
                }
            }
        }
        // The combined row is shown when either frame ended the loop with visibility 0.
        if ((findViewById(R.id.flMpesa) as FrameLayout).visibility == 0 || (findViewById(R.id.flCashOnDelivery) as FrameLayout).visibility == 0) {
            Utils.showView(findViewById(R.id.llCashAndMPesa))
        }
        // Radios mirror the stored method. For a card (2) both radios are cleared and the adapter
        // redraws from each card's isSelected flag; other values leave the radios as they are.
        when (user?.paymentMethod) {
            2 -> {
                (findViewById(R.id.rbCashOnDeliverySelected) as RadioButton).isChecked = false
                (findViewById(R.id.rbMpesaSelected) as RadioButton).isChecked = false
                adapter?.notifyDataSetChanged()
            }
            1 -> {
                (findViewById(R.id.rbCashOnDeliverySelected) as RadioButton).isChecked = false
                (findViewById(R.id.rbMpesaSelected) as RadioButton).isChecked = true
            }
            5 -> {
                (findViewById(R.id.rbMpesaSelected) as RadioButton).isChecked = false
                (findViewById(R.id.rbCashOnDeliverySelected) as RadioButton).isChecked = true
            }
        }
        // A negative balance uses the secondary colour and moves a stored cash-on-delivery choice
        // to M-Pesa. Example: balance -200 with method 5 calls setPaymentMethod(1); outside edit
        // mode this reloads, and the second pass finds method 1 and does not repeat.
        if (user?.runningBalance!! >= 0) {
            (findViewById(R.id.tvCurrentBalance) as TextView).setTextColor(ContextCompat.getColor(this.getApplicationContext() as Context, R.color.colorPrimaryText))
        } else {
            (findViewById(R.id.tvCurrentBalance) as TextView).setTextColor(ContextCompat.getColor(this.getApplicationContext() as Context, R.color.colorSecondaryText))
            if (user?.paymentMethod == 5) {
                setPaymentMethod(1)
            }
        }
    }

    /**
     * Reads data.running_balance as an Int. If parsing fails, the exception is logged before the
     * user is changed or saved.
     */
    private fun updateRunningBalance(response: JsonObject) {
        try {
            val runningBalance = response.getAsJsonObject("data").get("running_balance").asInt
            user?.runningBalance = runningBalance
            StorageUtils.saveUser(user)
            updateBalanceText()
        } catch (e: Exception) {
            Timber.e(e)
        }
    }

    /**
     * Rebuilds the cards from the response. A card is pre-selected only when the stored method is
     * 2 and its cardNumber equals selectedCardId. The adapter is notified even when user is null.
     */
    private fun handleSavedCards(response: JsonObject?) {
        if (user != null) {
            if (response != null) {
                try {
                    if (response["status"].asBoolean) {
                        val array = response["saved_payment_methods"].asJsonArray
                        val size = array.size()
                        for (i in 0 until size) {
                            val cardItem = CardItem(array.get(i).asJsonObject)
                            if (user?.paymentMethod == 2 && cardItem.cardNumber == user?.selectedCardId) {
                                cardItem.isSelected = true
                            }
                            cards.add(cardItem)
                        }
                    }
                    // Saved even when status is false, which stores the empty list that loadCards
                    // left.
                    StorageUtils.savePaymentCards(cards)
                    // The cards label is hidden only when there are no cards and no order number;
                    // with an order the add-card option still needs the label.
                    if (cards.isEmpty() && orderNumber.isNullOrBlank()) {
                        Utils.hideView(findViewById(R.id.tvCardsLabel))
                    }
                } catch (e: JSONException) {
                    Timber.e(e)
                }
            } else {
                Utils.showMessage(applicationContext as Context, R.string.text_fetch_cards_error)
            }
            // This also runs after a null response, since the list was already emptied: a stored
            // card choice with no cards falls back to M-Pesa.
            if (cards.size == 0 && user?.paymentMethod == 2) {
                setPaymentMethod(1)
            }
        }
        adapter?.notifyDataSetChanged()
    }

    /**
     * The USD balance is fetched only when more than one currency is listed. Zero or one currency,
     * or a missing key, does nothing further; status false shows a generic error.
     */
    private fun handleCurrencies(response: JsonObject) {
        try {
            if (response["status"].asBoolean) {
                if (response.has("currencies")) {
                    val jsonArray = response["currencies"].asJsonArray
                    if (jsonArray.size() > 1) {
                        loadUsdRunningBalance()
                    }
                }
            } else {
                Utils.showMessage(applicationContext as Context, R.string.text_generic_error)
            }
        } catch (e: JSONException) {
            Timber.e(e)
        }
    }

    /**
     * The USD line is hidden when the default currency is USD; otherwise it shows "USD " followed
     * by the formatted amount. A null user or currency counts as not USD, so the line is shown.
     */
    private fun updateUsdBalance(response: JsonObject) {
        try {
            val usdBalance = response.getAsJsonObject("data").get("running_balance").asInt
            if (user?.defaultCurrency.equals("USD")) {
                Utils.hideView(findViewById(R.id.tvUsdRunningBalance))
                Utils.hideView(findViewById(R.id.vDivider))
            } else {
                Utils.showView(findViewById(R.id.tvUsdRunningBalance))
                Utils.showView(findViewById(R.id.vDivider))
                (findViewById(R.id.tvUsdRunningBalance) as TextView).text = String.format("USD %s", Utils.formatNumber(usdBalance))
            }
            // Even after being shown, the line is hidden when copId is "0" and the running balance
            // equals the USD balance. Example: both 500 hides it.
            if (user?.copId.equals("0") && user?.runningBalance == usdBalance) {
                Utils.hideView(findViewById(R.id.tvUsdRunningBalance))
                Utils.hideView(findViewById(R.id.vDivider))
            }
        } catch (e: Exception) {
            Timber.e(e)
        }
    }

    /**
     * Every selection path goes through here. Choosing 1 or 5 clears all card selections and
     * stores them, so no card stays marked; for 2 the caller has already set the selection.
     */
    private fun setPaymentMethod(paymentMethod: Int) {
        if (paymentMethod == 1 || paymentMethod == 5) {
            for (cardItem in cards) {
                cardItem.isSelected = false
            }
            StorageUtils.savePaymentCards(cards)
        }
        user?.paymentMethod = paymentMethod
        StorageUtils.saveUser(user)
        // Outside edit mode the methods are reloaded, so the radios and card highlight reflect the
        // new choice.
        if (!StorageUtils.isEdit()) {
            loadPaymentMethods()
        }
    }

    /**
     * Sets up viewModel and user, tints the progress bar, and wires the recycler to the shared
     * cards list with gesture handling.
     */
    private fun setupViews() {
        viewModel = ViewModelProviders.of(this)[OrderViewModel::class.java]
        user = StorageUtils.getUser()
        analytics.trackEvent("Open Payments Page")
        (findViewById(R.id.progressBar) as ProgressBar).indeterminateDrawable.setColorFilter(ContextCompat.getColor(this.getApplicationContext() as Context, R.color.colorAccent), PorterDuff.Mode.SRC_IN)
        layoutManager = LinearLayoutManager(this)
        adapter = CardsAdapter(this, cards)
        (findViewById(R.id.recyclerView) as RecyclerView).layoutManager = layoutManager
        (findViewById(R.id.recyclerView) as RecyclerView).setHasFixedSize(false)
        (findViewById(R.id.recyclerView) as RecyclerView).adapter = adapter
        (findViewById(R.id.recyclerView) as RecyclerView).addOnItemTouchListener(RecyclerTouchListener(this, object : RecyclerTouchListener.OnItemGestureListener {
            // A long press offers deletion of the pressed card.
            override fun onItemLongPress(view: View?, position: Int?) {
                val card = cards[position!!]
                showDeleteCardDialog(card)
            }

            // Marks only the tapped card as selected and stores its cardNumber as selectedCardId.
            // setPaymentMethod(2) then leaves that selection in place before the screen closes.
            override fun onItemClick(view: View?, position: Int?) {
                analytics.trackEvent("Switch To Card Payment")
                val card = cards[position!!]
                for (i in cards.indices) {
                    cards[i].isSelected = i == position
                }
                user?.selectedCardId = card.cardNumber
                StorageUtils.saveUser(user)
                StorageUtils.savePaymentCards(cards)
                setPaymentMethod(2)
                Utils.showMessage(applicationContext as Context, R.string.text_card_set)
                finish()
            }

            // Double taps are ignored.
            override fun onItemDoubleTap(view: View?, position: Int?) {
            }
        }))
        (findViewById(R.id.flAddCard) as FrameLayout).setOnClickListener(this)
        (findViewById(R.id.flMpesa) as FrameLayout).setOnClickListener(this)
        (findViewById(R.id.flCashOnDelivery) as FrameLayout).setOnClickListener(this)
    }

    /**
     * Shows the email in the balance title and the balance with its currency. A null user counts
     * as a balance of 0.
     */
    private fun updateBalanceText() {
        (findViewById(R.id.tvEmailAddressTitle) as TextView).text = String.format(this.getString(R.string.text_balance_prefix), user?.emailAddress)
        var currency = user?.defaultCurrency
        // A null, empty or literal "null" currency falls back to the Kenyan currency string.
        if (currency.isNullOrEmpty() || currency == "null") {
            currency = this.getString(R.string.currency_kenya)
        }
        val runningBalance = user?.runningBalance ?: 0
        // Ivorian users see the amount before the currency; everyone else sees the currency first.
        if (Utils.isUserIvorian(this as Context)) {
            (findViewById(R.id.tvRunningBalance) as TextView).text = String.format("%s $currency", Utils.formatNumber(runningBalance))
        } else {
            (findViewById(R.id.tvRunningBalance) as TextView).text = String.format("$currency %s", Utils.formatNumber(runningBalance))
        }
    }

    /**
     * Confirms before removing a card. On success with status true the cards are reloaded; every
     * other outcome shows the delete error.
     */
    private fun showDeleteCardDialog(card: CardItem) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(this.getString(R.string.text_delete_card_title) as CharSequence)
        builder.setMessage(this.getString(R.string.text_delete_card_message))
        builder.setPositiveButton(this.getString(R.string.text_ok), object : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface?, which: Int) {
                this@PaymentMethods.setProgressVisible(true)
                this@PaymentMethods.viewModel?.removeCard(card)?.observe(this@PaymentMethods, object : Observer<ApiResult> {
                    override fun onChanged(t: ApiResult) {
                        when (t.status) {
                            ResultStatus.SUCCESS -> {
                                t.json?.let {
                                    try {
                                        if (it["status"].asBoolean) {
                                            Utils.showMessage(getApplicationContext() as Context, R.string.text_card_delete_success)
                                            loadCards()
                                        } else {
                                            Utils.showMessage(this@PaymentMethods.getApplicationContext() as Context, R.string.text_delete_card_error)
                                        }
                                    } catch (e: JSONException) {
                                        Timber.e(e)
                                        Utils.showMessage(getApplicationContext() as Context, R.string.text_delete_card_error)
                                    }
                                }
                                // The let block above is skipped for a null body, so that case
                                // gets its own error message here.
                                if (t.json == null) {
                                    Utils.showMessage(getApplicationContext() as Context, R.string.text_delete_card_error)
                                }
                            }
                            ResultStatus.ERROR -> Utils.showMessage(getApplicationContext() as Context, R.string.text_delete_card_error)
                            else -> {}
                        }
                    }
                })
            }
        })
        // Uses the shared CancelDialogListener, which only dismisses the dialog.
        builder.setNegativeButton(R.string.text_cancel, CancelDialogListener)
        builder.show()
    }

    /**
     * Hiding uses INVISIBLE, so the bar keeps its layout space and nearby views do not move.
     */
    private fun setProgressVisible(visible: Boolean) {
        if (visible) {
            (findViewById(R.id.progressBar) as ProgressBar).visibility = View.VISIBLE
            return
        }
        (findViewById(R.id.progressBar) as ProgressBar).visibility = View.INVISIBLE
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // For this item the stored edit flag is cleared before closing; the item is still passed
        // to super.
        if (item.itemId == 16908332) {
            StorageUtils.saveIsEditStatus(false)
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Balances are refreshed on every resume, including the first one right after onCreate.
     */
    override fun onResume() {
        super.onResume()
        loadRunningBalance()
        loadSecondaryBalance()
        // In edit mode cash on delivery is hidden at once, before the reloaded methods arrive.
        if (StorageUtils.isEdit()) {
            Utils.hideView(findViewById(R.id.flCashOnDelivery))
            loadPaymentMethods()
        }
    }

    /**
     * Each selection shows a confirmation, stores the method and closes the screen; add-card waits
     * for AddCard's result instead.
     */
    override fun onClick(view: View) {
        when (view.id) {
            R.id.flAddCard -> {
                val intent = Intent(this, AddCard::class.java)
                intent.putExtra("order_number", orderNumber)
                intent.putExtra("vendor_type", vendorType)
                intent.putExtra("cost", cost)
                startActivityForResult(intent, requestCode)
            }
            // Cash is refused for dedicated multi-destination or no-destination orders. Otherwise
            // it needs a balance of 0 or more: 0 is accepted, -1 is not.
            R.id.flCashOnDelivery -> if (StorageUtils.isDedicatedMultiDestination() || StorageUtils.isNoDestinationOrder()) {
                Utils.showMessage(applicationContext as Context, R.string.text_payment_method_invalid)
            } else if (user?.runningBalance!! >= 0) {
                analytics.trackEvent("Switch To Cash Payment")
                googleAnalyticsProvider.logEvent("select_mpesa_on_delivery")
                Utils.showMessage(applicationContext as Context, R.string.text_cash_on_delivery_set)
                setPaymentMethod(5)
                finish()
            } else {
                Utils.showMessage(applicationContext as Context, R.string.text_cash_on_delivery_error)
            }
            R.id.flMpesa -> {
                analytics.trackEvent("Switch To M-Pesa Payment")
                googleAnalyticsProvider.logEvent("select_mpesa")
                Utils.showMessage(applicationContext as Context, R.string.text_mpesa_set)
                setPaymentMethod(1)
                finish()
            }
            else -> return
        }
    }

    /**
     * A stateless singleton, so all delete dialogs share one instance.
     */
    object CancelDialogListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {
            dialog?.dismiss()
        }
    }
}
