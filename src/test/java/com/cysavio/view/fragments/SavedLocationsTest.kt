/*
 * Tests the saved-places management sheet opened from EnterLocations. Places are saved by picking
 * them, a duplicate is refused, and one is removed. The place that remains is offered back on
 * EnterLocations and fills the pick-up field. The second test removes two places in quick
 * succession and checks through OrderViewModel that the server keeps neither.
 */
package com.cysavio.view.fragments

import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import app.network.callbacks.OrderViewModel
import com.ralmedex.co.ke.sendyy.R
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import testing.BackendRule
import testing.KAREN
import testing.WESTLANDS
import testing.await
import testing.enterLocations
import testing.openHome
import testing.pickPlace
import testing.runFrames
import testing.text
import testing.waitUntil

/** Saved places managed from EnterLocations' ll_suggestions on a first run, then one chosen as the pick-up. */
@RunWith(RobolectricTestRunner::class)
class SavedLocationsTest {
    @get:Rule
    val backend = BackendRule()

    /**
     * Returns the names of the rows that are laid out, read after runFrames so the list has bound
     * its children. Rows that were never laid out are not included.
     */
    private fun RecyclerView.names(): List<String> {
        runFrames(this)
        return (0 until childCount).map { getChildAt(it).text(R.id.tvPrimaryText) }
    }

    @Test
    fun placesAreSavedOnceRemovedAndChosenAsThePickUp() {
        backend.signIn()
        val home = openHome().get()
        val enter = home.enterLocations()
        enter.findViewById<View>(R.id.ll_suggestions).performClick()
        val sheet = home.bottomSheetUtils!!.savedLocationsManagement!!.requireView()
        val field = sheet.findViewById<EditText>(R.id.et_new_location)
        val saved = sheet.findViewById<RecyclerView>(R.id.rvSavedLocations)
        // Picks a place into the new-location field and waits for the expected count, so each save
        // is confirmed before the next one starts.
        fun save(place: com.google.android.libraries.places.compat.Place, count: Int) {
            field.pickPlace(place, sheet.findViewById(R.id.rvLocationSuggestions))
            waitUntil { saved.adapter!!.itemCount == count }
        }
        save(WESTLANDS, 1)
        save(KAREN, 2)
        assertEquals(listOf("Westlands", "Karen"), saved.names())

        // Picking a place that is already saved must show the duplicate toast and leave the list
        // unchanged.
        field.pickPlace(WESTLANDS, sheet.findViewById(R.id.rvLocationSuggestions))
        waitUntil { ShadowToast.getTextOfLatestToast() == "This place is already saved" }
        assertEquals(listOf("Westlands", "Karen"), saved.names())

        saved.getChildAt(0).findViewById<View>(R.id.ivRemove).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "Location removed" }
        // Once the sheet closes, the EnterLocations list must come to hold only the place that is
        // left.
        sheet.findViewById<View>(R.id.ivCloseManagement).performClick()
        val list = enter.findViewById<RecyclerView>(R.id.rvSavedLocationSuggestions)
        waitUntil { list.adapter!!.itemCount == 1 }
        assertEquals(listOf("Karen"), list.names())
        // Tapping the remaining suggestion must copy its name into the pick-up field.
        list.getChildAt(0).findViewById<View>(R.id.ll_location).performClick()
        assertEquals("Karen", enter.findViewById<EditText>(R.id.etPickup).text.toString())
    }

    @Test
    fun twoPlacesRemovedOneRightAfterTheOtherAreBothGone() {
        backend.signIn()
        val home = openHome().get()
        home.enterLocations().findViewById<View>(R.id.ll_suggestions).performClick()
        val sheet = home.bottomSheetUtils!!.savedLocationsManagement!!.requireView()
        val saved = sheet.findViewById<RecyclerView>(R.id.rvSavedLocations)
        listOf(WESTLANDS, KAREN).forEachIndexed { i, place ->
            sheet.findViewById<EditText>(R.id.et_new_location).pickPlace(place, sheet.findViewById(R.id.rvLocationSuggestions))
            waitUntil { saved.adapter!!.itemCount == i + 1 }
        }
        // Laying out the rows makes sure both children exist before getChildAt(1) is used.
        runFrames(saved)

        saved.getChildAt(0).findViewById<View>(R.id.ivRemove).performClick()
        // the second tap once the first reply has come, before the screen has handled it
        for (i in 0 until 2000) if (shadowOf(Looper.getMainLooper()).isIdle) Thread.sleep(5) else break
        // Index 1 is still the second row here, because the screen has not yet handled the first
        // removal.
        saved.getChildAt(1).findViewById<View>(R.id.ivRemove).performClick()
        waitUntil { saved.adapter!!.itemCount == 0 }
        // The saved list is read back from the server, so both deletions are checked beyond what
        // the screen shows.
        val kept = OrderViewModel(ApplicationProvider.getApplicationContext()).fetchSavedFreight(0).await()
        assertEquals(0, kept.json!!["saved_locations"].asJsonArray.size())
    }
}
