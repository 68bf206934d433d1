/*
 * Lists promo codes fetched through OrderViewModel and offers a button that opens AddPromoCode.
 * onCreate injects the analytics objects and runs setUpViews, which obtains the view model. It
 * then starts observing getPromoCodes and wires the redeem button. parsePromoCodes turns each
 * successful result into Message objects backing a fresh PromoCodeAdapter. Other results show the
 * tvNoPromo empty-state text, plus any message and reason strings the server sends.
 */
package com.cysavio.view.activities

import android.content.Context
import android.content.Intent
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.WindowManager
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.ralmedex.co.ke.sendyy.R
import com.cysavio.classes.others.AnalyticsTracker
import com.cysavio.classes.others.FirebaseAnalyticsHelper
import com.cysavio.model.Message
import com.cysavio.utilities.Utils
import com.cysavio.utilities.getAfterCheck
import app.adapters.PromoCodeAdapter
import app.api.entities.ResultStatus
import app.network.callbacks.OrderViewModel
import io.github.inflationx.viewpump.ViewPumpContextWrapper
import javax.inject.Inject

class PromoCode : AppCompatActivity() {
    private lateinit var promoCodeAdapter: PromoCodeAdapter
    private var api: OrderViewModel? = null

    @Inject
    lateinit var analytics: AnalyticsTracker
    @Inject
    lateinit var googleAnalyticsProvider: FirebaseAnalyticsHelper

    private fun bindRedeemButton() {
        findViewById<Button>(R.id.btRedeemPromoCode).apply {
            setOnClickListener {
                googleAnalyticsProvider.logEvent("open_redeem_promo_code")
                startActivity(Intent(this@PromoCode, AddPromoCode::class.java))
            }
        }
    }

    /**
     * The observer is bound to this activity's lifecycle, so results arrive only while it is
     * started and the subscription ends when it is destroyed.
     */
    private fun observePromoCodes() {
        api!!.getPromoCodes()
            .observe(this, Observer { result ->
                when (result.status) {
                    ResultStatus.SUCCESS -> {
                        val messages = parsePromoCodes(result.json!!.asJsonObject)
                        // A new adapter replaces any earlier one on every successful emission, so
                        // the list reflects the latest response instead of growing.
                        promoCodeAdapter = PromoCodeAdapter(messages, this)
                        findViewById<RecyclerView>(R.id.rvPromoCode).apply {
                            adapter = promoCodeAdapter
                            promoCodeAdapter.notifyDataSetChanged()
                        }

                        // With zero codes tvNoPromo is left as it already is; it is hidden only
                        // once at least one code arrives.
                        if (messages.isNotEmpty()) {
                            Utils.hideView(findViewById<TextView>(R.id.tvNoPromo))
                        }
                    }

                    ResultStatus.ERRORMESSAGE -> {
                        Utils.showView(findViewById<TextView>(R.id.tvNoPromo))
                        (result.json as JsonObject?)?.let {
                            // Only a response whose status flag is false yields user-facing text;
                            // message and reason are each shown when present, so both may appear.
                            if (!it["status"].asBoolean) {
                                getAfterCheck(it, "message")?.asString?.let { s ->
                                    Utils.showMessageFromString(applicationContext, s)
                                }
                                getAfterCheck(it, "reason")?.asString?.let { s ->
                                    Utils.showMessageFromString(applicationContext, s)
                                }
                            }
                        }
                    }

                    else -> {
                        // Any other status falls back to the empty-state text without a message.
                        Utils.showView(findViewById<TextView>(R.id.tvNoPromo))
                    }
                }
            })
    }

    private fun setUpViews() {
        findViewById<RecyclerView>(R.id.rvPromoCode).apply {
            layoutManager =
                LinearLayoutManager(this@PromoCode)
        }
        // Scoped to this activity, so the same view model instance is returned across
        // configuration changes.
        api = ViewModelProviders.of(this)[OrderViewModel::class.java]

        analytics.trackEvent("View Redeemed Promo Code")

        findViewById<ProgressBar>(R.id.progressBar).apply {
            // SRC_IN replaces the spinner's own colour with colorAccent while keeping its shape.
            indeterminateDrawable.setColorFilter(
                ContextCompat.getColor(applicationContext, R.color.colorAccent),
                PorterDuff.Mode.SRC_IN
            )
        }
    }

    /**
     * Wrapping the base context lets ViewPump intercept view inflation for this activity.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase))
    }

    /**
     * Each element of the message array becomes one Message, passed positionally in constructor
     * order. Every element must carry all eight fields with convertible values, otherwise Gson
     * throws and parsing stops. An empty array yields an empty list.
     */
    fun parsePromoCodes(response: JsonObject): List<Message> {
        val messages = response["message"].asJsonArray
        val promoCodes = mutableListOf<Message>()

        for (i in 0 until messages.size()) {
            val messagesObject = messages[i].asJsonObject
            promoCodes.add(
                Message(
                    messagesObject["copId"].asInt,
                    messagesObject["couponBalance"].asDouble,
                    messagesObject["couponCodeType"].asInt,
                    messagesObject["couponEndDate"].asString,
                    messagesObject["couponName"].asString,
                    messagesObject["individualId"].asInt,
                    messagesObject["maxDiscountAmount"].asInt,
                    messagesObject["redemptionCount"].asInt
                )
            )
        }

        return promoCodes
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With ADJUST_PAN the window pans instead of resizing when the soft keyboard opens.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        setContentView(R.layout.promo_code)
        // Injection must come before setUpViews, which uses the lateinit analytics field.
        // setUpViews must in turn come before observePromoCodes, which dereferences api with !!.
        Utils.component?.inject(this)
        Utils.setUpToolbar(this)
        setUpViews()
        observePromoCodes()
        bindRedeemButton()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // The keyboard is hidden before finishing; the call still returns the superclass
                // result.
                Utils.hideKeyboard(this)
                finish()
            }
        }
        return super.onOptionsItemSelected(item)
    }
}
