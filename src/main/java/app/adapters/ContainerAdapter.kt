/*
 * Shows a fixed list of container items as RecyclerView rows, one per item, with number,
 * destination, weight, size and consignee text. Each row's edit control reports the tapped item
 * and its position to a single ContainerActionListener. setListener must supply that listener
 * before the first row is created, because onCreateViewHolder hands it to every holder.
 */
package app.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.NonNull
import androidx.recyclerview.widget.RecyclerView
import com.ralmedex.co.ke.sendyy.R
import com.cysavio.classes.RalmedexApplication
import com.cysavio.model.ContainerItem

class ContainerAdapter(private val containerItems : List<ContainerItem>) : RecyclerView.Adapter<ContainerAdapter.ContainerViewHolder>() {
    /**
     * Set only through setListener; reading it in onCreateViewHolder before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var listener: ContainerActionListener

    @NonNull
    override fun onCreateViewHolder(@NonNull parent: ViewGroup, viewType: Int): ContainerAdapter.ContainerViewHolder {
        return ContainerViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.container_item, parent, false),
            listener,
            containerItems
        )
    }

    override fun onBindViewHolder(@NonNull holder: ContainerAdapter.ContainerViewHolder, position: Int) {
        val containerItem = containerItems[position]
        // Each number is joined with a localized unit word, so a weight of 20 becomes "20 "
        // followed by the text_tonnes string; the size is built the same way with text_feet.
        val containerWeight = "" + containerItem.containerWeightTonnes + " " + RalmedexApplication.appContext.getString(R.string.text_tonnes)
        val containerSize = "" + containerItem.containerSizeFeet + " " + RalmedexApplication.appContext.getString(R.string.text_feet)
        holder.containerNumberView.text = containerItem.containerNumber
        // A null destination passes null to setText, which leaves the row's destination blank.
        holder.destinationView.text = containerItem.containerDestination?.placeName
        holder.weightView.text = containerWeight
        holder.sizeView.text = containerSize
        holder.consigneeView.text = containerItem.consignee
    }

    override fun getItemCount(): Int {
        return containerItems.size
    }

    /**
     * Sets Listener.
     *
     * @param listener listener
     */
    fun setListener(listener: ContainerActionListener) {
        this.listener = listener
    }

    interface ContainerActionListener {
        fun onEdit(containerItem: ContainerItem, position: Int)
    }

    /**
     * Each holder keeps the listener and list it was created with, and looks up the item only when
     * the edit button is tapped.
     */
    class ContainerViewHolder(
        itemView: View,
        listener: ContainerActionListener,
        containerItems: List<ContainerItem>
    ) : RecyclerView.ViewHolder(itemView) {

        val containerNumberView = itemView.findViewById<TextView>(R.id.tvContainerNo)
        val destinationView = itemView.findViewById<TextView>(R.id.tvEmptyDestination)
        val weightView = itemView.findViewById<TextView>(R.id.tvContainerWeight)
        val sizeView = itemView.findViewById<TextView>(R.id.tvContainerSize)
        val editButton = itemView.findViewById<TextView>(R.id.editContainer)
        val consigneeView = itemView.findViewById<TextView>(R.id.tvConsignee)


        init {
            editButton.setOnClickListener {
                val position: Int = this.adapterPosition
                // NO_POSITION means the holder is no longer tied to an adapter row, for example
                // while it is being removed, so the tap is ignored rather than indexing the list
                // with -1.
                if (position == RecyclerView.NO_POSITION) return@setOnClickListener
                listener.onEdit(containerItems[position], position)
            }
        }
    }

}
