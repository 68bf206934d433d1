/*
 * Shows cancellation reasons in a RecyclerView and reports taps through OnReasonClickListener. The
 * list starts empty, so nothing is shown until setReasons supplies items and refreshes every row.
 * Each bound row then shows its reason text and, when tapped, passes its item and its current
 * adapter position to the listener.
 */
package app.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ralmedex.co.ke.sendyy.R
import com.cysavio.model.CancellationReasonsItem

class CancellationReasonsAdapter(private val clickListener: OnReasonClickListener) : RecyclerView.Adapter<CancellationReasonsAdapter.ReasonViewHolder>() {
    private var reasons = listOf<CancellationReasonsItem>()

    override fun onBindViewHolder(holder: ReasonViewHolder, position: Int) {

        holder.bind(reasons[position], clickListener)
    }

    override fun getItemCount() = reasons.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ReasonViewHolder {

        return ReasonViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.cancell_reasons_list_item,
                parent, false))
    }

    /**
     * Keeps the caller's list reference without copying and redraws all rows, since no diff is
     * computed.
     */
    fun setReasons (cancellationReasonsItem: List<CancellationReasonsItem>) {
        reasons = cancellationReasonsItem
        notifyDataSetChanged()
    }

    class ReasonViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {

        private val reasonText: TextView = itemView.findViewById(R.id.tvCancellReason)

        fun bind(cancellationReasonsItem: CancellationReasonsItem, action: OnReasonClickListener) {
            reasonText.text = cancellationReasonsItem.reason

            itemView.setOnClickListener {
                // adapterPosition is read when the tap happens rather than at bind time, so it
                // reflects moves since binding, and it can be RecyclerView.NO_POSITION while the
                // row is being removed.
                action.onReasonClick(cancellationReasonsItem, adapterPosition)
            }
        }
    }

    interface OnReasonClickListener {
        fun onReasonClick(reason: CancellationReasonsItem, position: Int)
    }
}
