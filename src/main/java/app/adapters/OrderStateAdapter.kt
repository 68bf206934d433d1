/*
 * Draws a step list of freight order states. On each bind, the row's status is recomputed from
 * where item.currentState sits in the freight_order_states array. Rows before the next index
 * become completed, the row at that index becomes current, and later rows keep their stored
 * status. Each holder saves the layout's default icon and label visibility so a recycled row can
 * be put back to them.
 */
package app.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.ralmedex.co.ke.sendyy.R
import com.cysavio.model.OrderStateItem
import kotlinx.android.synthetic.main.row_order_state.view.*

class OrderStateAdapter(
    private val context: Context,
    private val orderStates: ArrayList<OrderStateItem>
) : RecyclerView.Adapter<OrderStateAdapter.OrderStateViewHolder>() {

    // Read once when the holder is created, before any bind changes the icon or label.
    inner class OrderStateViewHolder(rootView: View) : RecyclerView.ViewHolder(rootView) {
        val defaultIcon = rootView.ivOrderState.drawable
        val defaultLabelVisibility = rootView.tvOrderState.visibility
    }

    // Example: with currentState at index 3, rows 0 to 3 get status 2, row 4 gets 1 and later rows
    // keep their value. A currentState not in the array gives index -1, so row 0 becomes current.
    private fun updateOrderStatus(position: Int, item: OrderStateItem) {
        val stringArray = context.resources.getStringArray(R.array.freight_order_states)
        val currentStateIndex = stringArray.indexOf(item.currentState)
        val nextStateIndex = currentStateIndex + 1

        if (nextStateIndex <= stringArray.size) {
            if (position < nextStateIndex)
                item.status = 2
            else if (position == nextStateIndex)
                item.status = 1
        }
    }

    override fun onBindViewHolder(holder: OrderStateViewHolder, position: Int) {
        val item = orderStates[position]
        updateOrderStatus(position, item)

        // completed
        if (item.status == 2) {
            holder.itemView.ivOrderState.setImageResource(R.drawable.ic_check_circle_green_24dp)
            // Removes any grey tint a recycled row kept from showing an upcoming state.
            holder.itemView.ivOrderState.clearColorFilter()
            holder.itemView.tvOrderState.visibility = holder.defaultLabelVisibility

            // upcoming
        } else if (item.status == 0) {
            holder.itemView.ivOrderState.setImageDrawable(holder.defaultIcon)
            holder.itemView.ivOrderState.setColorFilter(ContextCompat.getColor(context, R.color.colorStatusGrey))
            holder.itemView.tvOrderState.visibility = holder.defaultLabelVisibility

            // current
        } else {
            // Any status other than 2 or 0 lands here; the label is forced visible and shows the
            // item's name.
            holder.itemView.ivOrderState.setImageDrawable(holder.defaultIcon)
            holder.itemView.ivOrderState.clearColorFilter()
            holder.itemView.tvOrderState.visibility = View.VISIBLE
            holder.itemView.tvOrderState.text = item.name
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OrderStateViewHolder {
        val view: View = LayoutInflater.from(parent.context).inflate(R.layout.row_order_state, parent, false)

        return OrderStateViewHolder(view)
    }

    override fun getItemCount(): Int {
        return orderStates.size
    }
}
