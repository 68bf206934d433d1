/*
 * Checks that the profile screen shows the signed-in user's name, email and phone number, and that
 * logging out wipes the stored session. The test signs in through the backend rule, opens Profile
 * the way the drawer does and reads the fields through the screen's data binding. It then picks
 * Log Out from the toolbar menu and checks what comes next: LandingPage opens on a cleared task,
 * the user and both tokens are gone from storage, and the profile activity is finishing.
 */
package com.cysavio.view.activities

import android.content.Intent
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.databinding.DataBindingUtil
import androidx.test.core.app.ApplicationProvider
import com.cysavio.utilities.StorageUtils
import com.ralmedex.co.ke.sendyy.R
import com.ralmedex.co.ke.sendyy.binding.ProfileBinding
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testing.BackendRule
import testing.idleMain

/** Picks an item of the profile's menu on its toolbar, as the user does. */
fun Profile.chooseMenuItem(id: Int) {
    // Queued main-thread work runs first, so the toolbar and its menu are in place before the
    // item's action is triggered.
    idleMain()
    // performIdentifierAction runs the item's action with no flags, the same path as a tap on the
    // menu item.
    findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(id, 0)
}

@RunWith(RobolectricTestRunner::class)
class ProfileTest {
    @get:Rule
    val backend = BackendRule()

    @Test
    fun showsTheStoredUserAndLogOutClearsTheSessionAndReturnsToTheLandingPage() {
        backend.signIn()
        // The drawer's Profile row: Intent(activity, Profile::class.java)
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        val profile = Robolectric.buildActivity(Profile::class.java, Intent(app, Profile::class.java)).setup().get()
        idleMain()
        // The first child of the content frame is the inflated layout root, which is the view the
        // binding is attached to.
        val root = profile.findViewById<ViewGroup>(android.R.id.content).getChildAt(0)
        val binding = DataBindingUtil.getBinding<ProfileBinding>(root)!!
        assertEquals("Jane Wanjiru", binding.tvName.text.toString())
        assertEquals("jane@example.com", binding.tvEmail.text.toString())
        assertEquals("+254712345678", binding.tvPhoneNumber.text.toString())

        profile.chooseMenuItem(R.id.mLogOut)
        idleMain()

        val next = shadowOf(profile).nextStartedActivity
        assertEquals(LandingPage::class.java.name, next.component!!.className)
        // A non-zero bitwise AND means the clear-task flag is set, so Back from LandingPage cannot
        // return to the logged-out profile.
        assertTrue(next.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        assertNull(StorageUtils.getUser())
        assertNull(StorageUtils.getAccessToken())
        assertNull(StorageUtils.getRefreshToken())
        assertTrue(profile.isFinishing)
    }
}
