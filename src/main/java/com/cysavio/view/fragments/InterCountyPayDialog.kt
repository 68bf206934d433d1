/*
 * Shows a dialog that asks the user to pay an inter-county charge and starts that payment.
 * newInstance writes the order JsonObject into the arguments as JSON text, and onCreate parses it
 * back into payload. onViewCreated fills the description from payload and wires both buttons to
 * onClick, and submitPayment reads the price, currency, order number and vendor from the same
 * payload. The request runs through the OrderViewModel shared with MainActivity, and its LiveData
 * drives the pay button, the progress bar and the closing of the dialog.
 */
package com.cysavio.view.fragments

import timber.log.Timber
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import app.api.ApiResult
import app.api.entities.ResultStatus
import app.network.callbacks.OrderViewModel
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.ralmedex.co.ke.sendyy.R
import com.cysavio.utilities.Utils
import com.cysavio.utilities.getAfterCheck
import com.cysavio.utilities.gone
import com.cysavio.utilities.show
import com.cysavio.view.activities.MainActivity
import org.json.JSONException

class InterCountyPayDialog : DialogFragment(), View.OnClickListener{

    companion object Factory {
        /**
         * A Bundle cannot hold a JsonObject, so the payload travels as JSON text under the key
         * "data", which onCreate reads; arguments kept this way survive the fragment being
         * recreated.
         */
        fun newInstance(data: JsonObject): DialogFragment {
            val dialog = InterCountyPayDialog()
            val bundle = Bundle()
            bundle.putString("data", Gson().toJson(data))
            dialog.arguments = bundle

            return dialog
        }
    }

    /**
     * Parsed from the arguments in onCreate; it is null when no "data" argument was set, and then
     * submitPayment sends no request.
     */
    private var payload: JsonObject? = null
    private var viewModel: OrderViewModel? = null
    private lateinit var mainActivity: MainActivity

    override fun onClick(view: View?) {
        // Views are matched by identity against the ones found by id, so a click from any other
        // view is ignored.
        if ( view === requireView().findViewById<ImageButton>(R.id.btn_close)){
            dismiss()
        }else if ( view === requireView().findViewById<Button>(R.id.btn_pay)){
            submitPayment()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val gson = Gson()
        payload = gson.fromJson(arguments?.getString("data"), JsonObject::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View?
    {
        // Injection runs only when Utils provides a component; with none, the layout is still
        // inflated.
        Utils.getComponent()?.inject(this)

        return inflater.inflate(R.layout.dialog_inter_county_pay, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The host must be MainActivity or this cast throws; scoping the view model to the
        // activity gives this dialog the same instance that other fragments of MainActivity get.
        mainActivity = requireActivity() as MainActivity
        viewModel = ViewModelProviders.of(mainActivity).get(OrderViewModel::class.java)

        val amount = payload?.getAfterCheck("price")?.asInt
        val currency = payload?.getAfterCheck("currency")?.asString
        // The format arguments go in the order location, currency, price, and the string
        // resource's placeholders must follow that order.
        requireView().findViewById<TextView>(R.id.tv_pay_desc).text = String.format(getString(R.string.cross_counyt_pay_desc), payload?.getAfterCheck("location")?.asString, currency, amount)
        requireView().findViewById<ImageButton>(R.id.btn_close).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.btn_pay).setOnClickListener(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


    private fun submitPayment() {
         val amount = payload?.getAfterCheck("price")?.asInt
        val currency = payload?.getAfterCheck("currency")?.asString
        val orderNo = payload?.getAfterCheck("inter_county_info")?.asJsonObject?.getAfterCheck("order_no")?.asString
        val vendor = payload?.getAfterCheck("vendor_id")?.asInt
        // Without a price nothing is sent and the click has no visible effect. Currency, order
        // number and vendor are passed on even when null, and the order number comes from the
        // nested inter_county_info object.
        if (amount != null) {
            (requireView().findViewById(R.id.btn_pay) as Button).gone()
            (requireView().findViewById(R.id.pb_payment) as ProgressBar).show()
            // Observing with the fragment as lifecycle owner stops updates once the dialog is
            // destroyed.
            viewModel?.processMpesaPayment(amount, currency, orderNo, vendor)?.observe(this, object : Observer<ApiResult> {
                override fun onChanged(it: ApiResult?) {
                    // ERROR, the last result of a failed request, shows the generic error and
                    // brings the pay button back; LOADING leaves the progress bar showing.
                    when (it!!.status) {
                        ResultStatus.SUCCESS -> {
                            val response = it.json

                            // A success that carries no json leaves the progress bar showing and
                            // the dialog open.
                            if (response != null) {
                                try {
                                    // Whatever the server's boolean status is, the dialog closes;
                                    // only the message differs.
                                    if (response.get("status").asBoolean) {
                                        Utils.showMessage(activity, R.string.inter_county_pay_message)
                                        dismiss()
                                    } else {
                                        Utils.showMessage(activity, R.string.text_generic_error)
                                        dismiss()
                                    }

                                } catch (e: JSONException) {
                                    Timber.e(e)
                                    Utils.showMessage(activity, R.string.text_generic_error)

                                    dismiss()
                                }
                            }

                        }
                        ResultStatus.ERROR -> {
                            view?.findViewById<ProgressBar>(R.id.pb_payment)?.gone()
                            view?.findViewById<Button>(R.id.btn_pay)?.show()
                            Utils.showMessage(activity, R.string.text_generic_error)
                        }
                        else -> {}
                    }
                }
            })
        }
    }
}
