/*
 * A fragment that shows a vehicle vendor's sub-options (bike, pick-up, truck or loader count) and
 * highlights one choice at a time. The host calls updateOptions, which sets the title, shows one
 * option group, and restores the chosen row from MainActivity.selectedTab. Each select method
 * writes a tab index back through selectTab (2 any, 1 with box or closed, 0 without box or open),
 * animates the chosen row open and collapses its two siblings. Taps reach the same select methods
 * through onClick. Going back stores the loader picker value in the activity before the bottom
 * sheet handles the back press.
 */
package com.cysavio.view.fragments

import android.graphics.drawable.TransitionDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.ralmedex.co.ke.sendyy.R
import com.cysavio.classes.others.AnalyticsTracker
import com.cysavio.model.VendorOptionItem
import com.cysavio.utilities.Utils
import com.cysavio.view.activities.MainActivity
import com.travijuu.numberpicker.library.NumberPicker
import javax.inject.Inject

/**
 * Implements View.OnClickListener so one onClick method serves every option row and the back
 * button; setClickListeners registers this fragment as the listener.
 */
class VehicleOptions : Fragment(), View.OnClickListener {

    //region:: variables
    lateinit var rootView: View

    /**
     * Filled by Utils.getComponent()?.inject(this) in onCreateView; if the component is null the
     * property stays unset, and handleBack would then throw UninitializedPropertyAccessException
     * when it reads it.
     */
    @Inject
    lateinit var analytics: AnalyticsTracker

    //endregion

    //region:: methods
    private var mainActivity: MainActivity? = null
    /**
     * Sets tab 1 for trucks, then expands the closed row and collapses the any and open rows, so
     * exactly one truck row stays expanded.
     */
    private fun selectTruckClosed() {
        mainActivity?.selectTab(1)
        val selectedLayout = requireView().findViewById<LinearLayout>(R.id.llTruckClosed)
        // The row needs the transition background before expandOption runs, because expandOption
        // casts the current background to TransitionDrawable and starts its animation.
        selectedLayout.setBackgroundResource(R.drawable.vendor_options_transition)
        val selectedIcon = requireView().findViewById<ImageView>(R.id.ivTruckClosedIcon)
        val selectedTitle = requireView().findViewById<TextView>(R.id.tvTruckClosedName)
        val selectedDescription = requireView().findViewById<TextView>(R.id.tvTruckClosedDescription)
        expandOption(selectedLayout, selectedIcon, selectedTitle, selectedDescription)

        // The two sibling rows are collapsed even if they were already collapsed; collapseOption
        // resets their background every time.
        val anyLayout = requireView().findViewById<LinearLayout>(R.id.llTruckAny)
        val anyIcon = requireView().findViewById<ImageView>(R.id.ivTruckAnyIcon)
        val anyTitle = requireView().findViewById<TextView>(R.id.tvTruckAnyName)
        val anyDescription = requireView().findViewById<TextView>(R.id.tvTruckAnyDescription)
        collapseOption(anyLayout, anyIcon, anyTitle, anyDescription)
        val openLayout = requireView().findViewById<LinearLayout>(R.id.llTruckOpen)
        val openIcon = requireView().findViewById<ImageView>(R.id.ivTruckOpenIcon)
        val openTitle = requireView().findViewById<TextView>(R.id.tvTruckOpenName)
        val openDescription = requireView().findViewById<TextView>(R.id.tvTruckOpenDescription)
        collapseOption(openLayout, openIcon, openTitle, openDescription)
    }

