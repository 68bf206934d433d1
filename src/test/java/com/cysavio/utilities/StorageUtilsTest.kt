/*
 * Checks how StorageUtils keeps a personal and a business account behind one current user.
 * BackendRule signs in, and the default-account setting picks which account getUser returns and
 * saveUser writes. Deleting the user clears both accounts, the default and both tokens, but keeps
 * the saved country code.
 */
package com.cysavio.utilities

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testing.BackendRule

@RunWith(RobolectricTestRunner::class)
class StorageUtilsTest {
    @get:Rule
    val backend = BackendRule()

    @Test
    fun theUserIsTheDefaultAccountAndSavingWritesOnlyThatAccount() {
        val business = backend.signIn("biz")
        assertEquals(1, StorageUtils.getDefaultAccount())
        assertEquals(business.copId, StorageUtils.getUser()!!.copId)
        assertTrue(Utils.checkIfUserHasTwoAccs())

        // "peer" makes the personal account current, whose copId is "0"; any other name such as
        // "company" also gives a default of 0.
        StorageUtils.setDefaultAccount("peer")
        assertEquals("0", StorageUtils.getUser()!!.copId)
        StorageUtils.setDefaultAccount("company")
        assertEquals(0, StorageUtils.getDefaultAccount())

        val personal = StorageUtils.getUser()!!.apply { name = "Jane W." }
        // saveUser writes only the current account, here the personal one, so the business account
        // keeps its earlier name.
        StorageUtils.saveUser(personal)
        assertEquals("Jane W.", StorageUtils.getPersonalAccount()!!.name)
        assertEquals("Jane Wanjiru", StorageUtils.getBusinessAccount()!!.name)
    }

    @Test
    fun deletingTheUserDropsBothAccountsAndTheTokensButKeepsTheCountry() {
        backend.signIn("biz")
        StorageUtils.saveCountryCode("KE")
        StorageUtils.deleteUser()
        assertNull(StorageUtils.getUser())
        assertNull(StorageUtils.getPersonalAccount())
        assertNull(StorageUtils.getBusinessAccount())
        assertNull(StorageUtils.getDefaultAccount())
        assertNull(StorageUtils.getAccessToken())
        assertNull(StorageUtils.getRefreshToken())
        assertFalse(Utils.checkIfUserHasTwoAccs())
        assertEquals("KE", StorageUtils.getCountryCode())
    }
}
