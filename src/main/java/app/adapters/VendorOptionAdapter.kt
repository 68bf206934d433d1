/*
 * Binds vendor options into RecyclerView rows, one row per VendorOptionItem in list order. Each
 * bind fills the icon, name, pickup time, price and an extra note line, then installs an available
 * or unavailable transition background, and finally applies the selected or unselected look. A
 * row's look depends on the item and also on global order flags read from StorageUtils, so the
 * same item can render differently for no-destination or dedicated multi-destination orders.
 */
package app.adapters

import android.app.Activity
import android.content.Context
import android.graphics.drawable.TransitionDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.RecyclerView
import com.ralmedex.co.ke.sendyy.R
import com.cysavio.model.VendorOptionItem
import com.cysavio.utilities.DateTimeUtils
import com.cysavio.utilities.OrderTimeValidation
import com.cysavio.utilities.StorageUtils
import com.cysavio.utilities.Utils

class VendorOptionAdapter(private val activity: Activity, private val orders: List<VendorOptionItem>) : RecyclerView.Adapter<VendorOptionAdapter.VendorOptionHolder>() {
    /**
     * Taken from the parent in onCreateViewHolder and used while binding for resources, the user
     * check and unavailable-vendor processing; reading it before any holder exists throws, as it
     * is lateinit.
     */
    private lateinit var context: Context

    override fun onBindViewHolder(holder: VendorOptionHolder, position: Int) {
        val item = orders[position]

        holder.itemView.findViewById<ImageView>(R.id.ivVendorIcon).setImageResource(Utils.getVendorSideIcon(item))

        holder.itemView.findViewById<TextView>(R.id.tvVendorName).text = item.vendorName

        // eta is force-unwrapped, so an item without an eta makes the bind throw; the formatted
        // time is inserted into the pickup-prefix string resource.
        holder.itemView.findViewById<TextView>(R.id.tvEta).text =
                String.format(activity.getString(R.string.text_pickup_prefix), DateTimeUtils.formatOrderTime(item.eta!!))

        // Only no-destination and dedicated multi-destination orders show the price type label and
        // recolour the pickup line.
        if (StorageUtils.isNoDestinationOrder() || StorageUtils.isDedicatedMultiDestination()) {
            Utils.showView(holder.itemView.findViewById<TextView>(R.id.tvPriceType))

            var priceTypeText = ""

            // Each underscore-separated part gets a leading space, so a priceType of "per_km"
            // builds " per km" and the label reads "( per km )"; a null priceType throws on the
            // force-unwrap.
            for (priceType in item.priceType?.split("_")!!) {
                priceTypeText += " $priceType"
            }

            holder.itemView.findViewById<TextView>(R.id.tvPriceType).text = "($priceTypeText )"

            holder.itemView.findViewById<TextView>(R.id.tvEta)
                    .setTextColor(context.resources.getColor(R.color.colorPrimary))
        }

        // Rows are recycled, so the note line is reset to the layout's own text held by the holder
        // instead of keeping text a previous row wrote into it.
        if (item.vendorName == activity.getString(R.string.text_standard)) {
            holder.itemView.findViewById<TextView>(R.id.tvVendorEta).visibility = View.VISIBLE
            holder.itemView.findViewById<TextView>(R.id.tvVendorEta).text = holder.defaultVendorEtaText
        } else {
            holder.itemView.findViewById<TextView>(R.id.tvVendorEta).visibility = View.GONE
        }

        // Both branches install a fresh background, and applySelectionState later casts it to
        // TransitionDrawable, so this step must stay before that call.
        if (OrderTimeValidation.checkIfVendorIsAvailable(item)) {
            DrawableCompat.setTintList(holder.itemView.findViewById<ImageView>(R.id.ivVendorIcon).drawable,
                    null)

            holder.itemView.findViewById<LinearLayout>(R.id.llVendorOption).setBackgroundResource(R.drawable.vendor_options_transition)
        } else {
            holder.itemView.findViewById<LinearLayout>(R.id.llVendorOption).setBackgroundResource(R.drawable.vendor_options_unavailable_transition)

            OrderTimeValidation.processStandardOrder(item, holder, context)
        }

        // For vendor ids 20, 25 and 26 without a fixed cost, a to-be-confirmed text replaces the
        // amount.
        if ((item.vendorId == 20 || item.vendorId == 25 || item.vendorId == 26) && !item.fixedCost) {
            holder.itemView.findViewById<TextView>(R.id.tvPrice).text =
                    activity.getString(R.string.text_price_to_be_confirmed)
        } else {
            // Only the order of parts differs: the cost comes before the currency when
            // Utils.isUserIvorian is true, and the currency comes first otherwise.
            if (Utils.isUserIvorian(context)) {
                holder.itemView.findViewById<TextView>(R.id.tvPrice).text =
                        String.format("%s %s", Utils.formatNumber(item.cost),
                                item.currency)
            } else {
                holder.itemView.findViewById<TextView>(R.id.tvPrice).text =
                        String.format("%s %s", item.currency,
                                Utils.formatNumber(item.cost))
            }
        }

        // Runs after the standard-vendor branch, so for vendor id 25 it overrides the visibility
        // and text that branch set on the note line.
        if (item.vendorId == 25) {
            holder.itemView.findViewById<TextView>(R.id.tvVendorEta).visibility = View.VISIBLE
            holder.itemView.findViewById<TextView>(R.id.tvVendorEta).text =
                    activity.getString(R.string.text_price_above_28_tonne)
        }

        if (StorageUtils.isNoDestinationOrder()) {
            holder.itemView.findViewById<ImageView>(R.id.ivInformation)
                    .setColorFilter(activity.resources.getColor(R.color.colorAccent))
        }

        // Kept last so it sees the background, colours and visibility set above and can animate or
        // override them.
        applySelectionState(item, holder)
    }

