/*
 * Shows a confirmation dialog for an inter-county order, filled from MainActivity's selected
 * locations and its order form, and confirms the order by itself when a 15-second countdown ends.
 * newInstance stores the order JSON as a string argument, and onCreate parses it back into
 * orderData. onViewCreated starts the timer, wires the three buttons and fills the summary fields.
 * Yes sets the form's cancelled flag to false, notifies the form and passes orderData to
 * orderFragment.placeInterCountyOrder. No sets the flag to true and notifies the form, while the
 * close icon only dismisses. onDestroy stops the timer.
 */
package com.cysavio.view.fragments

import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.ralmedex.co.ke.sendyy.R
import com.cysavio.utilities.gone
import com.cysavio.utilities.show
import com.cysavio.view.activities.MainActivity

class InterCountyConfirmSheet : DialogFragment(), View.OnClickListener {

    private var orderData: JsonObject? = null
    private var activity: MainActivity? = null
    /**
     * Milliseconds left on the countdown; each tick overwrites it so the label can show the
     * remaining whole seconds.
     */
    private var remainingMillis: Long = 15000
    /**
     * Assigned only in startTimer, which runs from onViewCreated; onDestroy reads it, so that call
     * relies on the view having been created.
     */
    private lateinit var countDownTimer: CountDownTimer

