/*
 * Shows a placed freight parent order with its pickup, drop-off, goods count and time, and opens
 * the child-order list for that order when tapped. onViewCreated must run before bindOrder or any
 * click, because setupViews sets mainActivity and the click listener. bindOrder writes into the
 * views and stores the order number that the click handler later passes on.
 */
package com.cysavio.view.fragments

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.ralmedex.co.ke.sendyy.R
import com.cysavio.utilities.DateTimeUtils
import com.cysavio.view.activities.MainActivity
import app.network.callbacks.OrderViewModel
import java.util.Date

class FreightParentOrder : Fragment(R.layout.fragment_freight_parent_order), View.OnClickListener {
    private var parentOrderNumber: String? = null
    private var pickUp: String? = null
    private var destination: String? = null
    private var goodsQuantity = 0
    private var mainActivity: MainActivity? = null
    private var orderViewModel: OrderViewModel? = null

    /**
     * Collapses this parent sheet first, then asks the bottom-sheet helper to load child orders
     * for the given number in another sheet.
     */
    private fun loadChildOrders(orderNumber: String) {
        // Close this bottom sheet
        mainActivity?.bottomSheetUtils?.collapseBottomSheet(mainActivity?.bottomSheetUtils?.getBottomSheet(R.id.bsFreightParent))

        // Show child order list in a different bottom sheet
        mainActivity?.bottomSheetUtils?.loadFreightChildOrdersBottomSheetWithOrderNumber(orderNumber)
    }

    private fun setupViews() {
        mainActivity = activity as MainActivity?
        orderViewModel = ViewModelProviders.of(this).get(OrderViewModel::class.java)
        requireView().findViewById<LinearLayout>(R.id.llParentOrder).setOnClickListener(this)
    }

    /**
     * Needs the view to exist, since it writes directly into it. The goods count is formatted
     * through the text_goods_quantity string resource.
     */
    fun bindOrder(parentOrderNumber: String, orderTime: Date, pickUp: String, destination: String, goodsQuantity: Int) {
        this.parentOrderNumber = parentOrderNumber
        this.pickUp = pickUp
        this.destination = destination
        this.goodsQuantity = goodsQuantity
        val goodsQuantityText = String.format(getString(R.string.text_goods_quantity), this.goodsQuantity)
        requireView().findViewById<TextView>(R.id.tvPickUp).text = this.pickUp
        requireView().findViewById<TextView>(R.id.tvDropOff).text = this.destination
        requireView().findViewById<TextView>(R.id.tvGoodsQuantity).text = goodsQuantityText
        // The date is first turned into an API-format string and then into a user-readable one;
        // the !! makes a null conversion result throw.
        val scheduleDateUtc = DateTimeUtils.convertDateToApiStringFormat(orderTime, true)
        requireView().findViewById<TextView>(R.id.tvOrderTime).text = DateTimeUtils.convertStringWithOffsetToUserReadableString(scheduleDateUtc!!)
    }

    override fun onClick(view: View?) {
        when (view!!.id) {
            // The id is looked up from the inflated view, so it equals R.id.llParentOrder.
            requireView().findViewById<LinearLayout>(R.id.llParentOrder).id -> {
                // The loading card is shown before the order number is checked, so with no bound
                // order it appears while nothing is loaded.
                mainActivity?.showLoadingCard(R.string.text_getting_order_history, true)
                parentOrderNumber?.let {
                    loadChildOrders(it)
                }
            }
        }
    }

    /**
     * Same home-arrow handling as the summary screen: back press goes to the bottom-sheet helper,
     * then the superclass result is returned.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            mainActivity?.bottomSheetUtils?.processBackPress()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
    }
}
