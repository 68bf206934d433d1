/*
 * Checks that the invite screen's share button starts a system chooser wrapping a plain-text
 * ACTION_SEND. The send intent's subject must be the invite title string, and its text must end
 * with the app's store link.
 */
package com.cysavio.view.activities

import android.content.Intent
import android.widget.Button
import androidx.test.core.app.ApplicationProvider
import com.ralmedex.co.ke.sendyy.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ShareInvitesTest {
    @Test
    fun theShareButtonOffersAChooserWithTheInviteTextAndTheStoreLink() {
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        // The drawer's Share row: Intent(activity, ShareInvites::class.java)
        val screen = Robolectric.buildActivity(ShareInvites::class.java, Intent(app, ShareInvites::class.java)).setup().get()
        screen.findViewById<Button>(R.id.bShareInvites).performClick()

        // The chooser is only recorded, not shown, so its intent is read from the shadow.
        val chooser = shadowOf(screen).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The real share intent sits inside the chooser as EXTRA_INTENT.
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("text/plain", send.type)
        assertEquals(app.getString(R.string.text_share_invite_title), send.getStringExtra(Intent.EXTRA_SUBJECT))
        // Only the ending is checked, so any invite wording may come before the link.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith(app.getString(R.string.ralmedex_play_store_link)))
    }
}
