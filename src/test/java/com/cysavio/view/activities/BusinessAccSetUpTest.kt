/*
 * Drives BusinessAccSetUp for a business user signed in on the test backend by filling in the
 * category, industry, vehicle and tax PIN and pressing Save. One test checks what the server kept
 * by signing in again and that the home screen then reads the club status without a parse error.
 * Another checks that a social-media business needs a handle and moves on to MainActivity as a
 * social-club sign-up. A third checks that the tax PIN must match the format for the user's
 * country.
 */
package com.cysavio.view.activities

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import androidx.test.core.app.ApplicationProvider
import app.dialog.SocialClubSignupDialog
import app.network.callbacks.OrderViewModel
import com.cysavio.model.UserItem
import com.cysavio.utilities.ApiUtils
import com.cysavio.utilities.StorageUtils
import com.ralmedex.co.ke.sendyy.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import testing.BackendRule
import testing.NAIROBI
import testing.await
import testing.openHome
import testing.setDeviceLocation
import testing.waitUntil
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class BusinessAccSetUpTest {
    @get:Rule
    val backend = BackendRule()
    private val app = ApplicationProvider.getApplicationContext<android.app.Application>()

    /** The set-up screen as the home screen opens it for a new business user, once its lists are loaded. */
    private fun openSetUp(): BusinessAccSetUp {
        // The test waits for the category adapter and an enabled Save button before any input,
        // since items are then picked by position.
        val setUp = Robolectric.buildActivity(BusinessAccSetUp::class.java, Intent(app, BusinessAccSetUp::class.java)).setup().get()
        waitUntil { setUp.findViewById<Spinner>(R.id.spBizCategory).adapter != null && setUp.findViewById<View>(R.id.btBusinessDetails).isEnabled }
        return setUp
    }

    private fun BusinessAccSetUp.taxPin(pin: String) {
        // Position 1 of the VAT-returns spinner is chosen and the looper advanced so its listener
        // runs before the PIN is typed and Save pressed.
        findViewById<Spinner>(R.id.spVatReturns).setSelection(1)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        findViewById<EditText>(R.id.etKra).setText(pin)
        findViewById<View>(R.id.btBusinessDetails).performClick()
    }

    @Test
    fun finishTheBusinessSetUp() {
        backend.signIn(kind = "biz")
        val setUp = openSetUp()

        // The looper is advanced after each spinner selection so its listener runs before the next
        // view is used.
        setUp.findViewById<Spinner>(R.id.spBizCategory).setSelection(1)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        setUp.findViewById<View>(R.id.businessIndustry).performClick()
        // The second item of the industry dialog must fill the field with Fashion.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1)
        assertEquals("Fashion", setUp.findViewById<EditText>(R.id.businessIndustry).text.toString())
        setUp.findViewById<View>(R.id.llBusinessBikes).performClick()
        setUp.taxPin("A123456789Z")
        waitUntil { setUp.isFinishing }

        assertEquals("Business details saved", ShadowToast.getTextOfLatestToast())
        // Logged in afresh, the business account carries what the server stored.
        val login = OrderViewModel(app).loginUser(UserItem("jane@example.com"), "secret12").await()
        ApiUtils.processLoginResponse(Robolectric.buildActivity(Activity::class.java).get(), login.json)
        assertEquals(1, StorageUtils.getBusinessAccount()!!.primaryBusinessUnit)
        assertEquals(2, StorageUtils.getBusinessAccount()!!.industryId)
        // Outside the social club, the home screen reads the club status without a parse error (its error result prints it).
        val err = System.err
        // System.err is captured while the home screen opens and restored in finally; the check
        // fails if NumberFormatException was printed.
        val printed = ByteArrayOutputStream().also { System.setErr(PrintStream(it, true)) }
        try { openHome() } finally { System.setErr(err) }
        assertFalse(printed.toString().contains("NumberFormatException"))
    }

    @Test
    fun aSocialMediaBusinessNeedsAHandleAndGoesOnToTheHomeScreenAsASocialClubSignUp() {
        backend.signIn(kind = "biz")
        val setUp = openSetUp()

        // Position 3 is a category that shows the social-media fields; Save without a handle only
        // toasts the prompt and stays open.
        setUp.findViewById<Spinner>(R.id.spBizCategory).setSelection(3)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        assertEquals(View.VISIBLE, setUp.findViewById<View>(R.id.llSocialMediaContainer).visibility)
        setUp.findViewById<View>(R.id.businessIndustryToggle).performClick()
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0)
        setUp.findViewById<View>(R.id.llBusinessVans).performClick()
        setUp.findViewById<View>(R.id.btBusinessDetails).performClick()
        assertEquals(app.getString(R.string.ig_fb_account_prompt), ShadowToast.getTextOfLatestToast())

        setUp.findViewById<EditText>(R.id.etBusinessInstagram).setText("@wanjiru.traders")
        setUp.findViewById<View>(R.id.btBusinessDetails).performClick()
        waitUntil { setUp.isFinishing }
        val home = shadowOf(setUp).nextStartedActivity
        assertEquals(MainActivity::class.java.name, home.component!!.className)
        assertTrue(home.getBooleanExtra("SIGNED_UP_TO_SOCIALCLUB", false))

        // The home screen shows the club's notice after 5 s; its close icon closes it.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // Location permission and the NAIROBI device location are set before MainActivity starts,
        // then the looper is advanced 5 s for the delayed notice.
        setDeviceLocation(NAIROBI)
        Robolectric.buildActivity(MainActivity::class.java, home).setup()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        // single() fails unless exactly one social-club notice is showing.
        val notice = ShadowDialog.getShownDialogs().filterIsInstance<SocialClubSignupDialog>().single()
        notice.findViewById<View>(R.id.XRES_IMG_CLOSE)!!.performClick()
        assertFalse(notice.isShowing)
    }

    @Test
    fun theTaxPinMustHaveItsCountrysFormat() {
        val user = backend.signIn(kind = "biz")
        // For each country the first PIN must be refused with that country's error and the second
        // accepted. KE refuses B123456789Z but accepts p123456789z. UG refuses nine digits but
        // accepts ten. CI refuses a lower-case final letter but accepts upper case.
        for ((country, pins, error) in listOf(
            Triple("KE", "B123456789Z" to "p123456789z", R.string.invalid_kra_format),
            Triple("UG", "123456789" to "1234567890", R.string.invalid_ura_format),
            Triple("CI", "1234567a" to "1234567A", R.string.enter_valid_revenue_num))) {
            // The country is set on the stored user before each screen is built, so each run reads
            // that country.
            StorageUtils.saveUser(user.apply { countryCode = country })
            val setUp = openSetUp()
            setUp.taxPin(pins.first)
            // The country is the assertion message, so a failure names the failing case.
            assertEquals(country, app.getString(error), setUp.findViewById<EditText>(R.id.etKra).error)
            setUp.taxPin(pins.second)
            // A well-formed PIN passes on to the next check, the vehicle type.
            assertEquals(country, app.getString(R.string.select_business_vehicle_prompt), ShadowToast.getTextOfLatestToast())
        }
        // Every run stops at the vehicle prompt, so nothing is saved and the business unit stays
        // null or 0.
        assertTrue(StorageUtils.getBusinessAccount()!!.primaryBusinessUnit in listOf(null, 0))
    }
}
