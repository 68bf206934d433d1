/*
 * Checks OrderTimeValidation's rules for scheduled standard orders. For an order time string,
 * calculateScheduleTimeToDisplay returns the pick-up time shown, and
 * processStandardOrderScheduleMessages returns the string resource explaining it, or 0 when no
 * note is needed. A second test repeats a weekend case under a French default locale. A third
 * checks vendor availability by vendor id and one express-time case.
 */
package com.cysavio.utilities

import com.cysavio.model.VendorOptionItem
import com.google.gson.JsonParser
import com.ralmedex.co.ke.sendyy.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Locale

/** Pick-up times shown for scheduled standard orders and the vendors' availability by time. */
@RunWith(RobolectricTestRunner::class)
class OrderTimeValidationTest {
    /**
     * A complete vendor option reply in which only vendor_id and available vary.
     */
    private fun vendor(id: Int, available: Boolean) = VendorOptionItem(JsonParser.parseString(
        """{"id":"PR1","tier_name":"Small","cost":500,"discount_amount":0,"vendor_name":"V","tier_description":"",
        "best_option":false,"vendor_id":$id,"tier_sub_title":"","return_cost":0,"tier_tag":"small","status":true,
        "fixed_cost":true,"customer_eta":"2030-01-01 10:00:00","available":$available}""").asJsonObject)

    @Test
    fun eveningsNightsAndSundaysMoveToTheNextMorning() {
        // 2026-12-19 is a Saturday, 12-20 a Sunday, 12-22 a Tuesday.
        assertEquals("Dec 21 7:00 AM", OrderTimeValidation.calculateScheduleTimeToDisplay("2026-12-19 18:30:00"))
        // Evening and pre-dawn times move to 7:00 AM on the next day that is not a Sunday.
        // Saturday 18:30 and Sunday 05:00 both go to Monday, Tuesday 18:30 goes to Wednesday, and
        // Tuesday 03:00 stays on Tuesday. A 10:15 daytime order is shown unchanged, compared in
        // lower case.
        assertEquals("Dec 21 7:00 AM", OrderTimeValidation.calculateScheduleTimeToDisplay("2026-12-20 05:00:00"))
        assertEquals("Dec 23 7:00 AM", OrderTimeValidation.calculateScheduleTimeToDisplay("2026-12-22 18:30:00"))
        assertEquals("Dec 22 7:00 AM", OrderTimeValidation.calculateScheduleTimeToDisplay("2026-12-22 03:00:00"))
        assertEquals("dec 22 10:15 am", OrderTimeValidation.calculateScheduleTimeToDisplay("2026-12-22 10:15:00").lowercase())

        val message = OrderTimeValidation::processStandardOrderScheduleMessages
        // Saturday evening gets the Monday text, Sunday morning and a weekday evening the tomorrow
        // text, a weekday before dawn the before-eight text, and a daytime order 0.
        assertEquals(R.string.text_standard_order_monday_pickup, message("2026-12-19 18:30:00"))
        assertEquals(R.string.text_standard_order_tomorrow_pickup, message("2026-12-20 05:00:00"))
        assertEquals(R.string.text_standard_order_before_eight_am_pickup, message("2026-12-22 03:00:00"))
        assertEquals(R.string.text_standard_order_tomorrow_pickup, message("2026-12-22 18:30:00"))
        assertEquals(0, message("2026-12-22 10:15:00"))
    }

    @Test
    fun weekendRulesHoldOnADeviceInFrench() {
        val locale = Locale.getDefault()
        // The default locale is restored in finally so later tests keep the original one; the
        // Saturday case must give the same message under French.
        Locale.setDefault(Locale.FRENCH)
        try {
            // 2026-12-19 is a Saturday.
            assertEquals(R.string.text_standard_order_monday_pickup,
                OrderTimeValidation.processStandardOrderScheduleMessages("2026-12-19 18:30:00"))
        } finally {
            Locale.setDefault(locale)
        }
    }

    @Test
    fun onlyStandardVendorsFollowTheirAvailabilityAndExpressIsCheckedForExpressOnly() {
        // Vendors 21 and 22 follow their available flag, while vendor 1 counts as available even
        // with available false.
        assertFalse(OrderTimeValidation.checkIfVendorIsAvailable(vendor(21, false)))
        assertTrue(OrderTimeValidation.checkIfVendorIsAvailable(vendor(22, true)))
        assertTrue(OrderTimeValidation.checkIfVendorIsAvailable(vendor(1, false)))

        // With the peer account set as default, vendor 2 is refused by the express check although
        // its flag is true.
        StorageUtils.setDefaultAccount("peer")
        assertFalse(ExpressOrderTimeAvailability.validateExpressOrderTime(vendor(2, true)))
    }
}
