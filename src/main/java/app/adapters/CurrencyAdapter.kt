/*
 * Lists currencies as RecyclerView rows, each showing the currency code with a radio button, and
 * marks one row as selected by its index. The selected row is checked and given a light-blue
 * background, and every other row is unchecked and white. The selection changes only through
 * setSelectedPosition.
 */
package app.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import androidx.annotation.NonNull
import androidx.recyclerview.widget.RecyclerView
import com.ralmedex.co.ke.sendyy.R
import java.util.Currency

/**
 * selectedPosition is an index into currencies; a value outside 0 until size, such as -1, leaves
 * every row unselected.
 */
class CurrencyAdapter(private val currencies: List<Currency>, private var selectedPosition: Int, private val context: Context) : RecyclerView.Adapter<CurrencyAdapter.CurrencyViewHolder>() {
    @NonNull
    override fun onCreateViewHolder(@NonNull parent: ViewGroup, viewType: Int): CurrencyAdapter.CurrencyViewHolder {
        return CurrencyViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.currency_item, parent, false)
        )
    }

    override fun onBindViewHolder(
        @NonNull holder: CurrencyAdapter.CurrencyViewHolder,
        position: Int
    ) {
        val currency = currencies[position]
        val itemView = holder.itemView
        itemView.findViewById<TextView>(R.id.tvCurrency).text = String.format(currency.currencyCode)
        val selectedButton = itemView.findViewById<RadioButton>(R.id.rbCurrencySelected)
        // Every bind sets both the check state and the background, so a recycled view never keeps
        // the selection of the row it showed before.
        selectedButton.isChecked = selectedPosition == position

        // Highlight the selected row
        if (selectedPosition == position) itemView.findViewById<LinearLayout>(R.id.llCurrencyItem)
                .setBackgroundColor(context.resources.getColor(R.color.colorLightBlue)) else itemView.findViewById<LinearLayout>(
            R.id.llCurrencyItem).setBackgroundColor(context.resources.getColor(R.color.white))
    }
    override fun getItemCount(): Int {
        return currencies.size
    }

    inner class CurrencyViewHolder(rootView: View) : RecyclerView.ViewHolder(rootView)

    /**
     * Only stores the index; callers must notify the adapter of the changed rows, such as the old
     * and new positions, for the highlight to move.
     */
    fun setSelectedPosition(selectedPosition: Int) {
        this.selectedPosition = selectedPosition
    }


}
