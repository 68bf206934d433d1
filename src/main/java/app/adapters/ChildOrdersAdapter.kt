/*
 * Renders child freight orders, each row with a horizontal strip of order states, a summary title
 * and order details, and forwards taps to OrderClickListener. onCreateViewHolder stores the
 * parent's context, which onBindViewHolder then uses to load two parallel string arrays of state
 * values and texts, so binding relies on a holder having been created first. Each bind refills the
 * shared states list from those arrays, copies it into a new OrderStateAdapter with a new layout
 * manager, and attaches both to the row's nested RecyclerView.
 */
package app.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ralmedex.co.ke.sendyy.R
import com.cysavio.model.ChildOrderItem
import com.cysavio.model.OrderStateItem
import com.cysavio.view.views.ListLinearLayoutManager

class ChildOrdersAdapter(private val orders: List<ChildOrderItem>, private val itemClickListener: OrderClickListener) : RecyclerView.Adapter<ChildOrdersAdapter.ChildOrderViewHolder>() {
	private lateinit var context: Context
	private var statesAdapter: OrderStateAdapter? = null
	private var layoutManager: LinearLayoutManager? = null
	/**
	 * Scratch list reused by every bind. Each bind clears and refills it, then hands a copy of it
	 * to a new OrderStateAdapter.
	 */
	private val states = ArrayList<OrderStateItem>()

	/**
	 * Builds one OrderStateItem per value, pairing stateTexts[i] with stateValues[i] and giving
	 * every item the same current status; stateTexts must be at least as long as stateValues or
	 * indexing throws.
	 */
	private fun populateStates(stateValues: Array<String>, stateTexts: Array<String>, currentStatus: String) {
		val size = stateValues.size
		states.clear()
		for (i in 0 until size) {
			val item = OrderStateItem(stateTexts[i], stateValues[i], 0, currentStatus)
			states.add(item)
		}
	}

	override fun onBindViewHolder(holder: ChildOrderViewHolder, position: Int) {
		orders[position].also { order ->
			val stateValues = context.resources.getStringArray(R.array.freight_order_states)

			val stateTexts = context.resources.getStringArray(R.array.freight_order_state_texts)
			// When freightStatus is null the scratch list is not refilled, so the new state
			// adapter gets whatever the previous bind left in it.
			order.freightStatus?.let { populateStates(stateValues, stateTexts, it) }
			// The copy keeps this row's adapter independent of later binds, which clear and refill
			// the scratch list.
			statesAdapter = OrderStateAdapter(context, ArrayList(states))
			layoutManager = ListLinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
			holder.itemView.apply {
				findViewById<RecyclerView>(R.id.rvOrderStates)
				.also { states ->
					states.layoutManager = layoutManager
					states.setHasFixedSize(false)
					states.adapter = statesAdapter
					states.scrollToPosition(stateValues.indexOf(order.freightStatus))
				}
				statesAdapter?.notifyDataSetChanged()
				// With five states, index 0 or 4 shows that state's own text, while 1 to 3 show
				// the ongoing text; a status absent from the array gives -1 and also shows the
				// ongoing text.
				if (stateValues.indexOf(order.freightStatus) == 0
						|| stateValues.indexOf(order.freightStatus) == stateValues.size - 1)
				{
					findViewById<TextView>(R.id.tvOrderSummaryTitle).text = stateTexts[stateValues.indexOf(order.freightStatus)]
				} else {
					// The qualifier is needed because inside apply on the View, a bare context
					// would resolve to the View's own context.
					findViewById<TextView>(R.id.tvOrderSummaryTitle).text = this@ChildOrdersAdapter.context.getString(R.string.text_order_ongoing)
				}
				findViewById<TextView>(R.id.tvOrderType).text = order.orderType

				findViewById<TextView>(R.id.tvContainerNumber).text = order.containerNumber
				findViewById<TextView>(R.id.tvPickUp).text = order.pickUp
				findViewById<TextView>(R.id.tvDropOff).text = order.dropOff
				findViewById<TextView>(R.id.tvEmptyContainerDestination).text = order.containerDestination
				findViewById<TextView>(R.id.tvConsignee).text = order.consignee

				// The click target is the llChildOrder layout inside the row, not the row root,
				// and the position is captured at bind time.
				holder.bindClickListener(order, itemClickListener,
						findViewById<LinearLayout>(R.id.llChildOrder),
						position)
			}
		}
	}

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChildOrderViewHolder {
		context = parent.context
		return ChildOrderViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.row_child_order, parent, false))
	}

	override fun getItemCount(): Int {
		return orders.size
	}

	inner class ChildOrderViewHolder(rootView: View) : RecyclerView.ViewHolder(rootView) {
		fun bindClickListener(childOrder: ChildOrderItem, clickListener: OrderClickListener, itemView: View, position: Int) {
			itemView.setOnClickListener(ChildOrderClick(clickListener, childOrder, position))
		}

		private inner class ChildOrderClick(private val clickListener: OrderClickListener, private val childOrder: ChildOrderItem, private val position: Int) :
				View.OnClickListener
		{
			override fun onClick(view: View) {
				clickListener.onOrderClick(childOrder, position)
			}
		}
	}

	interface OrderClickListener {
		fun onOrderClick(childOrder: ChildOrderItem, position: Int)
	}
}
