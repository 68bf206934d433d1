/*
 * Binds a list of promo codes to rows showing the code name, expiry date and discount text. Each
 * holder looks up its three text views once when it is created. onBindViewHolder then builds
 * localized strings from the context's resources.
 */
package app.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ralmedex.co.ke.sendyy.R
import com.cysavio.model.Message

class PromoCodeAdapter(private val promoList: List<Message>, private val context: Context):
    RecyclerView.Adapter<PromoCodeAdapter.PromoCodeViewHolder>() {

    class PromoCodeViewHolder(itemView: View, private var promo: List<Message>) :
        RecyclerView.ViewHolder(itemView) {

        /**
         * Found once per holder, so binding only sets text.
         */
        val promoCodeName = itemView.findViewById<TextView>(R.id.tvCodeName)
        val promoCodeDiscount = itemView.findViewById<TextView>(R.id.tvCodeDiscount)
        val promoCodeExpiry = itemView.findViewById<TextView>(R.id.tvCodeExpiry)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PromoCodeViewHolder {
         val view= LayoutInflater.from(parent.context).inflate(R.layout.promo_code_item, parent, false)
        return PromoCodeViewHolder(view, promoList)
    }

    override fun onBindViewHolder(holder: PromoCodeViewHolder, position: Int) {
        val promo= promoList[position]
        val  couponName = promo.couponName
        val  couponBalance = promo.couponBalance
        val  couponEndDate = promo.couponEndDate
        val maxDiscountAmount= promo.maxDiscountAmount
        val couponCodeType= promo.couponCodeType
        // Expects a space between the date and the time in the end date; without one, the whole
        // string is shown.
        val expiryDate= "${context.getString(R.string.expiry)} ${couponEndDate.split(" ")[0]}" // take the date ignoring the time
        val amount= "${context.getString(R.string.currency_kes)} $couponBalance"

        holder.promoCodeName.text= couponName
        holder.promoCodeExpiry.text= expiryDate

        if (couponCodeType == 1) {
            holder.promoCodeDiscount.text= amount} //this is the fixed amount coupon
        else {
            // For other types the balance is a fraction: 0.25 shows as 25.0, followed by the
            // percent-off text and the maximum discount in the currency.
            val discount= "${couponBalance*100.0} ${context.getString(R.string.percent_off)} ${context.getString(R.string.currency_kes)} $maxDiscountAmount"
            holder.promoCodeDiscount.text= discount
        }

    }

    override fun getItemCount(): Int {
        return promoList.size
    }
}
