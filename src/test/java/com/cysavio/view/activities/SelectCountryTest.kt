/*
 * Follows sign-up from the landing page to the country picker and on to the SignUp form.
 * Robolectric only records the activities that are started, so each next screen is built by hand
 * from the recorded intent. The test checks that Continue is refused until a country is chosen and
 * that the picker lists only countries the backend serves. It also checks that the chosen
 * country's ISO code reaches SignUp as the "country_code" extra.
 */
package com.cysavio.view.activities

import android.view.View
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.ralmedex.co.ke.sendyy.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testing.BackendRule
import testing.idleMain
import testing.pickCountry
import testing.waitUntil

@RunWith(RobolectricTestRunner::class)
class SelectCountryTest {
    @get:Rule
    val backend = BackendRule()

    @Test
    fun signUpStartsWithAServedCountryChosenFromThePicker() {
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        // The package's launch intent opens LandingPage as the launcher would.
        val landing = Robolectric.buildActivity(LandingPage::class.java,
            app.packageManager.getLaunchIntentForPackage(app.packageName)).setup().get()
        landing.findViewById<View>(R.id.llSignUp).performClick()
        idleMain()
        val select = Robolectric.buildActivity(SelectCountry::class.java, shadowOf(landing).nextStartedActivity).setup().get()
        val country = select.findViewById<View>(R.id.llCountry)
        // The country row is polled until it is enabled, and only then tapped.
        waitUntil { country.isEnabled }

        // Continuing with no country chosen is refused.
        select.findViewById<View>(R.id.btSelectCountry).performClick()
        assertEquals(View.VISIBLE, select.findViewById<View>(R.id.tvCountryError).visibility)
        // A null next intent means the refused click started no activity.
        assertEquals(null, shadowOf(select).nextStartedActivity)

        country.performClick()
        // Only the countries the backend serves are offered.
        assertThrows(AssertionError::class.java) { pickCountry("France") }
        pickCountry("Uganda")
        assertEquals("Uganda", select.findViewById<TextView>(R.id.tvCountry).text.toString())
        select.findViewById<View>(R.id.btSelectCountry).performClick()

        val signUp = shadowOf(select).nextStartedActivity
        assertEquals(SignUp::class.java.name, signUp.component!!.className)
        // Uganda travels on as its ISO code "UG", not as its display name.
        assertEquals("UG", signUp.getStringExtra("country_code"))
    }
}
