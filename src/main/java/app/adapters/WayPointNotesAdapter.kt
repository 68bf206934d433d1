/*
 * Shows one row per selected destination with its place name and a notes field, and keeps the
 * notes in a list loaded from StorageUtils. Every edit writes the field's text into that list one
 * slot past the row's position and saves the whole list back through StorageUtils, so storage
 * follows each change.
 */
package app.adapters

import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ralmedex.co.ke.sendyy.R
import com.cysavio.model.LocationItem
import com.cysavio.utilities.StorageUtils

class WayPointNotesAdapter(private val selectedDestinations: ArrayList<LocationItem>) : RecyclerView.Adapter<WayPointNotesAdapter.WayPointNotesHolder>() {

    /**
     * Replaced by the stored list whenever a holder is created; getWayPointNotes hands out this
     * same instance.
     */
    private var wayPointNotes: ArrayList<String> = ArrayList()

    override fun onBindViewHolder(holder: WayPointNotesHolder, position: Int) {
        holder.itemView.findViewById<TextView>(R.id.tvDedicatedOrderDestination).text = selectedDestinations[position].placeName

        // A new listener is added on every bind, and the one from the previous bind is removed
        // from the recycled EditText.
        val etNotes = holder.itemView.findViewById<EditText>(R.id.etWayPointNotes)
        (etNotes.getTag(R.id.etWayPointNotes) as? TextWatcher)?.let { etNotes.removeTextChangedListener(it) }
        val watcher = object : TextWatcher {
            override fun afterTextChanged(editable: Editable) {
                // Slot 0 is never written here: row 0 writes index 1 and row 2 writes index 3, so
                // the stored list needs at least one more entry than there are destinations or the
                // assignment throws.
                wayPointNotes[position + 1] = holder.itemView.findViewById<EditText>(R.id.etWayPointNotes).text.toString()

                StorageUtils.saveWayPointNotes(wayPointNotes)
            }

            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {}
        }
        etNotes.addTextChangedListener(watcher)
        etNotes.setTag(R.id.etWayPointNotes, watcher)
    }

    inner class WayPointNotesHolder(rootView: View) : RecyclerView.ViewHolder(rootView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WayPointNotesHolder {
        val wayPointNotesHolder = WayPointNotesHolder(LayoutInflater.from(parent.context).inflate(R.layout.row_way_point_notes, parent, false))

        /**
         * Force-unwrapped, so a null from storage makes holder creation throw.
         */
        wayPointNotes = StorageUtils.getWayPointNotes()!!

        return wayPointNotesHolder
    }

    fun getWayPointNotes(): ArrayList<String> {
        return wayPointNotes
    }

    override fun getItemCount() = selectedDestinations.size
}
