/*
 * Fills a detail screen for one past order. showOrderDetails writes the header text, a pricing
 * breakdown and the vendor icon, then rebuilds the destination rows and the delivery signature
 * rows from the order's JSON. Pricing has two layouts, chosen by whether the pricing object has
 * dedicated_order_tag; both reuse the same five value TextViews and only change their labels.
 * addPathDestinations clears the destination list and ends by calling addReturnDestination, so a
 * return row always comes after the path stops. Every lookup goes through requireView(), so
 * showOrderDetails must run after onViewCreated and before onDestroyView.
 */
package com.cysavio.view.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.gson.JsonObject
import com.ralmedex.co.ke.sendyy.R
import com.ralmedex.co.ke.sendyy.binding.FragmentOrderDetailsBinding
import com.cysavio.classes.others.AnalyticsTracker
import com.cysavio.model.OrderHistoryItem
import com.cysavio.utilities.DateTimeUtils
import com.cysavio.utilities.Utils
import com.cysavio.view.activities.MainActivity
import org.json.JSONException
import timber.log.Timber

/**
 * Acts as its own click listener, so the back button set up in setupViews is handled in onClick.
 */
class OrderDetails : Fragment(), View.OnClickListener {
    lateinit var rootView: View
    private var mainActivity: MainActivity? = null
    /**
     * Set by the injection call in onCreateView; if that component is null, the first onClick
     * throws UninitializedPropertyAccessException.
     */
    lateinit var analytics: AnalyticsTracker
    /**
     * Non-null only between onCreateView and onDestroyView, so the safe call in showOrderDetails
     * skips the currency binding outside that window.
     */
    private var binding : FragmentOrderDetailsBinding? = null

    /**
     * Adds a row only when errand_mode is "return", labelled with the name of path point 0, which
     * addPathDestinations skips.
     */
    private fun addReturnDestination(item: OrderHistoryItem) {
        item.orderDetails?.let {
            if (it.get("errand_mode").asString == "return") {
                val inflater = LayoutInflater.from(requireActivity())
                val view = inflater.inflate(
                    R.layout.layout_order_history_destinations,
                    requireView().findViewById<LinearLayout>(R.id.llDestinations),
                    false
                )
                item.pathData?.let { pathData ->
                    val destinationName = pathData[0].asJsonObject["name"].asString
                    view.findViewById<TextView>(R.id.tvDestinationName).text = destinationName
                }
                // The "return" tag lets the check below add this row at most once, even if this
                // method runs again without the list being cleared.
                view.tag = "return"

                // The icon is looked up by name at runtime rather than through an R constant.
                val icon = resources.getIdentifier("ic_return_order", "drawable", activity?.packageName)
                Utils.setDrawableImage(requireContext(), view.findViewById(R.id.ivDestinationIcon), icon)

                if (requireView().findViewById<LinearLayout>(R.id.llDestinations).findViewWithTag<View>("return") == null) {
                    requireView().findViewById<LinearLayout>(R.id.llDestinations).addView(view)
                }

            }
        }
    }

    /**
     * Clears old rows first, so showing another order does not keep the previous signatures. The
     * container is hidden first and shown again only when the order has delivery docs.
     */
    private fun addDeliveryDocs(item: OrderHistoryItem) {
        requireView().findViewById<LinearLayout>(R.id.llDeliveryDocsItems).removeAllViews()
        requireView().findViewById<LinearLayout>(R.id.llDeliveryDocsContainer).visibility = View.GONE
        item.deliveryDocs?.let { deliveryDocs ->
            requireView().findViewById<LinearLayout>(R.id.llDeliveryDocsContainer).visibility = View.VISIBLE
            for (i in deliveryDocs) {
                val element: JsonObject = i.asJsonObject
                val inflater = LayoutInflater.from(requireActivity())
                val view = inflater.inflate(
                    R.layout.layout_order_history_delivery_docs_item,
                    requireView().findViewById<LinearLayout>(R.id.llDeliveryDocsItems),
                    false
                )
                // The waypoint number becomes the row tag, so docs that share a waypoint show only
                // the first, e.g. two entries with waypoint_no 2 give one row.
                val waypointNumber = element["waypoint_no"].asInt
                // The image URL is the img value appended to a fixed base address.
                val image = "https://delivery-signatures.example/" +
                        element["img"].asString
                val recipientName = element["name"].asString
                // A JSON null phone_no is shown as empty text instead of throwing.
                val phoneNumber = if (!element["phone_no"].isJsonNull) {element["phone_no"].asString} else ""

                view.findViewById<TextView>(R.id.tvSignedByName).text = recipientName
                view.findViewById<TextView>(R.id.tvSignedByPhoneNumber).text = phoneNumber
                Utils.setImage(requireContext(), view.findViewById(R.id.ivSignature), image)
                view.tag = waypointNumber
                if (requireView().findViewById<LinearLayout>(R.id.llDeliveryDocsItems).findViewWithTag<View>(waypointNumber) == null) {
                    requireView().findViewById<LinearLayout>(R.id.llDeliveryDocsItems).addView(view)
                }
            }
        }
    }

