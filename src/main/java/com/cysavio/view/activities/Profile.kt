/*
 * Shows the stored user through data binding and loads the profile picture, repeating this on
 * create and on every resume so the screen reflects the user currently in StorageUtils. The
 * options menu opens editing, password and language screens or logs out, logging analytics events
 * along the way. A broadcast receiver registered in onCreate and cleared in onDestroy finishes
 * this screen when the sign-out action is broadcast. Injection in onCreate has to run before
 * refreshProfile, which calls the injected tracker.
 */
package com.cysavio.view.activities

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import com.ralmedex.co.ke.sendyy.R
import com.ralmedex.co.ke.sendyy.binding.ProfileBinding
import com.cysavio.classes.others.AnalyticsTracker
import com.cysavio.classes.others.FirebaseAnalyticsHelper
import com.cysavio.model.UserItem
import com.cysavio.utilities.StorageUtils
import com.cysavio.utilities.Utils
import io.github.inflationx.viewpump.ViewPumpContextWrapper
import javax.inject.Inject
import kotlinx.android.synthetic.main.profile.*

class Profile : AppCompatActivity() {

    private var user: UserItem? = null
    private var signOutReceiver: BroadcastReceiver? = null
    private var binding: ProfileBinding? = null

    @Inject
    lateinit var googleAnalyticsProvider: FirebaseAnalyticsHelper

    @Inject
    lateinit var analytics: AnalyticsTracker

    // Wraps the base context with ViewPump so views inflated for this screen pass through its
    // interceptors.
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase))
    }

    // Runs from both onCreate and onResume, so the tracking event fires on each visit; the picture
    // is loaded only when profilePicture is non-null.
    private fun refreshProfile() {
        analytics.trackEvent("Open Profile Page")
        this.user = StorageUtils.getUser()
        binding?.user = user
        user?.profilePicture?.apply {
            Utils.setImage(this@Profile,
                ivProfilePicture,
                this)
        }
    }

    // The action name comes from a string resource, so senders must broadcast that same action for
    // this screen to close.
    private fun registerSignOutReceiver() {
        val filter = IntentFilter(getString(R.string.text_sign_out_intent))
        this.signOutReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                finish()
            }
        }
        registerReceiver(signOutReceiver, filter)
    }

    // The log-out events are sent before resetAnalytics runs, then Utils.logOut performs the
    // actual sign-out.
    private fun logOut() {
        analytics.trackEvent("Log Out")
        analytics.resetAnalytics()
        googleAnalyticsProvider.logEvent("log_out")
        Utils.logOut(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        binding = DataBindingUtil.setContentView(this, R.layout.profile)
        // Must precede refreshProfile and any menu tap, which use the injected analytics fields.
        Utils.getComponent()?.inject(this)
        Utils.setUpToolbar(this)
        refreshProfile()
        registerSignOutReceiver()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_profile, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters the receiver registered in onCreate.
        Utils.clearReceiver(this, signOutReceiver)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Logged for every menu item, including the home arrow, before the item-specific handling.
        googleAnalyticsProvider.logEvent("profile_menu_options")
        when (item.itemId) {
            android.R.id.home ->  finish()
            R.id.mEditProfile -> {
                startActivity(Intent(applicationContext, EditProfile::class.java))
                googleAnalyticsProvider.logEvent("open_edit_profile")
            }
            R.id.mChangePassword -> startActivity(Intent(applicationContext, ChangePassword::class.java))
            R.id.mChangeLanguage -> {
                startActivity(Intent(applicationContext, ChangeLanguage::class.java))
                googleAnalyticsProvider.logEvent("select_change_language")
            }
            R.id.mLogOut -> logOut()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
        // Reloads the user so data stored while another screen was in front shows up here.
        refreshProfile()
    }

}
