/*
 * Follows an approved social-club application from the server through the status dialog. The test
 * signs in a business user, has the server approve the review, and reads the status through
 * OrderViewModel. It then shows the dialog and confirms it. Confirming must close the dialog and
 * mark the application as seen, both in the stored user and on the server.
 */
package app.dialog

import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.network.callbacks.OrderViewModel
import com.cysavio.utilities.StorageUtils
import com.ralmedex.co.ke.sendyy.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import testing.BackendRule
import testing.await
import testing.waitUntil

@RunWith(RobolectricTestRunner::class)
class SocialClubStatusDialogTest {
    @get:Rule
    val backend = BackendRule()

    @Test
    fun anApprovedApplicationIsShownAndConfirmingMarksItSeenOnTheServerAndTheDevice() {
        val user = backend.signIn("biz")
        // copId is held as a string on the user, while the server's review call takes an int.
        backend.server.reviewSocialClub(user.copId!!.toInt(), true)
        // As MainActivity.checkSocialMediaStatus: the status from the server, then the dialog.
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val viewModel = OrderViewModel(host.application)
        val status = viewModel.getSocialStatus(user.copId!!).await().json!!
        assertEquals(1, status["verified_social_media_business"].asInt)

        val dialog = SocialClubStatusDialog(host, host, user.copId!!, true, viewModel)
        dialog.show()
        // For an approved application, the dialog title is the approved text.
        assertEquals(host.getString(R.string.your_application_has_been_approved), dialog.findViewById<TextView>(R.id.XRES_TXT_TITLE)!!.text)
        dialog.findViewById<TextView>(R.id.XRES_BTN_CONFIRM)!!.performClick()
        assertFalse(dialog.isShowing)

        // The update completes after the click returns, so the test polls the stored user until
        // the status reaches 2, then checks that the server holds 2 as well.
        waitUntil { StorageUtils.getUser()!!.social_media_business_approval_status == 2 }
        assertEquals(2, viewModel.getSocialStatus(user.copId!!).await().json!!["social_media_business_approval_status"].asInt)
    }
}
