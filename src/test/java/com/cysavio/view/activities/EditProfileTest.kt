/*
 * Tests the edit-profile screen reached from the profile menu against the fake backend.
 * pickCountry opens the country picker behind the flag, filters it by name and clicks the first
 * row. submit fills name, email and phone and presses submit. The country has to be picked before
 * the phone passes validation, as the second test shows. A changed phone goes through a code
 * dialog whose code is read back from the server, an unchanged one is saved directly, and an email
 * owned by another account is refused while the form stays usable.
 */
package com.cysavio.view.activities

import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import app.api.entities.ResultStatus
import app.network.callbacks.OrderViewModel
import com.cysavio.model.UserItem
import com.cysavio.utilities.StorageUtils
import com.ralmedex.co.ke.sendyy.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import testing.BackendRule
import testing.await
import testing.phoneDialogWithCodeSent
import testing.waitUntil

@RunWith(RobolectricTestRunner::class)
class EditProfileTest {
    @get:Rule
    val backend = BackendRule()
    private val app = ApplicationProvider.getApplicationContext<android.app.Application>()

    private fun openFromProfile(): EditProfile {
        val profile = Robolectric.buildActivity(Profile::class.java).setup().get()
        profile.chooseMenuItem(R.id.mEditProfile)
        return Robolectric.buildActivity(EditProfile::class.java, shadowOf(profile).nextStartedActivity).setup().get()
    }

    /** The number's country comes from the picker behind the flag. */
    private fun EditProfile.pickCountry(name: String) {
        findViewById<View>(R.id.llPhoneNumber).performClick()
        val picker = ShadowDialog.getLatestDialog()
        picker.findViewById<EditText>(R.id.country_search).setText(name)
        val list = picker.findViewById<RecyclerView>(R.id.country_list)
        // Measuring and laying out the list creates its view holders; before layout,
        // findViewHolderForAdapterPosition returns null and the !! below would throw.
        list.measure(0, 0)
        list.layout(0, 0, 1000, 1000)
        // Clicks the first filtered row, so the name passed in must put the wanted country first.
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
    }

    private fun EditProfile.submit(name: String, email: String, phone: String) {
        findViewById<EditText>(R.id.etName).setText(name)
        findViewById<EditText>(R.id.etEmailAddress).setText(email)
        findViewById<EditText>(R.id.etPhoneNumber).setText(phone)
        findViewById<View>(R.id.bSubmit).performClick()
    }

    @Test
    fun aNewPhoneNumberIsVerifiedByCodeThenTheNewDetailsAreSavedOnTheServerAndTheDevice() {
        backend.signIn()
        val edit = openFromProfile()
        edit.pickCountry("Kenya")
        // With Kenya picked, the local number 0722 000111 is expected to end up as +254722000111,
        // with the space and leading zero dropped and the dialing code added.
        edit.submit("Jane W. Wanjiru", "jane.w@example.com", "0722 000111")

        val dialog = edit.phoneDialogWithCodeSent()
        // The code is looked up under the full international number, so the key must match that
        // normalised form.
        dialog.findViewById<EditText>(R.id.et_sign_up_otp).setText(backend.server.lastCodeSentTo("+254722000111"))
        dialog.findViewById<View>(R.id.bt_sign_up_submit_otp).performClick()
        waitUntil { edit.isFinishing }

        assertEquals(app.getString(R.string.text_edit_profile_success), ShadowToast.getTextOfLatestToast())
        val user = StorageUtils.getUser()!!
        assertEquals("Jane W. Wanjiru", user.name)
        assertEquals("jane.w@example.com", user.emailAddress)
        assertEquals("+254722000111", user.phoneNumber)
        // Logging in with the new email and the unchanged password proves the server, not only the
        // device, holds the new email.
        assertEquals(ResultStatus.SUCCESS, OrderViewModel(app).loginUser(UserItem("jane.w@example.com"), "secret12").await().status)
    }

    @Test
    fun theFormChecksNameEmailAndPhoneAndAnUnchangedPhoneIsSentWithoutACode() {
        backend.signIn()
        val edit = openFromProfile()
        // Ann fails the name check, shown as a toast; jane@example fails the email check;
        // 0712345678 fails the phone check because no country has been picked yet.
        edit.submit("Ann", "jane@example.com", "0712345678")
        assertEquals(app.getString(R.string.text_error_name), ShadowToast.getTextOfLatestToast())
        edit.submit("Jane Otieno", "jane@example", "0712345678")
        assertEquals(app.getString(R.string.text_error_email), edit.findViewById<EditText>(R.id.etEmailAddress).error)
        edit.submit("Jane Otieno", "jane@example.com", "0712345678")
        assertEquals(app.getString(R.string.text_error_phone_number), edit.findViewById<EditText>(R.id.etPhoneNumber).error)

        edit.pickCountry("Kenya")
        edit.submit("Jane Otieno", "jane@example.com", "0712345678")
        waitUntil { edit.isFinishing }
        // The phone here is the account's unchanged number, so no verification fragment is added
        // and no code is sent to it.
        assertNull(edit.supportFragmentManager.findFragmentByTag("verify_phone_number"))
        assertNull(backend.server.lastCodeSentTo("+254712345678"))
        assertEquals("Jane Otieno", StorageUtils.getUser()!!.name)
    }

    @Test
    fun anEmailOfAnotherAccountIsRefusedAndTheFormCanBeUsedAgain() {
        backend.signIn()
        backend.server.createUser("peer", "Ann Otieno", "ann@example.com", "+254700000001", "secret12", "KE")
        val edit = openFromProfile()
        edit.pickCountry("Kenya")
        edit.submit("Jane Wanjiru", "ann@example.com", "0712345678")
        // The refusal appears as the generic error text, not a server message.
        waitUntil { ShadowToast.getTextOfLatestToast() == app.getString(R.string.text_generic_error) }

        // After the failure, both the button and the field are enabled again, and the device copy
        // keeps the old email.
        assertTrue(edit.findViewById<View>(R.id.bSubmit).isEnabled)
        assertTrue(edit.findViewById<EditText>(R.id.etEmailAddress).isEnabled)
        assertEquals("jane@example.com", StorageUtils.getUser()!!.emailAddress)
    }
}
