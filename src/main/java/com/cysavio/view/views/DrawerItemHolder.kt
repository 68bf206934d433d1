/*
 * Handles taps on one row of MainActivity's navigation drawer by opening the screen that matches
 * the row's adapter position. Two flags read on every click, Utils.isUserKenyan and
 * Utils.isFbuActivated, choose between four menus of different lengths, so the adapter's item
 * order has to match the branch in use. In all four menus rows 0 and 2 both open Profile. Only the
 * Kenyan branches log a Firebase Analytics event, and every branch schedules the drawer to close
 * before it navigates.
 */
package com.cysavio.view.views

import android.content.Intent
import android.os.Handler
import android.view.View
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import app.api.ApiConstants
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.ParametersBuilder
import com.cysavio.classes.others.AnalyticsTracker
import com.cysavio.utilities.Utils
import com.cysavio.view.activities.AddPromoCode
import com.cysavio.view.activities.Freight
import com.cysavio.view.activities.MainActivity
import com.cysavio.view.activities.PaymentMethods
import com.cysavio.view.activities.Profile
import com.cysavio.view.activities.PromoCode
import com.cysavio.view.activities.ShareInvites

/**
 * The variant argument is reduced to 0 or 1 in init; the drawer layout is used only to close the
 * drawer after a tap.
 */