    /**
     * Built once per inflated row, before any bind changes the note line, so defaultVendorEtaText
     * keeps the layout's original text for reuse.
     */
    inner class VendorOptionHolder(rootView: View) : RecyclerView.ViewHolder(rootView) {
        val defaultVendorEtaText: CharSequence = rootView.findViewById<TextView>(R.id.tvVendorEta).text
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VendorOptionHolder {
        context = parent.context
        return VendorOptionHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.row_vendor_option, parent, false)
        )
    }

    override fun getItemCount() = orders.size

    /**
     * Selected rows expand their views, take primary text colours only when the vendor is
     * available, and play the background transition; unselected rows collapse, take secondary
     * colours and get a plain background chosen by the no-destination flag.
     */
    private fun applySelectionState(item: VendorOptionItem, holder: VendorOptionHolder) {
        val vendorOptionLayout = holder.itemView.findViewById<LinearLayout>(R.id.llVendorOption)
        val backgroundTransition = vendorOptionLayout.background as TransitionDrawable

        if (item.isSelected()) {
            Utils.expandView(holder.itemView.findViewById<ImageView>(R.id.ivVendorIcon))
            Utils.expandView(holder.itemView.findViewById<TextView>(R.id.tvVendorName))
            Utils.expandView(holder.itemView.findViewById<TextView>(R.id.tvVendorEta))
            Utils.expandView(holder.itemView.findViewById<TextView>(R.id.tvPrice))
            Utils.expandView(holder.itemView.findViewById<TextView>(R.id.tvEta))
            Utils.expandView(holder.itemView.findViewById<ImageView>(R.id.ivInformation))

            if (OrderTimeValidation.checkIfVendorIsAvailable(item)) {
                holder.itemView.findViewById<TextView>(R.id.tvVendorName)
                        .setTextColor(ContextCompat.getColor(activity, R.color.colorPrimaryText))
                holder.itemView.findViewById<TextView>(R.id.tvPrice)
                        .setTextColor(ContextCompat.getColor(activity, R.color.colorPrimaryText))
            }

            // Plays the transition over 200 milliseconds from its first layer to its second.
            backgroundTransition.startTransition(200)
        } else {
            Utils.collapseView(holder.itemView.findViewById<ImageView>(R.id.ivVendorIcon))
            Utils.collapseView(holder.itemView.findViewById<TextView>(R.id.tvVendorName))
            Utils.collapseView(holder.itemView.findViewById<TextView>(R.id.tvVendorEta))
            Utils.collapseView(holder.itemView.findViewById<TextView>(R.id.tvPrice))
            Utils.collapseView(holder.itemView.findViewById<TextView>(R.id.tvEta))
            Utils.collapseViewCompletely(holder.itemView.findViewById<ImageView>(R.id.ivInformation))

            holder.itemView.findViewById<TextView>(R.id.tvVendorName)
                    .setTextColor(ContextCompat.getColor(activity, R.color.colorSecondaryText))
            holder.itemView.findViewById<TextView>(R.id.tvPrice)
                    .setTextColor(ContextCompat.getColor(activity, R.color.colorSecondaryText))

            if (StorageUtils.isNoDestinationOrder()) {
                holder.itemView.findViewById<LinearLayout>(R.id.llVendorOption)
                        .setBackgroundResource(R.drawable.vendor_option_normal_open_destination)
            } else {
                holder.itemView.findViewById<LinearLayout>(R.id.llVendorOption)
                        .setBackgroundResource(R.drawable.vendor_option_normal)
            }
        }
    }
}
