/*
 * Lists places as rows that show a name, a street address and an icon chosen by locationType. The
 * showRemoveIcons flag decides which view takes the click. When it is set, a remove icon and a
 * divider are shown and only the icon is clickable. When it is not set, both are hidden and the
 * whole location row is clickable. Either way the listener gets the item and its position.
 * setSavedLocations swaps in a new list and redraws all rows.
 */
package app.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.ralmedex.co.ke.sendyy.R
import com.cysavio.model.SavedLocationItem
import com.cysavio.utilities.Utils

class SavedLocationAdapter(
  private val context: Context,
  private var savedLocations: ArrayList<SavedLocationItem>,
  private val itemClickListener: SavedLocationClickListener,
  private val showRemoveIcons: Boolean
) :
  RecyclerView.Adapter<SavedLocationAdapter.SavedLocationViewHolder>() {

  interface SavedLocationClickListener {
    fun onItemClick(savedLocation: SavedLocationItem, position: Int)
  }

  class SavedLocationViewHolder(rootView: View) : RecyclerView.ViewHolder(rootView) {
    /**
     * Holds the item and position from the moment of binding, so a click reports the row as it was
     * last bound.
     */
    private class ItemClickHandler internal constructor(
      private val clickListener: SavedLocationClickListener,
      private val savedLocation: SavedLocationItem,
      private val position: Int
    ) : View.OnClickListener {
      override fun onClick(view: View) {
        clickListener.onItemClick(savedLocation, position)
      }
    }

    fun bind(
      savedLocation: SavedLocationItem,
      clickListener: SavedLocationClickListener,
      view: View,
      position: Int
    ) {
      // Replaces any listener set on this view by an earlier bind of a recycled holder.
      view.setOnClickListener(ItemClickHandler(clickListener, savedLocation, position))
    }
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SavedLocationViewHolder {
    val layoutInflater = LayoutInflater.from(parent.context)
    val rootView = layoutInflater.inflate(R.layout.row_location_saved, parent, false)
    return SavedLocationViewHolder(rootView = rootView)
  }

  override fun onBindViewHolder(holder: SavedLocationViewHolder, position: Int) {
    val savedLocation = savedLocations[position]
    holder.itemView.findViewById<TextView>(R.id.tvPrimaryText).text = savedLocation.placeName
    holder.itemView.findViewById<TextView>(R.id.tvSecondaryText).text = savedLocation.streetAddress
    // A locationType containing "saved" gets a star. A null type or any other value gets a clock
    // icon. Both icons get the same tint.
    if (savedLocation.locationType?.contains("saved") == true) {
      holder.itemView.findViewById<ImageView>(R.id.ivStarred).setImageResource(R.drawable.ic_baseline_star)
      holder.itemView.findViewById<ImageView>(R.id.ivStarred).setColorFilter(
        ContextCompat.getColor(context, R.color.intercom_black))
    } else {
      holder.itemView.findViewById<ImageView>(R.id.ivStarred).setImageResource(R.drawable.ic_baseline_access_time_24)
      holder.itemView.findViewById<ImageView>(R.id.ivStarred).setColorFilter(
        ContextCompat.getColor(context, R.color.intercom_black))
    }
    // The click target chosen here is passed to bind, so only one of ivRemove or ll_location gets
    // a listener from this call.
    if (showRemoveIcons) {
      val ivRemove = holder.itemView.findViewById<ImageView>(R.id.ivRemove)
      Utils.showView(ivRemove)
      Utils.showView(holder.itemView.findViewById<View>(R.id.v_divider))
      holder.bind(savedLocation, itemClickListener, ivRemove, position)
    } else {
      Utils.hideView(holder.itemView.findViewById(R.id.v_divider))
      Utils.hideView(holder.itemView.findViewById(R.id.ivRemove))
      val llSavedLocation = holder.itemView.findViewById<LinearLayout>(R.id.ll_location)
      holder.bind(savedLocation, itemClickListener, llSavedLocation, position)
    }
  }

  fun setSavedLocations(savedLocations: ArrayList<SavedLocationItem>) {
    // Keeps the passed list itself, not a copy. The full refresh is needed because nothing tracks
    // which items changed.
    this.savedLocations = savedLocations
    notifyDataSetChanged()
  }

  override fun getItemCount(): Int {
    return savedLocations.size
  }
}
