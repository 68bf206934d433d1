/*
 * Runs MainActivity, the home screen, under Robolectric with the fake backend and a BrokerRule
 * that counts connected clients. The first test opens home at a given fix and checks what start-up
 * leaves behind. That covers the push token on the server, the map camera, the saved location,
 * city and currency, no loading dialog still showing, the skippable tour prompt and the first
 * drawer rows. The second test checks that destroying home drops its broker connection. The third
 * checks that a stored user with empty tokens is logged out back to the landing page.
 */
package com.cysavio.view.activities

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import app.dialog.LoadingDialog
import com.cysavio.utilities.StorageUtils
import com.google.android.gms.maps.model.LatLng
import com.google.firebase.messaging.FirebaseMessaging
import com.google.gson.JsonPrimitive
import com.ralmedex.co.ke.sendyy.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import testing.BackendRule
import testing.BrokerRule
import testing.openHome
import testing.runFrames
import testing.waitUntil

/**
 * Lists a view group's direct children in layout order; the toolbar button lookup and the drawer
 * row order below rely on it.
 */
private fun ViewGroup.children() = (0 until childCount).map { getChildAt(it) }

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @get:Rule
    val backend = BackendRule()

    @get:Rule
    val broker = BrokerRule()

    @Test
    fun aSignedInUserGetsTheMapAtTheFixTheInitialDataAndTheHomeScreen() {
        val user = backend.signIn()
        val home = openHome(LatLng(-4.0435, 39.6682)).get()
        // the device's push token reached the server at start
        val token = FirebaseMessaging.getInstance().token.result
        // The token is sent asynchronously, so the test polls the server's account record until
        // fcm_token matches it; userId must parse as an Int for the lookup.
        waitUntil { backend.server.account(user.userId!!.toInt())["fcm_token"] == JsonPrimitive(token) }

        // the fix reached the map and the saved location, and rider_details was asked for that place
        assertEquals(LatLng(-4.0435, 39.6682), home.googleMap!!.cameraPosition.target)
        assertEquals(LatLng(-4.0435, 39.6682), StorageUtils.getSavedLocation())
        // City code and default currency are the values the backend gives for that place.
        assertEquals("MBA", StorageUtils.getCityCode())
        assertEquals("KES", StorageUtils.getUser()!!.defaultCurrency)
        // Every loading dialog shown during start-up must have been closed again.
        assertTrue(ShadowDialog.getShownDialogs().none { it is LoadingDialog && it.isShowing })
        // a first start offers the app tour; skipping it leaves the home screen
        val tourPrompt = ShadowDialog.getLatestDialog()
        tourPrompt.findViewById<TextView>(R.id.tvSkip).performClick()
        assertFalse(tourPrompt.isShowing)

        assertTrue(home.findViewById<View>(R.id.cvPickup).isShown)
        // The first ImageButton in the toolbar is the one that opens the drawer.
        home.findViewById<Toolbar>(R.id.toolbar).children().first { it is ImageButton }.performClick()
        val drawer = home.findViewById<DrawerLayout>(R.id.drawerLayout)
        // Opening the drawer is animated, so frames are run before its open state is checked.
        runFrames(drawer)
        assertTrue(drawer.isDrawerOpen(GravityCompat.START))
        val rows = home.findViewById<RecyclerView>(R.id.rvNavigation).children()
            .mapNotNull { it.findViewById<TextView>(R.id.tvMenuTitle)?.text?.toString() }
        assertEquals(listOf("Invite friends", "Profile", "Payments", "My orders"), rows.take(4))
    }

    @Test
    fun closingTheHomeScreenEndsItsConnectionToTheRidersPositions() {
        backend.signIn()
        val home = openHome()
        // One broker client means home has connected for rider positions.
        waitUntil { broker.clients == 1 }

        // Pause, stop and destroy run in lifecycle order; by the end the broker must report no
        // clients.
        home.pause().stop().destroy()
        waitUntil { broker.clients == 0 }
    }

    @Test
    fun aStoredUserWithoutTokensIsLoggedOutToTheLandingPage() {
        backend.signIn()
        // A stored user with empty access and refresh tokens is the state that must force a
        // logout.
        StorageUtils.saveAccessToken("")
        StorageUtils.saveRefreshToken("")
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        val landing = Robolectric.buildActivity(LandingPage::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)).setup().get()
        // (the clear-task start of LandingPage would close MainActivity; Robolectric does not, so only its creation runs)
        val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(landing).nextStartedActivity).create().get()

        // Drains every intent MainActivity started during creation, because LandingPage may be
        // only one of several starts.
        val started = generateSequence { shadowOf(main).nextStartedActivity }.toList()
        val landingAgain = started.first { it.component?.className == LandingPage::class.java.name }
        assertTrue(landingAgain.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        // Logging out also clears the stored user.
        assertNull(StorageUtils.getUser())
    }
}
