/*
 * Binds a fixed list of order history entries to rows that show status, vendor icon, pickup and
 * destination, time and cost. onCreateViewHolder keeps the parent's context for onBindViewHolder.
 * onBindViewHolder fills the text fields and then calls updateDriverIcon, which chooses between
 * the vendor icon and the driver's photo with the vendor logo.
 */
package app.adapters

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.RecyclerView

import com.ralmedex.co.ke.sendyy.R
import com.cysavio.model.OrderHistoryItem
import com.cysavio.utilities.DateTimeUtils
import com.cysavio.utilities.Utils

import kotlinx.android.synthetic.main.row_order_history.view.*

class OrderHistoryAdapter(
    private val activity: Activity,
    private val orders: List<OrderHistoryItem>
) : RecyclerView.Adapter<OrderHistoryAdapter.OrderHistoryViewHolder>() {

    // Set in onCreateViewHolder and read when binding. RecyclerView creates a holder before
    // binding it, so this is set by first use.
    private lateinit var context: Context

    inner class OrderHistoryViewHolder(rootView: View)
        : RecyclerView.ViewHolder(rootView)

    override fun onCreateViewHolder(parent: ViewGroup, i: Int): OrderHistoryViewHolder {
        this.context = parent.context
        val inflater = LayoutInflater.from(parent.context)
        val rootView = inflater.inflate(R.layout.row_order_history, parent, false)
        return OrderHistoryViewHolder(rootView)
    }

    override fun onBindViewHolder(
        holder: OrderHistoryViewHolder,
        i: Int
    ) {
        val order = orders[i]

        // A freight status is shown as given. Otherwise the status text is derived from the
        // delivery and confirm codes, which must then both be non-null.
        val status = if (order.freightStatus != null) {
            order.freightStatus
        } else {
            Utils.getOrderStatus(order.deliveryStatus!!, order.confirmStatus!!, context)
        }

        holder.itemView.tvOrderStatus.text = status

        with(holder.itemView.ivVendorIcon) {
            setImageResource(Utils.getVendorOrderHistoryIcon(order.vendorType))
            // Clears any tint so the icon shows its own colors.
            DrawableCompat.setTintList(drawable, null)
        }

        with(holder.itemView.tvPickupName) {
            text = order.pickupName
        }

        with(holder.itemView.tvDestinationName) {
            text = order.destinationName
        }

        // Cleared first because holders are reused; without this, a row with no time would show
        // the previous order's time.
        holder.itemView.tvTime.text = ""
        order.time?.run {
            val shortTime = DateTimeUtils.utcTimeToUserReadableTime(this)
            holder.itemView.tvTime.text = shortTime
        }

        val number = order.cost

        // The currency is placed in front of the formatted cost, separated by a space.
        holder.itemView.tvCost.text =
            String.format("${order.currency} %s", Utils.formatNumber(number))

        // Update the driver icon
        this.updateDriverIcon(order, holder)

    }

    override fun getItemCount(): Int = orders.size

    /**
     * Show either the vendor icon or the driver's picture for the order
     *
     * @param order            - The orders details
     * @param orderHistoryItem - The view holder being changed
     */
    private fun updateDriverIcon(
        order: OrderHistoryItem,
        orderHistoryItem: OrderHistoryViewHolder
    ) {
        // Only these status codes can show a driver photo. Every other order falls to the else
        // branch and shows the vendor icon.
        if (order.confirmStatus == 1
            || order.deliveryStatus == 1
            || order.deliveryStatus == 2
            || order.deliveryStatus == 3
        ) {
            // Get the driver details
            val driverDetails = order.driver

            // Reset to the vendor icon first so a recycled row never keeps a driver photo from an
            // earlier order.
            orderHistoryItem.itemView.ivVendorIcon.visibility = View.VISIBLE
            orderHistoryItem.itemView.flDriverIcon.visibility = View.GONE

            // Check if the driver details are not null
            driverDetails?.run {
                // driverId must be non-null here. An id of 1 or lower shows the vendor icon
                // instead of a driver picture. When order.driver is null, the vendor icon set
                // above stays shown.
                if (this.driverId!! <= 1) {
                    orderHistoryItem.itemView.ivVendorIcon.visibility = View.VISIBLE
                    orderHistoryItem.itemView.flDriverIcon.visibility = View.GONE
                } else {
                    // The photo frame replaces the vendor icon, and the vendor logo is set
                    // alongside the photo so the vendor type still shows.
                    orderHistoryItem.itemView.ivVendorIcon.visibility = View.GONE
                    orderHistoryItem.itemView.flDriverIcon.visibility =
                        View.VISIBLE
                    Utils.setImage(
                            activity,
                            orderHistoryItem.itemView.ivDriverPicture,
                            driverDetails.picture
                        )

                    orderHistoryItem.itemView.ivVendorLogo.setImageResource(
                            Utils.getVendorOrderHistoryIcon(order.vendorType)
                        )
                }
            }
        } else {
            orderHistoryItem.itemView.ivVendorIcon.visibility = View.VISIBLE
            orderHistoryItem.itemView.flDriverIcon.visibility = View.GONE
        }
    }

}
