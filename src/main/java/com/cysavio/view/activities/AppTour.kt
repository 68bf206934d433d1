/*
 * Shows the app tour as ViewPager pages from OrderPagerAdapter and switches the surrounding
 * controls as the user swipes. For each selected position, the page-change listener decides which
 * of the skip button, bottom page indicator, swipe-right hint, finish button and confirmation card
 * are visible. The skip and finish buttons both route through onClick, which closes the activity.
 */
package com.cysavio.view.activities

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager
import app.adapters.OrderPagerAdapter
import com.ralmedex.co.ke.sendyy.R
import com.cysavio.utilities.Utils

class AppTour : AppCompatActivity(), View.OnClickListener {

    //  view pager object
    private lateinit var mViewPager: ViewPager

    // swipe right text view object
    private lateinit var swipeRightText: TextView


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_app_tour)

        mViewPager = findViewById(R.id.viewPager)
        swipeRightText = findViewById(R.id.tvSwipeRight)

        mViewPager.adapter = OrderPagerAdapter(supportFragmentManager,this)
        // Keeps one page on each side of the current page alive; views of pages further away may
        // be destroyed and recreated on return.
        mViewPager.offscreenPageLimit = 1
        findViewById<ViewPager>(R.id.viewPager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {

            }

            // Not called for the page shown at start, so the first page keeps the visibility the
            // views have after setContentView until the user changes page.
            override fun onPageSelected(position: Int) {
                when (position) {
                    // Positions 4, 7, 8 and 9 keep skip and the indicator but hide the swipe hint.
                    4, 7, 8, 9 -> {
                        Utils.hideView(findViewById(R.id.tvSwipeRight))
                        Utils.showView(findViewById(R.id.btSkipTour))
                        Utils.showView(findViewById(R.id.rvBottomPageIndicator))
                        Utils.hideView(findViewById(R.id.btnFinishTour))
                        Utils.hideView(findViewById(R.id.cvConfirmationView))

                    }
                    // Position 3 hides every control, leaving only the page content.
                    3 -> {
                        Utils.hideView(findViewById(R.id.btSkipTour))
                        Utils.hideView(findViewById(R.id.rvBottomPageIndicator))
                        Utils.hideView(findViewById(R.id.tvSwipeRight))
                        Utils.hideView(findViewById(R.id.btnFinishTour))
                        Utils.hideView(findViewById(R.id.cvConfirmationView))
                    }
                    // Position 10 swaps skip and the indicator for the confirmation card and the
                    // finish button.
                    10 -> {
                        Utils.hideView(findViewById(R.id.btSkipTour))
                        Utils.hideView(findViewById(R.id.rvBottomPageIndicator))
                        Utils.hideView(findViewById(R.id.tvSwipeRight))
                        Utils.showView(findViewById(R.id.cvConfirmationView))
                        Utils.showView(findViewById(R.id.btnFinishTour))
                    }
                    else ->{
                        Utils.showView(findViewById(R.id.btSkipTour))
                        Utils.showView(findViewById(R.id.rvBottomPageIndicator))
                        Utils.showView(findViewById(R.id.tvSwipeRight))
                        Utils.hideView(findViewById(R.id.btnFinishTour))
                        Utils.hideView(findViewById(R.id.cvConfirmationView))
                    }
                }
            }
        })

        // Transparent status bar, with the tour pages drawn beneath it
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        // statusBarColor only takes effect when the window draws system bar backgrounds and is not
        // translucent, so the flags are changed before the colour is set.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = Color.TRANSPARENT
        // LAYOUT_FULLSCREEN lays content out under the status bar, and LAYOUT_STABLE keeps the
        // insets used for layout the same when system bars show or hide.
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE

        findViewById<Button>(R.id.btSkipTour).setOnClickListener(this)
        findViewById<Button>(R.id.btnFinishTour).setOnClickListener(this)
    }

    /**
     * Skip and finish both end the tour the same way, by closing the activity.
     */
    override fun onClick(view: View) {
        when (view.id) {
            R.id.btSkipTour -> {
                finish()
            }
            R.id.btnFinishTour -> {
                finish()
            }
        }
    }
}