    /**
     * Sets tab 0 for trucks, expands the open row and collapses the any and closed rows.
     */
    private fun selectTruckOpen() {
        mainActivity?.selectTab(0)
        val selectedLayout = requireView().findViewById<LinearLayout>(R.id.llTruckOpen)
        selectedLayout.setBackgroundResource(R.drawable.vendor_options_transition)
        val selectedIcon = requireView().findViewById<ImageView>(R.id.ivTruckOpenIcon)
        val selectedTitle = requireView().findViewById<TextView>(R.id.tvTruckOpenName)
        val selectedDescription = requireView().findViewById<TextView>(R.id.tvTruckOpenDescription)
        expandOption(selectedLayout, selectedIcon, selectedTitle, selectedDescription)

        val anyLayout = requireView().findViewById<LinearLayout>(R.id.llTruckAny)
        val anyIcon = requireView().findViewById<ImageView>(R.id.ivTruckAnyIcon)
        val anyTitle = requireView().findViewById<TextView>(R.id.tvTruckAnyName)
        val anyDescription = requireView().findViewById<TextView>(R.id.tvTruckAnyDescription)
        collapseOption(anyLayout, anyIcon, anyTitle, anyDescription)
        val closedLayout = requireView().findViewById<LinearLayout>(R.id.llTruckClosed)
        val closedIcon = requireView().findViewById<ImageView>(R.id.ivTruckClosedIcon)
        val closedTitle = requireView().findViewById<TextView>(R.id.tvTruckClosedName)
        val closedDescription = requireView().findViewById<TextView>(R.id.tvTruckClosedDescription)
        collapseOption(closedLayout, closedIcon, closedTitle, closedDescription)
    }

    /**
     * Caches the host activity, then wires the click listeners; called from onViewCreated because
     * both steps need the fragment's view.
     */
    private fun attachActivity() {
        // The cast to MainActivity? gives null when there is no activity and throws
        // ClassCastException for any other host type; a null result turns every later
        // mainActivity?. call into a no-op.
        mainActivity = (activity as MainActivity?)
        setClickListeners()
    }

