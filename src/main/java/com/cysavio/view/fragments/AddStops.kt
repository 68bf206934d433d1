/*
 * Shows MainActivity's chosen locations in up to ten tagged rows and lets the user add, remove or
 * confirm stops. refreshLocations reads the activity's selectedLocations and redraws the rows. It
 * runs from onViewCreated after setupListeners has cached the activity, and again after each
 * removal. The isEditing flag it stores decides where Done and Back lead. In edit mode both
 * collapse the sheet, clear the map and reopen the edit-locations view. Otherwise Done opens the
 * order sheet and Back returns to location entry.
 */
package com.cysavio.view.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import com.ralmedex.co.ke.sendyy.R
import com.cysavio.classes.others.AnalyticsTracker
import com.cysavio.model.LocationItem
import com.cysavio.utilities.Utils
import com.cysavio.view.activities.MainActivity

class AddStops : Fragment(), View.OnClickListener {

    private var mainActivity: MainActivity? = null
    lateinit var analytics: AnalyticsTracker

    private fun setupListeners() {
        mainActivity = (activity as MainActivity?)!!
        requireView().findViewById<LinearLayout>(R.id.llBack).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.llAddStop).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.bDone).setOnClickListener(this)
    }

    private var locations = ArrayList<LocationItem>()
    /**
     * Holds the last mode passed to refreshLocations. It starts false, so the first render from
     * onViewCreated is in non-edit mode.
     */
    private var isEditing = false

    // The layout holds ten stop rows tagged ll0..ll9, et0..et9 and iv0..iv9
    fun refreshLocations(isEditing: Boolean) {
        this.isEditing = isEditing
        locations = mainActivity?.selectedLocations!!
        // With ten locations every row is in use, so the add-stop row is hidden. Nine or fewer
        // leave a free row.
        if (locations.size > 9)
            Utils.hideView(requireView().findViewById<LinearLayout>(R.id.llAddStop))
        else
            Utils.showView(requireView().findViewById<LinearLayout>(R.id.llAddStop))

        for (index in locations.indices) {
            val googleLoc = locations[index].place
            val manualLoc = locations[index].manualLocationItem
            val savedLoc = locations[index].savedLocationItem

            val llPickup = rootView.findViewWithTag<LinearLayout>("ll" + index)
            val etPickup = rootView.findViewWithTag<EditText>("et" + index)

            Utils.showView(llPickup)
            // When more than one source is set, the later setText wins: a saved place name
            // overrides a street address, which overrides a Google place name.
            if (googleLoc != null)
                etPickup.setText(googleLoc.name)
            if (manualLoc != null)
                etPickup.setText(manualLoc.streetAddress)
            if (savedLoc != null)
                etPickup.setText(savedLoc.placeName)
            // Row 0 gets no remove handler, so the first location cannot be removed here. Each
            // handler captures its own index and, after the removal, re-renders in the same mode.
            if (index > 0)
                rootView.findViewWithTag<ImageView>("iv" + index)
                        .setOnClickListener {
                            analytics.trackEvent("Remove Destination")
                            mainActivity?.removeSelectedLocation(index)
                            refreshLocations(isEditing)
                        }
        }

        // Hides the leftover rows. With three locations, rows 3 to 9 are hidden, and after a
        // removal shrinks the list this also hides the old last row.
        for (index in locations.size..9) {
            val etPickup = rootView.findViewWithTag<LinearLayout>("ll" + index)
            if (etPickup.visibility == View.VISIBLE)
                Utils.hideView(etPickup)
        }
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.llAddStop -> mainActivity?.bottomSheetUtils?.showEnterSingleLocationBottomSheet(isEditing)
            R.id.bDone -> {
                if (isEditing) {
                    mainActivity?.bottomSheetUtils?.collapseBottomSheet(mainActivity?.bottomSheetUtils?.getBottomSheet(R.id.bsAddStops))
                    mainActivity?.clearMap()
                    mainActivity?.bottomSheetUtils?.showEditLocations(true)
                } else if (mainActivity?.selectedLocations?.size!! > 1) {
                    mainActivity?.bottomSheetUtils?.showOrderBottomSheet(0)
                }
            }
            R.id.llBack -> {
                analytics.trackEvent("Go Back")
                if (isEditing) {
                    mainActivity?.bottomSheetUtils?.collapseBottomSheet(mainActivity?.bottomSheetUtils?.getBottomSheet(R.id.bsAddStops))
                    mainActivity?.clearMap()
                    mainActivity?.bottomSheetUtils?.showEditLocations(false)
                } else mainActivity?.bottomSheetUtils?.showEnterLocationsBottomSheet()
            }
        }
    }

    lateinit var rootView: View
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        rootView = inflater.inflate(R.layout.fragment_add_stops, container, false)
        Utils.component?.inject(this)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupListeners()
        refreshLocations(isEditing)
    }
}
