/*
 * Lists payment cards in a RecyclerView, each row showing a prefixed short card number and a radio
 * button that mirrors the item's isSelected flag. The adapter reads the passed ArrayList directly,
 * so callers that change it or its selection flags must notify the adapter themselves.
 */
package app.adapters

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ralmedex.co.ke.sendyy.R
import com.cysavio.model.CardItem

class CardsAdapter(private val activity: Activity, private val cards: ArrayList<CardItem>) : RecyclerView.Adapter<CardsAdapter.CardViewHolder>() {
	inner class CardViewHolder(rootView: View) : RecyclerView.ViewHolder(rootView)

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CardViewHolder {
		return CardViewHolder(LayoutInflater.from(
				parent.context).inflate(
				R.layout.row_card, parent, false))
	}

	override fun onBindViewHolder(holder: CardViewHolder, position: Int) {
		cards[position].also {
			holder.itemView.apply {
				val cardNum = findViewById<TextView>(R.id.tvCardNumber)
				// takeLast(4) keeps only the final four characters, so "4111111111111111" shows as
				// the prefix plus "1111"; a shorter number is kept whole.
				cardNum.text = String.format("%s %s",
						activity.getString(R.string.text_card_prefix),
						it.cardNumber?.takeLast(4)
				)
				findViewById<RadioButton>(R.id.rbCardSelected).isChecked = it.isSelected
			}
		}
	}

	override fun getItemCount(): Int = cards.size
}
