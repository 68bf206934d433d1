/*
 * Binds payment-card and promo-code rows from JSON shaped like the backend's answers. The card
 * test reuses one holder for two cards, to check that the default tick is set on one bind and
 * cleared on the next. The promo test parses a coupon response through PromoCode's parser. It then
 * binds each coupon in its own holder and compares the name, discount and expiry text.
 */
package app.adapters

import android.widget.FrameLayout
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.cysavio.model.CardItem
import com.cysavio.view.activities.PromoCode
import com.google.gson.JsonParser
import com.ralmedex.co.ke.sendyy.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Rows bound from the JSON the payment and promo screens receive. */
@RunWith(RobolectricTestRunner::class)
class PaymentRowsTest {
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    private val parent = FrameLayout(activity)

    @Test
    fun cardRowsShowTheLastFourDigitsAndTickOnlyTheDefaultCard() {
        val json = JsonParser.parseString(
            """[{"pay_method_details":"**** 4242","default":1},{"pay_method_details":"**** 1881","default":0}]"""
        ).asJsonArray
        // Each array element becomes a CardItem, and the adapter is given a mutable list of them.
        val adapter = CardsAdapter(activity, ArrayList(json.map { CardItem(it.asJsonObject) }))
        val holder = adapter.onCreateViewHolder(parent, 0)

        adapter.onBindViewHolder(holder, 0)
        // Only the digits after the mask are kept: "**** 4242" is shown as "Card ending in 4242".
        assertEquals("Card ending in 4242", holder.itemView.findViewById<TextView>(R.id.tvCardNumber).text.toString())
        // default 1 ticks the radio button; default 0 on the next card must untick it on the same
        // reused view.
        assertTrue(holder.itemView.findViewById<RadioButton>(R.id.rbCardSelected).isChecked)

        // the same row reused for the next card
        adapter.onBindViewHolder(holder, 1)
        assertEquals("Card ending in 1881", holder.itemView.findViewById<TextView>(R.id.tvCardNumber).text.toString())
        assertFalse(holder.itemView.findViewById<RadioButton>(R.id.rbCardSelected).isChecked)
    }

    @Test
    fun promoRowsShowAFixedAmountOrAPercentageUpToItsCap() {
        val json = JsonParser.parseString(
            """{"status":true,"message":[
              {"copId":0,"couponBalance":150,"couponCodeType":1,"couponEndDate":"2099-12-31 23:59:59","couponName":"FLAT150","individualId":7,"maxDiscountAmount":0,"redemptionCount":1},
              {"copId":0,"couponBalance":0.25,"couponCodeType":2,"couponEndDate":"2099-06-30","couponName":"QUARTER","individualId":7,"maxDiscountAmount":400,"redemptionCount":2}]}"""
        ).asJsonObject
        // parsePromoCodes is called on an activity that is only built, not created, and it returns
        // the coupons in response order.
        val promos = Robolectric.buildActivity(PromoCode::class.java).get().parsePromoCodes(json)
        val adapter = PromoCodeAdapter(promos, activity)
        val rows = promos.indices.map { i -> adapter.onCreateViewHolder(parent, 0).also { adapter.onBindViewHolder(it, i) } }

        assertEquals(listOf("FLAT150", "QUARTER"), rows.map { it.promoCodeName.text.toString() })
        // couponCodeType 1 shows couponBalance as a fixed amount, so 150 becomes "KES 150.0". Type
        // 2 treats it as a fraction, so 0.25 becomes "25.0 % off", capped by maxDiscountAmount
        // 400.
        assertEquals(listOf("KES 150.0", "25.0 % off, up to KES 400"), rows.map { it.promoCodeDiscount.text.toString() })
        // Only the date part of couponEndDate is shown, and a value that is already a plain date
        // is kept as it is.
        assertEquals(listOf("Expires 2099-12-31", "Expires 2099-06-30"), rows.map { it.promoCodeExpiry.text.toString() })
    }
}
