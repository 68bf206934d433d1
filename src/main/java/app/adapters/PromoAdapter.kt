/*
 * Shows coupon messages as rows with a radio button, and at most one row is checked at a time. The
 * adapter keeps the chosen index in selectedPosition. A click sets that index, redraws every row
 * and stores the coupon's amount, name and maximum discount in shared preferences. On each bind,
 * only the row whose position matches the index is checked.
 */
package app.adapters

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.recyclerview.widget.RecyclerView
import com.ralmedex.co.ke.sendyy.R
import com.cysavio.model.Message
import com.cysavio.utilities.Utils
import com.cysavio.view.activities.MainActivity

class PromoAdapter(
  private val promos: List<Message>,
  private val activity: Activity
) :
  RecyclerView.Adapter<PromoAdapter.PromoViewHolder>() {
  /**
   * The value -1 means no coupon has been chosen, so no position matches and every radio button
   * starts unchecked.
   */
  private var selectedPosition = -1

  inner class PromoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private var mainActivity: MainActivity = MainActivity()

    val radioButton: AppCompatRadioButton = itemView.findViewById(R.id.rBtnPromoItem)

    /**
     * Takes the whole list and picks its own item by adapterPosition, so it only works once the
     * holder is bound to a position.
     */
    fun bind(promo: List<Message>) {
      val message = promo[adapterPosition]
      // Type 1 shows couponBalance as a fixed KES amount. Any other type treats it as a fraction
      // scaled by 100, so 0.1 shows as about 10.
      if (message.couponCodeType == 1) {
        itemView.findViewById<TextView>(R.id.tvPromoDiscount).text = "${activity.getString(R.string.currency_kes)} ${message.couponBalance}"
      } else {
        // Percentage coupon: show the rate and the maximum discount
        itemView.findViewById<TextView>(R.id.tvPromoDiscount).text =
          "${message.couponBalance * 100} ${activity.getString(R.string.percent_off)} ${activity.getString(R.string.currency_kes)} ${message.maxDiscountAmount}"
      }
      itemView.findViewById<TextView>(R.id.tvPromoName).text = message.couponName
      itemView.findViewById<TextView>(R.id.tvPromoExpiry).text = activity.getString(R.string.expiry) + " " + message.couponEndDate.split(" ")[0]
      itemView.findViewById<AppCompatRadioButton>(R.id.rBtnPromoItem).setOnClickListener(object : View.OnClickListener {
        override fun onClick(view: View) {
          selectedPosition = adapterPosition
          // Rebinds every row, so the button that was checked before is cleared by the check in
          // onBindViewHolder.
          notifyDataSetChanged()
          Utils.sharedPreferenceWrite(activity, "promoAmount", message.couponBalance)
          Utils.sharedPreferenceWrite(activity, "promoName", message.couponName)
          Utils.sharedPreferenceWrite(activity, "promoMaxDiscount", message.maxDiscountAmount)
        }
      })
    }
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PromoViewHolder {
    return PromoViewHolder(
      LayoutInflater.from(parent.context)
        .inflate(R.layout.checkout_promo_item, parent, false)
    )
  }

  override fun onBindViewHolder(holder: PromoViewHolder, position: Int) {
    holder.bind(promos)
    // Set on every bind because a recycled holder would otherwise keep the checked state of the
    // row it showed before.
    holder.radioButton.isChecked = selectedPosition == position
  }

  override fun getItemCount(): Int {
    return promos.size
  }
}
