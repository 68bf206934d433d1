/*
 * Shows an invite screen whose share action sends a text message containing the app's store link
 * through whichever app the user picks. onCreate injects the analytics objects before
 * setUpViewModel uses them, and shareInvites runs the share action.
 */
package com.cysavio.view.activities

import android.content.Context
import android.content.Intent
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProviders
import com.ralmedex.co.ke.sendyy.R
import com.cysavio.classes.others.AnalyticsTracker
import com.cysavio.classes.others.FirebaseAnalyticsHelper
import com.cysavio.utilities.Utils
import app.network.callbacks.OrderViewModel
import io.github.inflationx.viewpump.ViewPumpContextWrapper
import javax.inject.Inject

class ShareInvites : AppCompatActivity() {
    private var api: OrderViewModel? = null

    @Inject
    lateinit var analytics: AnalyticsTracker
    @Inject
    lateinit var googleAnalyticsProvider: FirebaseAnalyticsHelper

    /**
     * Besides obtaining the view model, records the page-open event and tints the spinner with
     * colorAccent.
     */
    private fun setUpViewModel() {
        api = ViewModelProviders.of(this)[OrderViewModel::class.java]
        analytics.trackEvent("Open Share Invites Page")
        findViewById<ProgressBar>(R.id.progressBar).apply {
            indeterminateDrawable.setColorFilter(
                ContextCompat.getColor(applicationContext, R.color.colorAccent),
                PorterDuff.Mode.SRC_IN
            )
        }
    }

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        setContentView(R.layout.share_invites)
        Utils.component?.inject(this)
        Utils.setUpToolbar(this)
        setUpViewModel()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Home only finishes; no other menu item is handled here.
            android.R.id.home -> finish()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Public and taking a View, which matches the signature android:onClick expects. Both
     * analytics events are logged before the chooser opens.
     */
    fun shareInvites(view: View) {
        googleAnalyticsProvider.logEvent("invite_friends")
        analytics.trackEvent("Share Invite")
        // The invite body is a format string into which the store link is substituted.
        val sharingMessage = String.format(
            getString(R.string.text_share_invite_body),
            getString(R.string.ralmedex_play_store_link)
        )
        val intent = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_SUBJECT, getString(R.string.text_share_invite_title))
            putExtra(Intent.EXTRA_TEXT, sharingMessage)
        }
        // createChooser makes the system show an app picker with the given prompt each time,
        // rather than reusing a default share target.
        startActivity(
            Intent.createChooser(
                intent,
                getString(R.string.text_share_invite_choose_prompt)
            )
        )
    }
}
