/*
 * Shows one row per selected vendor where the user types a vehicle number plate, looks up the
 * matching driver through the view model and fills the row with that driver's details. On each
 * edit longer than five characters the text watcher calls requestPairing, which observes the
 * returned LiveData and passes a successful JSON body to handlePairResponse. A found driver is
 * reported through DriverSelectListener and a cleared row through DriverClearListener, each with
 * the row position. The flags and selectedDriver are single adapter fields shared by all rows.
 * onCreateViewHolder injects the analytics helper that handlePairResponse later uses.
 */
package app.adapters

import android.annotation.SuppressLint
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import app.api.entities.ResultStatus
import app.network.callbacks.OrderViewModel
import com.google.firebase.analytics.ktx.ParametersBuilder
import com.google.gson.JsonObject
import com.ralmedex.co.ke.sendyy.R
import com.cysavio.classes.others.FirebaseAnalyticsHelper
import com.cysavio.model.DriverItem
import com.cysavio.model.VendorOptionItem
import com.cysavio.utilities.Utils
import com.cysavio.utilities.getAfterCheck
import javax.inject.Inject

class DriverPairingAdapter(private val lifeCycleOwner: LifecycleOwner,
                           private val context: Context,
                           private var selectedVendors: ArrayList<VendorOptionItem>,
                           private var pairingRepository: OrderViewModel?,
                           private val driverSelectedListener: DriverSelectListener,
                           private val driverClearedListener: DriverClearListener) : RecyclerView.Adapter<DriverPairingAdapter.DriverViewHolder>() {

    /**
     * Set true when a lookup starts and false when its result arrives; while true, typing does not
     * bring back the clear icon that requestPairing hid.
     */
    private var isPairing : Boolean = false
    /**
     * Replaced by a new DriverItem on each successful lookup and set to null when any row is
     * cleared.
     */
    private var selectedDriver: DriverItem? = DriverItem()
    /**
     * Set true at the start of every successful response and then checked before the select
     * listener is notified.
     */
    private var canSelectDriver: Boolean = true

    /**
     * Filled by the Utils.component injection in onCreateViewHolder, so it is only usable after at
     * least one view holder has been created.
     */
    @Inject
    lateinit var googleAnalyticsProvider: FirebaseAnalyticsHelper

    inner class DriverViewHolder(rootView: View) : RecyclerView.ViewHolder(rootView) {
        /**
         * The position is the one captured when the row was bound, not looked up again at click
         * time.
         */
        fun selectDriver(selectedDriver: DriverItem, selectDriverListener: DriverSelectListener, position: Int){
            selectDriverListener.onDriverSelected(selectedDriver, position)
        }

        fun clearDriver(clearDriverListener: DriverClearListener, position: Int){
            clearDriverListener.onDriverCleared(position)
        }
    }

    interface DriverSelectListener{
        fun onDriverSelected(selectedDriver: DriverItem, position: Int)
    }

    interface DriverClearListener{
        fun onDriverCleared(position: Int)
    }

    override fun getItemCount(): Int {
        // Exactly one row per vendor in selectedVendors.
        return selectedVendors.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DriverViewHolder {
        val inflatedView = LayoutInflater.from(parent.context).inflate(R.layout.row_pairing_item, parent, false)
        // Injects googleAnalyticsProvider
        Utils.component?.inject(this)
        return DriverViewHolder(inflatedView)
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: DriverViewHolder, position: Int) {
        val vendorItem = selectedVendors[position]

        // Rows are numbered from one, so position 0 is formatted into the title as 1.
        val vendorSelectTitle = String.format(context.getString(R.string.text_pair_numbered_title), position + 1)
        holder.itemView.findViewById<TextView>(R.id.tv_pair_driver_title).text = vendorSelectTitle

            // The vendor name is shown in parentheses next to the numbered title.
            holder.itemView.findViewById<TextView>(R.id.tv_dedicated_vendor_type).text = "(${vendorItem.vendorName})"

        val editText = holder.itemView.findViewById<EditText>(R.id.etPairNumberPlate)
        // The watcher captures this bind's vendorItem and position, so the lookup is tied to the
        // vendor at that position.
        editText.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(editable: Editable) {
                val enteredNumberPlate = editable.toString()
                // The length is checked on every change, so a six-character plate starts a lookup
                // and each further keystroke starts another.
                if(enteredNumberPlate.length > 5){
                    val number = editable.toString()
                    requestPairing(number, vendorItem.vendorId, holder, position)
                }

                // An empty field hides the clear icon; any text shows it, unless a lookup is still
                // running.
                if (editable.isEmpty()){
                    Utils.hideView(holder.itemView.findViewById(R.id.ivClearNumberPlate))
                } else if(!isPairing){
                    Utils.showView(holder.itemView.findViewById(R.id.ivClearNumberPlate))
                }
            }

            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {}

        })

        val clearDriver = holder.itemView.findViewById<ImageView>(R.id.ivClearNumberPlate)
        // Clearing the text fires the watcher with an empty editable, which hides the clear icon
        // before the details and error views are hidden here.
        clearDriver.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                holder.itemView.findViewById<EditText>(R.id.etPairNumberPlate).text.clear()
                Utils.hideView(holder.itemView.findViewById(R.id.flDriverDetailsPairing))
                Utils.hideView(holder.itemView.findViewById(R.id.llNumberPlateError))

                holder.clearDriver(driverClearedListener, position)

                selectedDriver = null
            }
        })
    }

    /**
     * Shows the progress bar and hides the clear icon until the observer below undoes both when a
     * result arrives.
     */
    private fun requestPairing(numberPlate: String, vendorId: Int, holder: DriverViewHolder, position: Int){
        isPairing = true

        Utils.showView(holder.itemView.findViewById(R.id.pbPairing))
        Utils.hideView(holder.itemView.findViewById(R.id.ivClearNumberPlate))
        // The third argument is true only for plates longer than eight characters, so a
        // nine-character plate passes true and a six-character one passes false.
        val liveData = pairingRepository?.findNumberPlate(numberPlate, vendorId, numberPlate.length > 8)
        liveData?.observe(lifeCycleOwner,  androidx.lifecycle.Observer{ apiResult ->
            isPairing = false
            Utils.hideView(holder.itemView.findViewById(R.id.pbPairing))
            Utils.showView(holder.itemView.findViewById(R.id.ivClearNumberPlate))
            when(apiResult.status){
                ResultStatus.SUCCESS -> {
                    // A SUCCESS result is expected to carry a JSON body; the non-null assertion
                    // throws if it does not.
                    val json = apiResult.json!!
                    handlePairResponse(json, holder, position)
                }
                // For an error response whose status field is false, the message and the reason
                // are each shown separately when present, so the user may see two messages.
                ResultStatus.ERRORMESSAGE -> {
                    val json = apiResult.json
                    when{
                        json != null -> {
                            val status = json["status"].asBoolean
                            if(!status){
                                json.getAfterCheck("message")?.asString?.let { message ->
                                    Utils.showMessageFromString(holder.itemView.context, message)
                                }

                                json.getAfterCheck("reason")?.asString?.let { reason ->
                                    Utils.showMessageFromString(holder.itemView.context, reason)
                                }
                            }
                        }
                    }
                }
                else -> {}
            }
        })
    }

    @SuppressLint("SetTextI18n")
    private fun handlePairResponse(response: JsonObject, holder: DriverViewHolder, position: Int){
        val status = response["status"].asBoolean
        if (status) {
            canSelectDriver = true
            Utils.hideView(holder.itemView.findViewById(R.id.llNumberPlateError))
            Utils.showView(holder.itemView.findViewById(R.id.flDriverDetailsPairing))

            val riderPhoto = response["data"].asJsonObject["rider_photo"].asString
            val riderName = response["data"].asJsonObject["rider_name"].asString
            val riderRating = response["data"].asJsonObject["rider_rating"].asDouble.toFloat()

            // Make and model may come back as JSON null and are turned into Kotlin nulls; the
            // other data fields are read without a null check.
            val carMakeElement = response["data"].asJsonObject["make"]
            val carMake = if (!carMakeElement.isJsonNull) response["data"].asJsonObject["make"].asString else null

            val carModelElement = response["data"].asJsonObject["model"]
            val carModel = if (!carModelElement.isJsonNull) response["data"].asJsonObject["model"].asString else null

            val regNum = response["data"].asJsonObject["registration_no"].asString

            val riderPhone = response["data"].asJsonObject["rider_phone"].asString
            val riderSimSN = response["data"].asJsonObject["sim_card_sn"].asString
            // The new DriverItem carries only the phone number and SIM serial; name, photo, rating
            // and vehicle are only written to the views.
            selectedDriver = DriverItem()
            selectedDriver?.phoneNumber = riderPhone
            selectedDriver?.simCardSerialNumber = riderSimSN

            Utils.setImage(context, holder.itemView.findViewById(R.id.ivDriverPicture), riderPhoto)
            holder.itemView.findViewById<TextView>(R.id.tvDriverName).text = riderName
            holder.itemView.findViewById<RatingBar>(R.id.rbDriverRating).rating = riderRating

            // If either make or model is null, the vehicle TextView keeps whatever text it showed
            // before.
            if (carMake != null && carModel != null) {
                holder.itemView.findViewById<TextView>(R.id.tvVehicleMake).text = "$carMake $carModel"
            }

            holder.itemView.findViewById<TextView>(R.id.tvVehicleNumberPlate).text = regNum

            // The driver's phone number is logged with the analytics event, which needs the
            // injected helper.
            val params = ParametersBuilder()
            params.param("driver_phone", riderPhone)
            googleAnalyticsProvider.logEventWithParams("add_preferred_phone_number", params)

            // Because canSelectDriver was set true above, this branch runs on every successful
            // lookup.
            if(canSelectDriver){
                selectedDriver?.let { holder.selectDriver(it, driverSelectedListener, position) }
            }
        } else {
            Utils.showView(holder.itemView.findViewById(R.id.flDriverDetailsPairing))
            Utils.showView(holder.itemView.findViewById(R.id.llNumberPlateError))
        }

    }
}
