/*
 * Checks the switch-accounts bottom sheet for a user holding both a personal and a business
 * account. It signs in as the "biz" kind, opens the sheet from the home screen and compares the
 * business email it shows with storage. Each account row is then tapped and checked against the
 * stored default account and the user's copId.
 */
package com.cysavio.view.fragments

import android.view.View
import android.widget.TextView
import com.cysavio.utilities.StorageUtils
import com.cysavio.utilities.Utils
import com.ralmedex.co.ke.sendyy.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testing.BackendRule
import testing.idleMain
import testing.openHome

@RunWith(RobolectricTestRunner::class)
class SwitchAccountsTest {
    @get:Rule
    val backend = BackendRule()

    @Test
    fun theSheetSwitchesBetweenThePersonalAndTheBusinessAccount() {
        backend.signIn("biz")
        assertTrue(Utils.checkIfUserHasTwoAccs())
        val home = openHome().get()
        home.bottomSheetUtils!!.showSwitchAccountsBottomSheet(true)
        idleMain()
        val sheet = home.bottomSheetUtils!!.switchAccountsFragment!!.requireView()
        assertEquals(StorageUtils.getBusinessAccount()!!.emailAddress, sheet.findViewById<TextView>(R.id.tvBusinessEmailAddress).text.toString())

        // idleMain after each tap lets the work the click posts run before storage is read. The
        // personal row must leave default account 0 and copId "0", the business row 1 and any
        // other copId.
        sheet.findViewById<View>(R.id.llPersonalAccount).performClick()
        idleMain()
        assertEquals(0, StorageUtils.getDefaultAccount())
        assertEquals("0", StorageUtils.getUser()!!.copId)

        sheet.findViewById<View>(R.id.llBusinessAccount).performClick()
        idleMain()
        assertEquals(1, StorageUtils.getDefaultAccount())
        assertNotEquals("0", StorageUtils.getUser()!!.copId)
    }
}
