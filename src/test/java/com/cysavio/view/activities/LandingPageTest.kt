/*
 * Checks how the launcher entry point routes. Signed out, the landing page shows log-in and
 * sign-up, and its log-in button starts LogIn. Signed in through BackendRule, it starts
 * MainActivity at once and finishes itself. launcherIntent builds the intent the launcher would
 * send, so the screen sees a real launch.
 */
package com.cysavio.view.activities

import android.content.Intent
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.ralmedex.co.ke.sendyy.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testing.BackendRule
import testing.idleMain

@RunWith(RobolectricTestRunner::class)
class LandingPageTest {
    @get:Rule
    val backend = BackendRule()

    private fun launcherIntent(): Intent {
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        // The !! fails the test at once if the package declares no launcher activity.
        return app.packageManager.getLaunchIntentForPackage(app.packageName)!!
    }

    @Test
    fun signedOutItOffersLogInAndSignUpAndLogInOpensTheLogInScreen() {
        val activity = Robolectric.buildActivity(LandingPage::class.java, launcherIntent()).setup().get()
        // the component built by the Application filled the screen's @Inject field
        assertNotNull(activity.googleAnalyticsProvider)
        val logIn = activity.findViewById<TextView>(R.id.bLogIn)
        assertTrue(logIn.isShown)
        assertTrue(activity.findViewById<android.view.View>(R.id.llSignUp).isShown)

        logIn.performClick()
        // The main looper is drained so any work the click posted has run before the started
        // intent is read.
        idleMain()
        assertEquals(LogIn::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun aSignedInUserIsRoutedToTheHomeScreen() {
        backend.signIn()
        val activity = Robolectric.buildActivity(LandingPage::class.java, launcherIntent()).setup().get()
        // The routing happens during setup itself, with no click or waiting needed.
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
    }
}
