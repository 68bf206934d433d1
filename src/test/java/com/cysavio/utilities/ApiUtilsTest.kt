/*
 * Checks that ApiUtils.processLoginResponse turns a sign-in reply into stored state. Each reply
 * carries an access token whose middle segment holds JSON claims. The test then reads back through
 * StorageUtils which account became the user, which other account was kept, and the two tokens.
 * Paper's book is destroyed before each test, so every case starts signed out and none sees
 * another's accounts or tokens.
 */
package com.cysavio.utilities

import android.app.Activity
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import io.paperdb.Paper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.util.Base64

/** How a sign-in reply (tokens, and the accounts inside the access token) becomes the stored user. */
@RunWith(RobolectricTestRunner::class)
class ApiUtilsTest {
    /**
     * Built but never set up; each test only hands it to processLoginResponse as its activity
     * argument.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).get()

    @Before
    fun signedOut() = Paper.book().destroy()

    /**
     * The access token is three dot-separated parts with the claims Base64-encoded in the middle.
     * withAccessToken = false leaves the access_token key out entirely, and status sets the
     * reply's top-level flag.
     */
    private fun reply(claims: String, status: Boolean = true, withAccessToken: Boolean = true): JsonObject {
        val jwt = "eyJhbGciOiJIUzI1NiJ9." + Base64.getEncoder().encodeToString(claims.toByteArray()) + ".sig"
        return JsonParser().parse("""{"status":$status,"refresh_token":"refresh-1"${if (withAccessToken) ",\"access_token\":\"$jwt\"" else ""}}""").asJsonObject
    }

    /**
     * peer and biz are inserted as raw JSON, not quoted, so each may be a full account object or
     * just a status:false stub; default names which of the two becomes the user.
     */
    private fun claims(default: String, peer: String, biz: String) =
        """{"status":true,"payload":{"default":"$default","peer":$peer,"biz":$biz,"first_time":false}}"""

    private val peer = """{"status":true,"user_id":"11","user_name":"Jane","user_phone":"+254712345678","country_code":"KE"}"""
    private val biz = """{"status":true,"user_id":"12","cop_id":"5","user_name":"Jane","cop_name":"Wanjiru Traders","user_phone":"+254712345678","user_type":2}"""

    @Test
    fun theDefaultAccountBecomesTheUserAndBothAreKept() {
        // With default "biz", getDefaultAccount reads 1 and getUser is the business account
        // (user_id 12), while the peer account (11) is still kept as the personal one.
        assertTrue(ApiUtils.processLoginResponse(activity, reply(claims("biz", peer, biz))))

        assertEquals(1, StorageUtils.getDefaultAccount())
        assertEquals("12", StorageUtils.getUser()!!.userId)
        assertEquals("Wanjiru Traders", StorageUtils.getUser()!!.copName)
        assertEquals("11", StorageUtils.getPersonalAccount()!!.userId)
        assertEquals("refresh-1", StorageUtils.getRefreshToken())
        assertTrue(StorageUtils.getAccessToken()!!.startsWith("eyJ"))
    }

    @Test
    fun anAccountWithoutAPhoneOrAFalseStatusIsNotSaved() {
        val noPhone = """{"status":true,"user_id":"11","user_name":"Jane"}"""
        // The peer account lacks user_phone and the biz one has status false, so the login still
        // returns true but neither is saved and the default reads 0.
        assertTrue(ApiUtils.processLoginResponse(activity, reply(claims("peer", noPhone, """{"status":false}"""))))

        assertEquals(0, StorageUtils.getDefaultAccount())
        assertNull(StorageUtils.getUser())
        assertNull(StorageUtils.getBusinessAccount())
    }

    @Test
    fun aRefusedOrTokenlessReplyIsNoLogin() {
        // A false top-level status returns false before the refresh token is stored.
        assertFalse(ApiUtils.processLoginResponse(activity, reply(claims("peer", peer, biz), status = false)))
        assertNull(StorageUtils.getRefreshToken())

        // Without access_token there are no claims to read, so no user is stored; a null reply
        // also returns false.
        assertFalse(ApiUtils.processLoginResponse(activity, reply(claims("peer", peer, biz), withAccessToken = false)))
        assertNull(StorageUtils.getUser())
        assertFalse(ApiUtils.processLoginResponse(activity, null))
    }
}