    /**
     * Rebuilds the stops after the first path point: i runs from 2 to size and reads i - 1, so a
     * path of 3 points shows indices 1 and 2. With fewer than 2 points no stop rows are added, but
     * the return row is still tried.
     */
    private fun addPathDestinations(item: OrderHistoryItem) {
        requireView().findViewById<LinearLayout>(R.id.llDestinations).removeAllViews()
        item.pathData?.let { pathData ->
            if (pathData.size() >= 2) {
                for (i in 2..pathData.size()) {
                    val element: JsonObject = pathData[i - 1].asJsonObject
                    val destinationName: String = element["name"].asString
                    val inflater = LayoutInflater.from(requireActivity())
                    val view = inflater.inflate(
                        R.layout.layout_order_history_destinations,
                        requireView().findViewById<LinearLayout>(R.id.llDestinations),
                        false
                    )
                    view.tag = destinationName
                    view.findViewById<TextView>(R.id.tvDestinationName).text = destinationName

                    // show destination dedicated reference
                    if (element.has("reference_number")) {
                        val dedicatedReference = if (!element["reference_number"].isJsonNull) {
                            element["reference_number"].asString
                        } else {
                            ""
                        }
                        if (dedicatedReference.isNotEmpty()) {
                            Utils.showView(view.findViewById(R.id.llDedicatedNotes))
                            view.findViewById<TextView>(R.id.tvReferenceNotes).text =
                            String.format(requireContext().getString(R.string.text_dedicated_reference_notes), dedicatedReference)
                        }
                    }
                    requireView().findViewById<LinearLayout>(R.id.llDestinations).addView(view)
                }
            }
        }
        // Called after the clear and the loop, so the return row is the last child.
        addReturnDestination(item)

    }

    private fun setupViews() {
        // A host of another activity type makes this cast throw ClassCastException; with no host,
        // mainActivity is null and back presses do nothing.
        mainActivity = activity as MainActivity?
        requireView().findViewById<FloatingActionButton>(R.id.fabBack).setOnClickListener(this)
    }