    companion object {
        /**
         * The JsonObject is turned into a JSON string under "data" because a Bundle cannot hold a
         * Gson tree directly.
         */
        fun newInstance(interCountyData: JsonObject): DialogFragment {
            val dialogFragment = InterCountyConfirmSheet()
            val bundle = Bundle()
            bundle.putString("data", Gson().toJson(interCountyData))
            dialogFragment.arguments = bundle
            return dialogFragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_intercounty_hakikisha, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The !! throws if the "data" argument is missing; instances built through newInstance
        // always carry it.
        orderData = Gson().fromJson(arguments?.getString("data")!!, JsonObject::class.java)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The host must be MainActivity, otherwise the cast throws ClassCastException.
        activity = requireActivity() as MainActivity
        startCountdown()
        findViewById(R.id.ivCancel).setOnClickListener(this)
        findViewById(R.id.btnYes).setOnClickListener(this)
        findViewById(R.id.btnNo).setOnClickListener(this)

        val tvPickup = findViewById(R.id.tvPickUpName) as TextView
        tvPickup.text = getPickUpName()

        val tvDestination = findViewById(R.id.tvDestinationName) as TextView
        tvDestination.text = getDestinationName()

        val tvPackageType = findViewById(R.id.tvPackageType) as TextView
        val packageType = activity?.bottomSheetUtils?.interCountyOrderForm?.getPackageType()
        tvPackageType.text = packageType

        val tvPickUpType = findViewById(R.id.tvPickUpType) as TextView
        var pickUpType = activity?.bottomSheetUtils?.interCountyOrderForm?.getPickUpTypeSpinner()?.selectedItem
        tvPickUpType.text = pickUpType.toString()

        // The notes from the additional instructions are shown in the view with id
        // tvRecipientName.
        val additionalInstructions = findViewById(R.id.tvRecipientName) as TextView
        var mAdditionalInstructions = activity?.bottomSheetUtils?.interCountyOrderForm?.getAdditionalInstructions()?.notes
        additionalInstructions.text = mAdditionalInstructions


        val recipientNumber = findViewById(R.id.tvRecipientPhone) as TextView
        var mRecipientNumber = activity?.bottomSheetUtils?.interCountyOrderForm?.getAdditionalInstructions()?.recipientPhone
        recipientNumber.text = mRecipientNumber


        // Only spinner position 1 shows the nearest collection centre row; any other position
        // hides it.
        if (activity?.bottomSheetUtils?.interCountyOrderForm?.getPickUpTypeSpinner()?.selectedItemPosition == 1) {
            (findViewById(R.id.llNearestCollectionCentre) as LinearLayout).show()
            val tvNearestCentre = findViewById(R.id.tvNearestCollectionCentre) as TextView
            val nearestCentre = activity?.bottomSheetUtils?.interCountyOrderForm?.getNearestCollectionCentre()
            tvNearestCentre.text = nearestCentre
        } else {
            (findViewById(R.id.llNearestCollectionCentre) as LinearLayout).gone()
        }
        // The else branch does not change the row's visibility; it only sets the title to the
        // selected-package text and shows the destination spinner's selected item.
        if (activity?.bottomSheetUtils?.interCountyOrderForm?.getDestinationOptionSpinner()?.selectedItemPosition == 1) {
            (findViewById(R.id.llDestinationCollectionCentre) as LinearLayout).show()
            (findViewById(R.id.tvDestinationCollectionCentreTitle) as TextView).text = getString(R.string.package_delivery_statement)

            val tvAramexPaymentType = findViewById(R.id.tvDestinationCollectionCentre) as TextView
            tvAramexPaymentType.text = activity?.bottomSheetUtils?.interCountyOrderForm?.getDestinationCollectionCentre()
        } else {
            (findViewById(R.id.tvDestinationCollectionCentreTitle) as TextView).text = getString(R.string.selected_package_option)
            (findViewById(R.id.tvDestinationCollectionCentre) as TextView).text = activity?.bottomSheetUtils?.interCountyOrderForm?.getDestinationOptionSpinner()?.selectedItem.toString()
        }
    }

    /**
     * Returns the first selected location's placeName, or an empty string when the list is null or
     * empty or the name is null.
     */
    private fun getPickUpName(): String {
        val selectedLocations = activity?.selectedLocations
        var pickUpName = ""
        if (selectedLocations != null && !selectedLocations.isEmpty()) {
            pickUpName = selectedLocations[0].placeName ?: ""
        }
        return pickUpName
    }

    private fun getDestinationName(): String {
        var destinationName = ""
        // The destination is read from index 1 whenever there are at least two selected locations.
        // With fewer, the name stays empty.
        if ((activity?.selectedLocations?.size ?: 0) >= 2) {
            destinationName = activity?.selectedLocations?.get(1)?.placeName.toString()
        }
        return destinationName
    }

    /**
     * Each branch looks the view up again by id and compares it with the clicked view; View does
     * not override equals, so this is an identity match.
     */
    override fun onClick(view: View?) {
        when (view) {
            findViewById(R.id.ivCancel) -> {
                dismiss()
            }
            findViewById(R.id.btnYes) -> {
                confirmOrder()
            }
            findViewById(R.id.btnNo) -> {
                cancelOrder()
            }
        }
    }

    /**
     * The cancelled flag is set before onOrderCancelled so the form already sees the new state
     * when it is notified.
     */
    private fun cancelOrder() {
        activity?.bottomSheetUtils?.interCountyOrderForm?.setOrderCancelled(true)
        activity?.bottomSheetUtils?.interCountyOrderForm?.onOrderCancelled()
        dismiss()
    }

    /**
     * If orderData is null, nothing happens and the dialog stays open.
     */
    private fun confirmOrder() {
        orderData?.let {
            activity?.bottomSheetUtils?.interCountyOrderForm?.setOrderCancelled(false)
            activity?.bottomSheetUtils?.interCountyOrderForm?.onOrderConfirmed()
            activity?.bottomSheetUtils?.orderFragment?.placeInterCountyOrder(it)
            dismiss()
        }
    }

    private fun startCountdown() {
        startTimer()
    }

    private fun startTimer() {
        // Ticks every 1000 ms. For example, 14,300 ms left gives 14 on the label, because the
        // integer division drops the fraction.
        countDownTimer = object : CountDownTimer(remainingMillis, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                remainingMillis = millisUntilFinished
                updateCountdownText()
            }

            // callOnClick routes through onClick to confirmOrder, just as a tap on Yes would.
            override fun onFinish() {
                countDownTimer.cancel()
                // When time runs out the order is confirmed automatically
                requireView().findViewById<Button>(R.id.btnYes).callOnClick()
            }
        }.start()
    }

    fun updateCountdownText() {
        val seconds = (remainingMillis / 1000).toInt().toString()
        val countDownText = requireView().findViewById<TextView>(R.id.tvCountDown)
        countDownText.text = resources.getString(R.string.count_down_seconds, seconds)
    }

    /**
     * Lookups go through requireView, which throws when called before onCreateView or after
     * onDestroyView.
     */
    private fun findViewById(id: Int): View {
        return requireView().findViewById<View>(id)
    }

    /**
     * Cancelling stops later ticks and onFinish, so a destroyed dialog cannot confirm the order by
     * itself.
     */
    override fun onDestroy() {
        countDownTimer.cancel()
        super.onDestroy()
    }


}