class DrawerItemHolder(rootView: View, variant: Int, private var activity: MainActivity, var drawerLayout: DrawerLayout) :
    RecyclerView.ViewHolder(rootView), View.OnClickListener {

    /**
     * tracker records the help-page event in all four menus, while analytics is used only for
     * Kenyan users.
     */
    private val tracker: AnalyticsTracker = AnalyticsTracker(activity)
    private var analytics: FirebaseAnalytics
    val variant: Int

    init {
        analytics = FirebaseAnalytics.getInstance(activity)
        // Only 1 is kept; any other value becomes 0
        this.variant = if (variant != 1) 0 else 1
        rootView.isClickable = true
        rootView.setOnClickListener(this)
    }

    override fun onClick(v: View) {

        // The close is posted rather than done now, so the drawer slides shut 300 ms later while
        // the new screen is already starting.
        closeDrawerDelayed()

        if (Utils.isUserKenyan(activity)) {

            if (Utils.isFbuActivated()) {

                // Kenyan with FBU active: eight rows, 0 to 7. Row 0 opens Profile without an
                // analytics event, row 5 opens Freight and row 7 opens help.
                when (position) {

                    0 -> activity.startActivity(Intent(activity, Profile::class.java))
                    1 -> {
                        activity.startActivity(Intent(activity, ShareInvites::class.java))
                        analytics.logEvent("share_invite_page", ParametersBuilder().bundle)
                    }

                    2 -> {
                        activity.startActivity(Intent(activity, Profile::class.java))
                        analytics.logEvent("open_profile_page", ParametersBuilder().bundle)
                    }

                    3 -> {
                        activity.startActivity(Intent(activity, PaymentMethods::class.java))
                        analytics.logEvent("open_payment_page", ParametersBuilder().bundle)

                    }

                    4 -> {
                        // Row 4 in every menu shows MainActivity's order history bottom sheet
                        // instead of starting an activity; if bottomSheetUtils is null, only the
                        // event is logged.
                        activity.bottomSheetUtils?.showOrderHistoryBottomSheet()
                        analytics.logEvent("open_order_history", ParametersBuilder().bundle)
                    }

                    5 -> {
                        // Started for a result with the freight request code, so whatever Freight
                        // returns reaches MainActivity's onActivityResult under that code.
                        activity.startActivityForResult(
                            Intent(activity, Freight::class.java),
                            ApiConstants.RequestCodes.freightRequestCode()
                        )
                        analytics.logEvent("freight_select_page", ParametersBuilder().bundle)
                    }

                    6 -> {
                        activity.startActivity(Intent(activity, PromoCode::class.java))
                        analytics.logEvent("Open_promotions", ParametersBuilder().bundle)
                    }

                    7 -> {
                        tracker.trackEvent("Open Help Page")
                        analytics.logEvent("select_contact_support", ParametersBuilder().bundle)
                        Utils.openFreshChat(activity)
                    }

                    else -> {
                    }
                }

            } else {

                // Kenyan with FBU inactive: seven rows. Freight is absent, so promotions move to
                // row 5 and open AddPromoCode rather than PromoCode, and help moves to row 6.
                when (position) {

                    0 -> {
                        activity.startActivity(Intent(activity, Profile::class.java))
                        analytics.logEvent("open_profile_page", ParametersBuilder().bundle)

                    }

                    1 -> {
                        activity.startActivity(Intent(activity, ShareInvites::class.java))
                        analytics.logEvent("share_invite_page", ParametersBuilder().bundle)

                    }


                    2 -> {
                        activity.startActivity(Intent(activity, Profile::class.java))
                        analytics.logEvent("open_profile_page", ParametersBuilder().bundle)
                    }

                    3 -> {

                        activity.startActivity(Intent(activity, PaymentMethods::class.java))
                        analytics.logEvent("open_payment_page", ParametersBuilder().bundle)

                    }


                    4 -> {
                        activity.bottomSheetUtils?.showOrderHistoryBottomSheet()
                        analytics.logEvent("open_order_history", ParametersBuilder().bundle)

                    }

                    5 -> {
                        activity.startActivity(Intent(activity, AddPromoCode::class.java))
                        analytics.logEvent("Open_promotions", ParametersBuilder().bundle)

                    }

                    6 -> {
                        tracker.trackEvent("Open Help Page")
                        analytics.logEvent("select_contact_support", ParametersBuilder().bundle)
                        Utils.openFreshChat(activity)
                    }

                    else -> {
                    }
                }
            }

        } else {

            if (Utils.isFbuActivated()) {

                // Non-Kenyan with FBU active: seven rows with no promotions and no analytics
                // events; Freight stays at row 5 and help is at row 6.
                when (position) {

                    0 -> {
                        activity.startActivity(Intent(activity, Profile::class.java))
                    }

                    1 -> activity.startActivity(Intent(activity, ShareInvites::class.java))

                    2 -> {
                        activity.startActivity(Intent(activity, Profile::class.java))
                    }

                    3 -> activity.startActivity(Intent(activity, PaymentMethods::class.java))


                    4 -> activity.bottomSheetUtils?.showOrderHistoryBottomSheet()

                    5 -> {
                        activity.startActivityForResult(
                            Intent(activity, Freight::class.java),
                            ApiConstants.RequestCodes.freightRequestCode()
                        )
                    }

                    6 -> {
                        tracker.trackEvent("Open Help Page")
                        Utils.openFreshChat(activity)
                    }

                    else -> {
                    }
                }

            } else {
                // Non-Kenyan with FBU inactive: six rows, with help at row 5. For example, a tap
                // on row 5 opens help here, while the same row opens Freight when FBU is active;
                // positions outside 0 to 5 do nothing.
                when (position) {
                    0 -> activity.startActivity(Intent(activity, Profile::class.java))
                    1 -> activity.startActivity(Intent(activity, ShareInvites::class.java))
                    2 -> activity.startActivity(Intent(activity, Profile::class.java))
                    3 -> activity.startActivity(Intent(activity, PaymentMethods::class.java))
                    4 -> activity.bottomSheetUtils?.showOrderHistoryBottomSheet()
                    5 -> {
                        tracker.trackEvent("Open Help Page")
                        Utils.openFreshChat(activity)
                    }
                }
            }

        }
    }

    /**
     * Handler() binds to the calling thread's Looper, which is the main thread for click
     * callbacks, so closeDrawers runs there after 300 ms.
     */
    private fun closeDrawerDelayed() {
        Handler().postDelayed({
            this.drawerLayout
                    .closeDrawers()
        }, 300)
    }

    companion object
}
