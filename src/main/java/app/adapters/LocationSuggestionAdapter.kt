/*
 * Shows place autocomplete suggestions in a RecyclerView and fetches them through the Places
 * compat GeoDataClient, limited to the given bounds. A query enters through the Filter returned by
 * getFilter. performFiltering blocks on the prediction request, and publishResults swaps the list
 * the adapter binds from and hides the progress bar. The adapter and its filter share the
 * predictions list, the last query text and the highlight flag.
 */
package app.adapters

import android.app.Activity
import android.graphics.Typeface
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.ProgressBar

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.common.data.DataBufferUtils
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.tasks.RuntimeExecutionException
import com.google.android.gms.tasks.Tasks
import com.google.android.libraries.places.compat.AutocompleteFilter
import com.google.android.libraries.places.compat.AutocompletePrediction
import com.google.android.libraries.places.compat.AutocompletePredictionBufferResponse
import com.google.android.libraries.places.compat.GeoDataClient
import com.google.android.libraries.places.compat.Places
import com.ralmedex.co.ke.sendyy.R

import kotlinx.android.synthetic.main.row_location_suggestion.view.*

import java.util.concurrent.ExecutionException
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

class LocationSuggestionAdapter(
    private val activity: Activity,
    private val bounds: LatLngBounds,
    private val progressBar: ProgressBar
) : RecyclerView.Adapter<LocationSuggestionAdapter.LocationViewHolder>(), Filterable {

    private val geoDataClient: GeoDataClient
    /**
     * No type restriction, so predictions of any place type are returned.
     */
    private val autocompleteFilter: AutocompleteFilter = AutocompleteFilter.Builder()
        .setTypeFilter(AutocompleteFilter.TYPE_FILTER_NONE).build()

    /**
     * Replaced as a whole by publishResults and never changed in place; item counts and binding
     * read it.
     */
    private var predictions: ArrayList<AutocompletePrediction>

    /**
     * Text of the most recent query seen by performFiltering, used to tell whether a published
     * result belongs to the latest query.
     */
    private var lastConstraint: CharSequence? = null
    /**
     * One flag for all rows: when true, every row's icon is tinted with the accent color instead
     * of the primary color.
     */
    private var seleted = false

    companion object {
        /**
         * Passed to the prediction text getters so the parts matching the query come back bold.
         */
        private val STYLE_BOLD = StyleSpan(Typeface.BOLD)
    }

    init {
        predictions = ArrayList()
        geoDataClient = Places.getGeoDataClient(activity)
    }

    /**
     * Runs synchronously, so it must stay off the main thread; Filter calls it from its worker
     * thread. Returns null when the request fails, times out or yields no buffer.
     */
    private fun fetchPredictions(constraints: CharSequence): ArrayList<AutocompletePrediction>? {


        val data = geoDataClient.getAutocompletePredictions(
            constraints.toString(),
            this.bounds,
            this.autocompleteFilter
        )

        // Waits up to 60 seconds. A failure or timeout is only logged, and reading the result
        // below then throws and is caught there.
        try {
            Tasks.await(data, 60, TimeUnit.SECONDS)
        } catch (e: ExecutionException) {
            e.printStackTrace()
        } catch (e: InterruptedException) {
            e.printStackTrace()
        } catch (e: TimeoutException) {
            e.printStackTrace()
        }

        val autocompletePredictions: AutocompletePredictionBufferResponse?
        try {
            autocompletePredictions = data.result
            if (autocompletePredictions != null) {
                // Copies the predictions into a list and releases the underlying buffer, so the
                // list stays usable after the response is closed.
                return DataBufferUtils.freezeAndClose(autocompletePredictions)
            }
        } catch (runtimeExecutionException: RuntimeExecutionException) {
            runtimeExecutionException.printStackTrace()
        } catch (illegalStateException: IllegalStateException) {
            illegalStateException.printStackTrace()
        }

        return null
    }

    private fun getPrediction(position: Int): AutocompletePrediction {
        return this.predictions[position]
    }

    override fun getFilter(): Filter {
        return object : Filter() {
            override fun convertResultToString(resultValue: Any): CharSequence {
                return if (resultValue is AutocompletePrediction) {
                    resultValue.getFullText(null)
                } else {
                    super.convertResultToString(resultValue)
                }
            }

            /**
             * A null query yields an empty list, and a failed fetch leaves values null with a
             * count of 0.
             */
            override fun performFiltering(constraint: CharSequence?): FilterResults {
                // Recorded before the slow fetch, so a newer query overwrites it while an older
                // one is still waiting.
                lastConstraint = constraint
                val results = FilterResults()
                val predictions =
                    if (constraint != null) fetchPredictions(constraint) else ArrayList<AutocompletePrediction>()
                results.values = predictions
                if (predictions != null) {
                    results.count = predictions.size
                } else {
                    results.count = 0
                }
                return results
            }

            override fun publishResults(constraint: CharSequence, results: FilterResults?) {
                // With no results, the current list is kept as it is and the bar is hidden at
                // once.
                if (results != null && results.count > 0) {
                    predictions = results.values as ArrayList<AutocompletePrediction>
                    notifyDataSetChanged()
                    // Results of an older query still update the list but leave the progress bar
                    // visible while the newest query is pending. For example, after typing "Na"
                    // then "Nai", results for "Na" that arrive first keep the bar shown.
                    if (constraint == lastConstraint) {
                        progressBar.visibility = View.INVISIBLE
                    }
                } else {
                    progressBar.visibility = View.INVISIBLE
                    notifyDataSetChanged()
                }
            }
        }
    }

    override fun getItemCount(): Int {
        return this.predictions!!.size
    }

    /**
     * Returns null when the list is empty or the position is out of range; a null position throws.
     */
    fun getItem(position: Int?): AutocompletePrediction? {
        var item: AutocompletePrediction? = null
        if (predictions!!.size > 0) {
            try {
                item = predictions!![position!!]
            } catch (e: IndexOutOfBoundsException) {
                e.printStackTrace()
            }

        }
        return item
    }

    override fun onBindViewHolder(
        holder: LocationSuggestionAdapter.LocationViewHolder,
        position: Int
    ) {
        val item = getPrediction(position)
        item?.run {
            holder.itemView.tvPrimaryText.text = this.getPrimaryText(STYLE_BOLD)
            holder.itemView.tvSecondaryText.text = this.getSecondaryText(STYLE_BOLD)
            // The tint depends on the shared flag, not on the row, so all rows show the same
            // color.
            if (seleted) {
                holder.itemView.ivSelected
                    .setColorFilter(ContextCompat.getColor(activity, R.color.colorAccent))
            } else {
                holder.itemView.ivSelected
                    .setColorFilter(ContextCompat.getColor(activity, R.color.colorPrimary))
            }
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): LocationSuggestionAdapter.LocationViewHolder {

        val inflater = LayoutInflater.from(parent.context)
        val rootView = inflater.inflate(R.layout.row_location_suggestion, parent, false)

        return LocationViewHolder(rootView)
    }

    /**
     * Does not refresh the list, so the new tint shows only on rows bound after the call.
     */
    fun setHighlighted(seleted: Boolean) {
        this.seleted = seleted
    }

    inner class LocationViewHolder(rootView: View)
        : RecyclerView.ViewHolder(rootView)

}
