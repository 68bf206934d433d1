/*
 * Drives the language screen under Robolectric against the test backend. One test opens the screen
 * from the profile menu and picks French. It then checks the server preference, the stored user,
 * the Lingver locale, the clear-task restart into LandingPage and French text on the home screen.
 * The other test writes French on the server first, logs in through ApiUtils.processLoginResponse,
 * and checks that the screen opens with French already chosen. Both tests change the process-wide
 * Lingver locale, so restore sets it back to US English after each one to keep later string
 * assertions in English.
 */
package com.cysavio.view.activities

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import app.network.callbacks.OrderViewModel
import com.cysavio.model.UserItem
import com.cysavio.utilities.ApiUtils
import com.cysavio.utilities.StorageUtils
import com.ralmedex.co.ke.sendyy.R
import com.yariksoffice.lingver.Lingver
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testing.BackendRule
import testing.ExitRule
import testing.await
import testing.idleMain
import testing.openHome
import testing.waitUntil
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class ChangeLanguageTest {
    @get:Rule
    val backend = BackendRule()

    /** The screen ends the process to restart the app; here that exit becomes an exception. */
    @get:Rule
    val exit = ExitRule()
    private val app = ApplicationProvider.getApplicationContext<android.app.Application>()

    @After
    fun restore() {
        Lingver.getInstance().setLocale(app, Locale.US)
    }

    @Suppress("DEPRECATION")
    @Test
    fun choosingFrenchSavesItOnTheServerSetsTheLocaleAndRestartsTheApp() {
        backend.signIn()
        val profile = Robolectric.buildActivity(Profile::class.java).setup().get()
        profile.chooseMenuItem(R.id.mChangeLanguage)
        // The language screen is built from the exact intent Profile started, so it receives
        // whatever extras the menu item passes.
        val screen = Robolectric.buildActivity(ChangeLanguage::class.java, shadowOf(profile).nextStartedActivity).setup().get()

        screen.findViewById<View>(R.id.tvUserPreferredLanguage).performClick()
        assertTrue(screen.findViewById<View>(R.id.cvSelectLanguage).isShown)
        screen.findViewById<View>(R.id.rbFrench).performClick()
        // The restart is started only after the choice has been handled, so the test polls for a
        // started activity instead of reading it right after the click.
        waitUntil { shadowOf(screen).peekNextStartedActivity() != null }

        val restart = shadowOf(screen).nextStartedActivity
        assertEquals(LandingPage::class.java.name, restart.component!!.className)
        assertTrue(restart.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        // The expected locale carries the KE region, so a bare Locale("fr") would not be equal.
        assertEquals(Locale("fr", "KE"), Lingver.getInstance().getLocale())
        assertEquals(app.getString(R.string.text_french), StorageUtils.getUser()!!.preferredLanguage)
        // The preference is read back from the server through the same view model the app uses, so
        // the assertion sees the stored value rather than screen state; the path follows
        // preferences.data[0].preferred_language.
        val preferences = OrderViewModel(app).getFreshChatRestore().await().json!!
        assertEquals("fr", preferences["preferences"].asJsonObject["data"].asJsonArray[0].asJsonObject["preferred_language"].asString)

        // After the restart the home screen speaks French.
        val pickUp = openHome().get().findViewById<ViewGroup>(R.id.cvPickup).getChildAt(0) as TextView
        assertEquals("Veuillez ajouter un lieu de ramassage", pickUp.text.toString())
    }

    @Test
    fun aUserWhoseServerLanguageIsFrenchFindsFrenchChosen() {
        val user = backend.signIn()
        val viewModel = OrderViewModel(app)
        // French is written on the server before logging in, so the locale checked below can only
        // come from the login response.
        viewModel.saveUserPreferences("fr", user.userId, user.copId, user.copUserType).await()
        val login = viewModel.loginUser(UserItem("jane@example.com"), "secret12").await()
        ApiUtils.processLoginResponse(Robolectric.buildActivity(Activity::class.java).get(), login.json)
        assertEquals(Locale("fr", "KE"), Lingver.getInstance().getLocale())

        val screen = Robolectric.buildActivity(ChangeLanguage::class.java).setup().get()
        // Drains the main looper so work the screen posted during setup has run before the radio
        // button and label are read.
        idleMain()
        assertTrue(screen.findViewById<RadioButton>(R.id.rbFrench).isChecked)
        assertEquals(app.getString(R.string.text_french), screen.findViewById<TextView>(R.id.tvUserPreferredLanguage).text.toString())
    }
}
