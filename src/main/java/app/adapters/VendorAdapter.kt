/*
 * Shows each vendor option as a row with its side icon and its name, and sets no click handling on
 * the rows.
 */
package app.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ralmedex.co.ke.sendyy.R
import com.cysavio.model.VendorOptionItem
import com.cysavio.utilities.Utils

class VendorAdapter(private val vendors: ArrayList<VendorOptionItem>) :
  RecyclerView.Adapter<VendorAdapter.VendorViewHolder>() {
  inner class VendorViewHolder(rootView: View) : RecyclerView.ViewHolder(rootView)

  override fun onBindViewHolder(holder: VendorViewHolder, position: Int) {
    /**
     * The icon resource comes from Utils.getVendorSideIcon, which gets the whole vendor item.
     */
    holder.itemView.findViewById<ImageView>(R.id.ivVendor)
      .setImageResource(Utils.getVendorSideIcon(vendors[position]))
    /**
     * Counts above 1 are appended in brackets with no space, so 3 vehicles shows as name(3). A
     * count of 1 or less shows the bare name.
     */
    if (vendors[position].numberOfVehicles > 1) {
      holder.itemView.findViewById<TextView>(R.id.tvSelectedVendorName).text = vendors[position]
        .vendorName + "(" + vendors[position].numberOfVehicles + ")"
    } else {
      holder.itemView.findViewById<TextView>(R.id.tvSelectedVendorName).text =
        vendors[position].vendorName
    }
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VendorViewHolder {
    val layoutInflater = LayoutInflater.from(parent.context)
    val rootView = layoutInflater.inflate(R.layout.row_selected_dedicated_vendor, parent, false)
    return VendorViewHolder(rootView)
  }

  override fun getItemCount(): Int {
    return vendors.size
  }
}
