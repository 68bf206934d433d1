/*
 * Steps through AppTour's pager with each page's Next button and checks where the tour ends. The
 * pager holds 11 pages, and the first describes entering a location. After three steps the fourth
 * page hides both Next and the activity's Skip button, and its Finish button finishes the
 * activity.
 */
package com.cysavio.view.activities

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import androidx.viewpager.widget.ViewPager
import com.ralmedex.co.ke.sendyy.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import testing.idleMain

@RunWith(RobolectricTestRunner::class)
class AppTourTest {
    private val app = ApplicationProvider.getApplicationContext<android.app.Application>()

    @Test
    fun nextTurnsThePagesUntilAStepThatFinishesTheTour() {
        val tour = Robolectric.buildActivity(AppTour::class.java, Intent(app, AppTour::class.java)).setup().get()
        val pager = tour.findViewById<ViewPager>(R.id.viewPager)
        // Fragments added by a ViewPager fragment adapter are tagged android:switcher:<pager
        // id>:<position>, so this finds the view of the page now shown.
        fun page() = tour.supportFragmentManager.findFragmentByTag("android:switcher:${R.id.viewPager}:${pager.currentItem}")!!.requireView()

        assertEquals(11, pager.adapter!!.count)
        assertEquals(app.getString(R.string.text_tour_enter_location), page().findViewById<TextView>(R.id.tvStepDescription).text.toString())
        // Three clicks move from page 0 to page 3; the main looper is idled after each so the page
        // change takes effect before the next lookup.
        repeat(3) {
            page().findViewById<View>(R.id.btnStepNext).performClick()
            idleMain()
        }

        assertEquals(3, pager.currentItem)
        assertEquals(app.getString(R.string.text_select_multiple_vendors_title), page().findViewById<TextView>(R.id.tvStepTitle).text.toString())
        assertEquals(View.GONE, page().findViewById<View>(R.id.btnStepNext).visibility)
        assertEquals(View.GONE, tour.findViewById<View>(R.id.btSkipTour).visibility)
        page().findViewById<View>(R.id.btnStepFinish).performClick()
        assertTrue(tour.isFinishing)
    }
}