    /**
     * Registers all nine option rows and the back button, including rows in groups that
     * showOptionLayouts later hides; a GONE group gets no taps, so only the visible group's rows
     * reach onClick.
     */
    private fun setClickListeners() {
        requireView().findViewById<LinearLayout>(R.id.llBikeAny).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.llBikeWithBox).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.llBikeNoBox).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.llPickUpAny).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.llPickUpClosed).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.llPickUpOpen).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.llTruckAny).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.llTruckClosed).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.llTruckOpen).setOnClickListener(this)
        requireView().findViewById<FloatingActionButton>(R.id.fabBack).setOnClickListener(this)
    }

    /**
     * Shrinks a row's icon, title and description through Utils.collapseView, then gives it the
     * plain background, which drops any earlier TransitionDrawable.
     */
    private fun collapseOption(
        layout: LinearLayout, icon: ImageView, title: TextView, description: TextView
    ) {
        Utils.collapseView(icon)
        Utils.collapseView(title)
        Utils.collapseView(description)
        // Because this replaces the transition drawable, the next selection of this row sets a
        // fresh vendor_options_transition and its animation starts again from the first layer.
        layout.setBackgroundResource(R.drawable.vendor_option_normal)
    }

    /**
     * Grows the row's three child views through Utils.expandView, then fades the row background
     * from the first to the second layer of the TransitionDrawable over 300 ms.
     */
    private fun expandOption(
        layout: LinearLayout, icon: ImageView, title: TextView, description: TextView
    ) {
        Utils.expandView(icon)
        Utils.expandView(title)
        Utils.expandView(description)
        (layout.background as TransitionDrawable).startTransition(300)
    }

    /**
     * Moves the loader count from the NumberPicker into the activity with updateSelectedId, then
     * clears the picker to 0. For example, a picker at 3 sends 3 and then shows 0, and the next
     * showOptionLayouts loads the stored value back.
     */
    private fun applyLoaderCount() {
        val loader_count = requireView().findViewById<NumberPicker>(R.id.npLoaders).value
        mainActivity?.updateSelectedId(loader_count)
        // The reset happens after the value has been read and handed off, so the count is kept by
        // the activity and not by the picker.
        requireView().findViewById<NumberPicker>(R.id.npLoaders).value = 0
    }

    /**
     * Chooses which of the four option groups is visible from the vendor id and loaderOption, and
     * first copies the activity's stored id into the loader picker.
     */
    private fun showOptionLayouts(selectedVendor: VendorOptionItem?, loaderOption: Boolean) {
        // If getCurrentSelectedId returns null, or mainActivity is null, the picker keeps whatever
        // value it already has.
        mainActivity?.getCurrentSelectedId()?.let {
            requireView().findViewById<NumberPicker>(R.id.npLoaders).value = it.toInt()
        }
        // All four groups are hidden first, so at most one branch of the when below makes a group
        // visible again and no group from an earlier vendor stays on screen.
        val bikeOptionsLayout = requireView().findViewById<LinearLayout>(R.id.llBikeOptions)
        bikeOptionsLayout.visibility = View.GONE
        val pickUpOptionsLayout = requireView().findViewById<LinearLayout>(R.id.llPickUpOptions)
        pickUpOptionsLayout.visibility = View.GONE
        val truckOptionsLayout = requireView().findViewById<LinearLayout>(R.id.llTruckOptions)
        truckOptionsLayout.visibility = View.GONE
        val loaderOptionsLayout = requireView().findViewById<LinearLayout>(R.id.llLoaderOption)
        loaderOptionsLayout.visibility = View.GONE
        // Ids 1, 21 and 11 show the bike group whatever loaderOption is.
        when (selectedVendor?.vendorId) {
            1 -> {
                bikeOptionsLayout.visibility = View.VISIBLE
            }
            21 -> {
                bikeOptionsLayout.visibility = View.VISIBLE
            }
            11 -> {
                bikeOptionsLayout.visibility = View.VISIBLE
            }
            // Vendor 2 is the only id with two results. With loaderOption true the loader group
            // shows, otherwise the pick-up group shows.
            2 -> {
                if (loaderOption) {
                    loaderOptionsLayout.visibility = View.VISIBLE
                } else {
                    pickUpOptionsLayout.visibility = View.VISIBLE
                }
            }
            // Vendor 3 always shows the loader group and ignores loaderOption.
            3 -> {
                loaderOptionsLayout.visibility = View.VISIBLE
            }
            else -> {
                // Any other id, null included, depends on Utils.isVendorATruck. When it returns
                // false, all four groups stay hidden.
                if (Utils.isVendorATruck(selectedVendor?.vendorId)) {
                    if (loaderOption) {
                        loaderOptionsLayout.visibility = View.VISIBLE
                    } else {
                        truckOptionsLayout.visibility = View.VISIBLE
                    }
                }
            }
        }
    }

    /**
     * Sets tvOptionsTitle with the same branching as showOptionLayouts, so the title names the
     * group that is showing. When no branch matches, the title keeps its previous text. Any change
     * to one method's vendor cases needs the same change in the other.
     */
    private fun updateTitle(selectedVendor: VendorOptionItem?, loaderOption: Boolean) {
        when (selectedVendor?.vendorId) {
            1 -> requireView().findViewById<TextView>(R.id.tvOptionsTitle).text =
                getString(R.string.text_bike_options)
            21 -> requireView().findViewById<TextView>(R.id.tvOptionsTitle).text =
                getString(R.string.text_bike_options)
            11 -> requireView().findViewById<TextView>(R.id.tvOptionsTitle).text =
                getString(R.string.text_bike_options)
            2 -> {
                if (loaderOption) {
                    requireView().findViewById<TextView>(R.id.tvOptionsTitle).text =
                        getString(R.string.text_loader_title)
                } else {
                    requireView().findViewById<TextView>(R.id.tvOptionsTitle).text =
                        getString(R.string.text_pick_up_options)
                }
            }
            3 -> requireView().findViewById<TextView>(R.id.tvOptionsTitle).text =
                getString(R.string.text_loader_title)
            else -> {
                if (Utils.isVendorATruck(selectedVendor?.vendorId)) {
                    if (loaderOption) {
                        requireView().findViewById<TextView>(R.id.tvOptionsTitle).text =
                            getString(R.string.text_loader_title)
                    } else {
                        requireView().findViewById<TextView>(R.id.tvOptionsTitle).text =
                            getString(R.string.text_truck_options)
                    }
                }
            }
        }
    }

    /**
     * Restores the highlighted row from mainActivity.selectedTab for the vendor's group. It does
     * not read loaderOption, so for vendor 2 with the loader flag set, the hidden pick-up rows are
     * still restyled. A null tab, a tab outside 0 to 2, or a non-truck id with no branch leaves
     * the rows as they are.
     */
    private fun selectOptionForVendor(selectedVendor: VendorOptionItem?) {
        when (selectedVendor?.vendorId) {
            // selected tab: 2 any, 1 with box, 0 without box
            1 -> {
                when (mainActivity?.selectedTab) {
                    2 -> selectBikeAny()
                    1 -> selectBikeWithBox()
                    0 -> selectBikeNoBox()
                }
            }
            21 -> {
                when (mainActivity?.selectedTab) {
                    2 -> selectBikeAny()
                    1 -> selectBikeWithBox()
                    0 -> selectBikeNoBox()
                }
            }
            11 -> {
                when (mainActivity?.selectedTab) {
                    2 -> selectBikeAny()
                    1 -> selectBikeWithBox()
                    0 -> selectBikeNoBox()
                }
            }
            // selected tab: 2 any, 1 closed, 0 open
            2 -> {
                when (mainActivity?.selectedTab) {
                    2 -> selectPickUpAny()
                    1 -> selectPickUpClosed()
                    0 -> selectPickUpOpen()
                }
            }
            else -> {
                // Vendor 3 has no branch of its own here, so its rows change only if
                // Utils.isVendorATruck accepts its id.
                if (Utils.isVendorATruck(selectedVendor?.vendorId)) {
                    when (mainActivity?.selectedTab) {
                        2 -> selectTruckAny()
                        1 -> selectTruckClosed()
                        0 -> selectTruckOpen()
                    }
                }
            }
        }
    }

    /**
     * Tab 2 for bikes: expands the any row and collapses the no-box and with-box rows; selectTab
     * runs first, so the activity holds the new index before the views change.
     */
    private fun selectBikeAny() {
        mainActivity?.selectTab(2)
        val selectedLayout = requireView().findViewById<LinearLayout>(R.id.llBikeAny)
        selectedLayout.setBackgroundResource(R.drawable.vendor_options_transition)
        val selectedIcon = requireView().findViewById<ImageView>(R.id.ivBikeAnyIcon)
        val selectedTitle = requireView().findViewById<TextView>(R.id.tvBikeAnyName)
        val selectedDescription = requireView().findViewById<TextView>(R.id.tvBikeAnyDescription)
        expandOption(selectedLayout, selectedIcon, selectedTitle, selectedDescription)

        val noBoxLayout = requireView().findViewById<LinearLayout>(R.id.llBikeNoBox)
        val noBoxIcon = requireView().findViewById<ImageView>(R.id.ivBikeNoBoxIcon)
        val noBoxTitle = requireView().findViewById<TextView>(R.id.tvBikeNoBoxName)
        val noBoxDescription = requireView().findViewById<TextView>(R.id.tvBikeNoBoxDescription)
        collapseOption(noBoxLayout, noBoxIcon, noBoxTitle, noBoxDescription)

        val withBoxLayout = requireView().findViewById<LinearLayout>(R.id.llBikeWithBox)
        val withBoxIcon = requireView().findViewById<ImageView>(R.id.ivBikeWithBoxIcon)
        val withBoxTitle = requireView().findViewById<TextView>(R.id.tvBikeWithBoxName)
        val withBoxDescription = requireView().findViewById<TextView>(R.id.tvBikeWithBoxDescription)
        collapseOption(withBoxLayout, withBoxIcon, withBoxTitle, withBoxDescription)

    }

    /**
     * Tab 0 for bikes: expands the no-box row; the local named noBoxTitle is the row's
     * LinearLayout, not its title text.
     */
    private fun selectBikeNoBox() {
        mainActivity?.selectTab(0)
        val noBoxTitle = requireView().findViewById<LinearLayout>(R.id.llBikeNoBox)
        noBoxTitle.setBackgroundResource(R.drawable.vendor_options_transition)
        val noBoxIcon = requireView().findViewById<ImageView>(R.id.ivBikeNoBoxIcon)
        val noBoxTitleText = requireView().findViewById<TextView>(R.id.tvBikeNoBoxName)
        val noBoxDescription = requireView().findViewById<TextView>(R.id.tvBikeNoBoxDescription)
        expandOption(noBoxTitle, noBoxIcon, noBoxTitleText, noBoxDescription)

        val anyLayout = requireView().findViewById<LinearLayout>(R.id.llBikeAny)
        val anyIcon = requireView().findViewById<ImageView>(R.id.ivBikeAnyIcon)
        val anyTitle = requireView().findViewById<TextView>(R.id.tvBikeAnyName)
        val anyDescription = requireView().findViewById<TextView>(R.id.tvBikeAnyDescription)
        collapseOption(anyLayout, anyIcon, anyTitle, anyDescription)

        val withBoxLayout = requireView().findViewById<LinearLayout>(R.id.llBikeWithBox)
        val withBoxIcon = requireView().findViewById<ImageView>(R.id.ivBikeWithBoxIcon)
        val withBoxTitle = requireView().findViewById<TextView>(R.id.tvBikeWithBoxName)
        val withBoxDescription = requireView().findViewById<TextView>(R.id.tvBikeWithBoxDescription)
        collapseOption(withBoxLayout, withBoxIcon, withBoxTitle, withBoxDescription)

    }

    /**
     * Tab 1 for bikes: expands the with-box row and collapses the any and no-box rows.
     */
    private fun selectBikeWithBox() {
        mainActivity?.selectTab(1)
        val withBoxLayout = requireView().findViewById<LinearLayout>(R.id.llBikeWithBox)
        withBoxLayout.setBackgroundResource(R.drawable.vendor_options_transition)
        val withBoxIcon = requireView().findViewById<ImageView>(R.id.ivBikeWithBoxIcon)
        val withBoxTitle = requireView().findViewById<TextView>(R.id.tvBikeWithBoxName)
        val withBoxDescription = requireView().findViewById<TextView>(R.id.tvBikeWithBoxDescription)
        expandOption(withBoxLayout, withBoxIcon, withBoxTitle, withBoxDescription)

        val anyLayout = requireView().findViewById<LinearLayout>(R.id.llBikeAny)
        val anyIcon = requireView().findViewById<ImageView>(R.id.ivBikeAnyIcon)
        val anyTitle = requireView().findViewById<TextView>(R.id.tvBikeAnyName)
        val anyDescription = requireView().findViewById<TextView>(R.id.tvBikeAnyDescription)
        collapseOption(anyLayout, anyIcon, anyTitle, anyDescription)

        val noBoxLayout = requireView().findViewById<LinearLayout>(R.id.llBikeNoBox)
        val noBoxIcon = requireView().findViewById<ImageView>(R.id.ivBikeNoBoxIcon)
        val noBoxTitle = requireView().findViewById<TextView>(R.id.tvBikeNoBoxName)
        val noBoxDescription = requireView().findViewById<TextView>(R.id.tvBikeNoBoxDescription)
        collapseOption(noBoxLayout, noBoxIcon, noBoxTitle, noBoxDescription)

    }

    /**
     * Tab 2 for pick-ups: expands the any row and collapses the closed and open rows.
     */
    private fun selectPickUpAny() {
        mainActivity?.selectTab(2)
        val anyLayout = requireView().findViewById<LinearLayout>(R.id.llPickUpAny)
        anyLayout.setBackgroundResource(R.drawable.vendor_options_transition)
        val anyIcon = requireView().findViewById<ImageView>(R.id.ivPickUpAnyIcon)
        val anyTitle = requireView().findViewById<TextView>(R.id.tvPickUpAnyName)
        val anyDescription = requireView().findViewById<TextView>(R.id.tvPickUpAnyDescription)
        expandOption(anyLayout, anyIcon, anyTitle, anyDescription)

        val closedLayout = requireView().findViewById<LinearLayout>(R.id.llPickUpClosed)
        val closedIcon = requireView().findViewById<ImageView>(R.id.ivPickUpClosedIcon)
        val closedTitle = requireView().findViewById<TextView>(R.id.tvPickUpClosedName)
        val closedDescription = requireView().findViewById<TextView>(R.id.tvPickUpClosedDescription)
        collapseOption(closedLayout, closedIcon, closedTitle, closedDescription)

        val openLayout = requireView().findViewById<LinearLayout>(R.id.llPickUpOpen)
        val openIcon = requireView().findViewById<ImageView>(R.id.ivPickUpOpenIcon)
        val openTitle = requireView().findViewById<TextView>(R.id.tvPickUpOpenName)
        val openDescription = requireView().findViewById<TextView>(R.id.tvPickUpOpenDescription)
        collapseOption(openLayout, openIcon, openTitle, openDescription)

    }

    /**
     * Tab 1 for pick-ups: expands the closed row and collapses the any and open rows.
     */
    private fun selectPickUpClosed() {
        mainActivity?.selectTab(1)
        val closedLayout = requireView().findViewById<LinearLayout>(R.id.llPickUpClosed)
        closedLayout.setBackgroundResource(R.drawable.vendor_options_transition)
        val closedIcon = requireView().findViewById<ImageView>(R.id.ivPickUpClosedIcon)
        val closeTitle = requireView().findViewById<TextView>(R.id.tvPickUpClosedName)
        val closedDescription = requireView().findViewById<TextView>(R.id.tvPickUpClosedDescription)
        expandOption(closedLayout, closedIcon, closeTitle, closedDescription)

        val anyLayout = requireView().findViewById<LinearLayout>(R.id.llPickUpAny)
        val anyIcon = requireView().findViewById<ImageView>(R.id.ivPickUpAnyIcon)
        val anyTitle = requireView().findViewById<TextView>(R.id.tvPickUpAnyName)
        val anyDescription = requireView().findViewById<TextView>(R.id.tvPickUpAnyDescription)
        collapseOption(anyLayout, anyIcon, anyTitle, anyDescription)

        val openLayout = requireView().findViewById<LinearLayout>(R.id.llPickUpOpen)
        val openIcon = requireView().findViewById<ImageView>(R.id.ivPickUpOpenIcon)
        val openTitle = requireView().findViewById<TextView>(R.id.tvPickUpOpenName)
        val openDescription = requireView().findViewById<TextView>(R.id.tvPickUpOpenDescription)
        collapseOption(openLayout, openIcon, openTitle, openDescription)
    }

    /**
     * Tab 0 for pick-ups: expands the open row and collapses the any and closed rows.
     */
    private fun selectPickUpOpen() {
        mainActivity?.selectTab(0)
        val openLayout = requireView().findViewById<LinearLayout>(R.id.llPickUpOpen)
        openLayout.setBackgroundResource(R.drawable.vendor_options_transition)
        val openIcon = requireView().findViewById<ImageView>(R.id.ivPickUpOpenIcon)
        val openTitle = requireView().findViewById<TextView>(R.id.tvPickUpOpenName)
        val openDescription = requireView().findViewById<TextView>(R.id.tvPickUpOpenDescription)
        expandOption(openLayout, openIcon, openTitle, openDescription)

        val anyLayout = requireView().findViewById<LinearLayout>(R.id.llPickUpAny)
        val anyIcon = requireView().findViewById<ImageView>(R.id.ivPickUpAnyIcon)
        val anyTitle = requireView().findViewById<TextView>(R.id.tvPickUpAnyName)
        val anyDescription = requireView().findViewById<TextView>(R.id.tvPickUpAnyDescription)
        collapseOption(anyLayout, anyIcon, anyTitle, anyDescription)

        val closedLayout = requireView().findViewById<LinearLayout>(R.id.llPickUpClosed)
        val closedIcon = requireView().findViewById<ImageView>(R.id.ivPickUpClosedIcon)
        val closedTitle = requireView().findViewById<TextView>(R.id.tvPickUpClosedName)
        val closedDescription = requireView().findViewById<TextView>(R.id.tvPickUpClosedDescription)
        collapseOption(closedLayout, closedIcon, closedTitle, closedDescription)
    }


    /**
     * Tab 2 for trucks: expands the any row and collapses the closed and open rows, the same
     * pattern as the bike and pick-up methods.
     */
    private fun selectTruckAny() {
        mainActivity?.selectTab(2)
        val anyLayout = requireView().findViewById<LinearLayout>(R.id.llTruckAny)
        anyLayout.setBackgroundResource(R.drawable.vendor_options_transition)
        val anyIcon = requireView().findViewById<ImageView>(R.id.ivTruckAnyIcon)
        val anyTitle = requireView().findViewById<TextView>(R.id.tvTruckAnyName)
        val anyDescription = requireView().findViewById<TextView>(R.id.tvTruckAnyDescription)
        expandOption(anyLayout, anyIcon, anyTitle, anyDescription)

        val closedLayout = requireView().findViewById<LinearLayout>(R.id.llTruckClosed)
        val closedIcon = requireView().findViewById<ImageView>(R.id.ivTruckClosedIcon)
        val closedTitle = requireView().findViewById<TextView>(R.id.tvTruckClosedName)
        val closedDescription = requireView().findViewById<TextView>(R.id.tvTruckClosedDescription)
        collapseOption(closedLayout, closedIcon, closedTitle, closedDescription)

        val openLayout = requireView().findViewById<LinearLayout>(R.id.llTruckOpen)
        val openIcon = requireView().findViewById<ImageView>(R.id.ivTruckOpenIcon)
        val openTitle = requireView().findViewById<TextView>(R.id.tvTruckOpenName)
        val openDescription = requireView().findViewById<TextView>(R.id.tvTruckOpenDescription)
        collapseOption(openLayout, openIcon, openTitle, openDescription)

    }


    /**
     * The host's entry point for a new vendor or loader mode. The title and visible group are set
     * before selectOptionForVendor restores the row, and all three steps call requireView, so this
     * must not run before the view exists.
     */
    fun updateOptions(selectedVendor: VendorOptionItem?, loaderOption: Boolean) {
        updateTitle(selectedVendor, loaderOption)
        showOptionLayouts(selectedVendor, loaderOption)
        selectOptionForVendor(selectedVendor)
    }

    /**
     * Public so the host can trigger the same back step as the fab. The loader count is stored
     * first, so the activity already has it when the bottom sheet handles the back press.
     */
    fun handleBack() {
        applyLoaderCount()
        // Reads the injected analytics field, so this only works after injection in onCreateView
        // has succeeded.
        analytics.trackEvent("Go Back")
        mainActivity?.bottomSheetUtils?.processBackPress()
    }

    /**
     * Compares the tapped view by identity with each registered row looked up by id. The first
     * match runs its select method, and a view that matches none, or a null view, is ignored.
     */
    override fun onClick(view: View?) {
        when (view) {
            requireView().findViewById<LinearLayout>(R.id.llBikeAny) -> selectBikeAny()
            requireView().findViewById<LinearLayout>(R.id.llBikeWithBox) -> selectBikeWithBox()
            requireView().findViewById<LinearLayout>(R.id.llBikeNoBox) -> selectBikeNoBox()
            requireView().findViewById<LinearLayout>(R.id.llPickUpAny) -> selectPickUpAny()
            requireView().findViewById<LinearLayout>(R.id.llPickUpClosed) -> selectPickUpClosed()
            requireView().findViewById<LinearLayout>(R.id.llPickUpOpen) -> selectPickUpOpen()
            requireView().findViewById<LinearLayout>(R.id.llTruckAny) -> selectTruckAny()
            requireView().findViewById<LinearLayout>(R.id.llTruckClosed) -> selectTruckClosed()
            requireView().findViewById<LinearLayout>(R.id.llTruckOpen) -> selectTruckOpen()
            requireView().findViewById<LinearLayout>(R.id.llTruckOpen) -> selectTruckOpen()
            requireView().findViewById<FloatingActionButton>(R.id.fabBack) -> handleBack()
        }
    }


    //endregion

    //region:: overrides
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated with attachToRoot false, because the fragment manager adds the returned view to
        // the container itself.
        rootView = inflater.inflate(R.layout.fragment_vehicle_options, container, false)
        // Injection runs here so analytics is set before any click can reach handleBack.
        Utils.getComponent()?.inject(this)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs here, after onCreateView has returned the view, because attachActivity and
        // setClickListeners call requireView, which throws while the fragment has no view.
        attachActivity()
    }

    /**
     * Only calls the superclass; the fragment has no view state of its own to release here.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
    //endregion

}