    override fun onClick(view: View) {
        // Logs the event first, then passes the back press to the activity's bottom sheet helper
        // if both exist.
        if (view.id == R.id.fabBack) {
            analytics.trackEvent("Go Back")
            mainActivity?.bottomSheetUtils?.processBackPress()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_order_details, container, false)
        rootView = binding!!.root
        // Injection happens here, before any click can reach onClick, which needs analytics.
        Utils.getComponent()?.inject(this@OrderDetails)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    /**
     * A null time or pricing throws NullPointerException, which the JSONException handler below
     * does not catch.
     */
    fun showOrderDetails(order: OrderHistoryItem) {
        try {
            requireView().findViewById<TextView>(R.id.tvOrderNumber).text = getString(R.string.text_order_details_title).format(order.orderNumber)
            requireView().findViewById<TextView>(R.id.tvVendorName).text = Utils.getVendorName(order.vendorType)
            requireView().findViewById<TextView>(R.id.tvPickupName).text = order.pickupName
            requireView().findViewById<TextView>(R.id.tvTime).text = DateTimeUtils.utcTimeToUserReadableTime(order.time!!)
            // The currency goes through the binding, while all other fields are set directly on
            // views.
            binding?.setDisplayText(order.currency)

            // show pricing
            val pricing = order.pricing!!
            // Without dedicated_order_tag, the rows show the standard fee breakdown with both
            // currency labels. A missing key gives null text, which shows as an empty field.
            if (!pricing.has("dedicated_order_tag")) {
                Utils.hideView(requireView().findViewById(R.id.llHour))
                Utils.showView(requireView().findViewById(R.id.tvCurrency1))
                Utils.showView(requireView().findViewById(R.id.tvCurrency2))

                // The labels are reset on every call because the dedicated branch renames these
                // same rows.
                requireView().findViewById<TextView>(R.id.tvBaseFeeText).text = getString(R.string.text_base_fee)
                requireView().findViewById<TextView>(R.id.tvDestinationsCostText).text = getString(R.string.text_destinations)
                requireView().findViewById<TextView>(R.id.tvInsuranceCostText).text = getString(R.string.text_insurance)

                val baseFee = pricing["base_fee"]?.asString
                val distanceFee = pricing["distance_fee"]?.asString
                val destinationFee = pricing["destination_fee"]?.asString
                val insuranceFee = pricing["insurance_fee"]?.asString
                val totalCost = pricing["total_cost"]?.asString

                requireView().findViewById<TextView>(R.id.tvBaseFee).text = baseFee
                requireView().findViewById<TextView>(R.id.tvDistanceCost).text = distanceFee
                requireView().findViewById<TextView>(R.id.tvDestinationsCost).text = destinationFee
                requireView().findViewById<TextView>(R.id.tvInsuranceCost).text = insuranceFee
                requireView().findViewById<TextView>(R.id.tvTotalCost).text = totalCost

            } else {
                // The hours row is hidden first and shown again below only for hourly pricing.
                Utils.hideView(requireView().findViewById(R.id.llHour))

                requireView().findViewById<TextView>(R.id.tvBaseFeeText).text = getString(R.string.price_type_text)
                requireView().findViewById<TextView>(R.id.tvDestinationsCostText).text = getString(R.string.rate_text)
                requireView().findViewById<TextView>(R.id.tvInsuranceCostText).text = getString(R.string.vat_text)

                // Maps the known price_type values to localized labels; an unknown or missing type
                // shows as empty text.
                val priceType = when {
                    pricing["price_type"]?.asString == "hourly_rate" -> {
                        getString(R.string.text_hourly_rate)
                    }
                    pricing["price_type"]?.asString == "daily_rate" -> {
                        getString(R.string.text_daily_rate)
                    }
                    pricing["price_type"]?.asString == "standard_rate_per_km" -> {
                        getString(R.string.text_std_rate_km)
                    }
                    pricing["price_type"]?.asString == "per_km_band" -> {
                        getString(R.string.text_per_km_band)
                    }
                    else -> ""
                }
                val distance = pricing["distance"]?.asString
                val rate = pricing["rate"]?.asString
                val vatAmount = pricing["vat_amount"]?.asString
                val totalCost = pricing["total_cost"]?.asString

                // The currency labels are hidden here, and the standard branch shows them again,
                // so showing orders of both kinds in turn keeps them right.
                Utils.hideView(requireView().findViewById(R.id.tvCurrency1))
                Utils.hideView(requireView().findViewById(R.id.tvCurrency2))
                requireView().findViewById<TextView>(R.id.tvBaseFee).text = priceType
                requireView().findViewById<TextView>(R.id.tvDistanceCost).text = distance
                requireView().findViewById<TextView>(R.id.tvDestinationsCost).text = rate
                requireView().findViewById<TextView>(R.id.tvInsuranceCost).text = vatAmount
                requireView().findViewById<TextView>(R.id.tvTotalCost).text = totalCost

                val rawPriceType = pricing["price_type"]
                // Like the lookups above, an absent price_type is treated as not hourly.
                if (rawPriceType?.asString == "hourly_rate") {
                    Utils.showView(requireView().findViewById(R.id.llHour))
                    val hours = pricing["hours"]?.asString
                    // The hours value is shown without the currency label of its row.
                    Utils.hideView(requireView().findViewById(R.id.tvCurrency5))
                    requireView().findViewById<TextView>(R.id.tvHours).text = hours
                }
            }

            requireView().findViewById<ImageView>(R.id.ivVendorIcon).setImageResource(Utils.getVendorOrderHistoryIcon(order.vendorType))

            // Destinations come before docs, and each method clears its own container, so a
            // repeated call replaces rows instead of adding to them.
            addPathDestinations(order)
            addDeliveryDocs(order)
        } catch (e: JSONException) {
            // The error is only logged, so fields set before the failure stay on screen.
            Timber.e(e)
        }
    }
}
