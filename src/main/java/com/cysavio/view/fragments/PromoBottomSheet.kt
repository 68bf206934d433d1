/*
 * Shows a bottom sheet that lists the user's promo codes or, when there are none, a form for
 * entering a new one. After the view is created, setup takes an OrderViewModel scoped to the
 * hosting activity and observes its promo code list. Each list result switches visibility between
 * the list with its redeem button and the entry form. Submitting the form sends the trimmed code
 * through the same view model. On success it stores the amount and code in shared preferences and
 * observes the list again. Views are reached through synthetic layout bindings, so they can only
 * be touched after inflation.
 */
package com.cysavio.view.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.ralmedex.co.ke.sendyy.R
import com.cysavio.utilities.Utils
import com.cysavio.utilities.getAfterCheck
import com.cysavio.view.activities.MainActivity
import com.cysavio.view.activities.PromoCode
import app.adapters.PromoAdapter
import app.api.entities.ResultStatus
import app.network.callbacks.OrderViewModel
import kotlinx.android.synthetic.main.bottomsheet_promo.*

class PromoBottomSheet : BottomSheetDialogFragment(), View.OnClickListener {
    // Holds the host cast to MainActivity; it stays null until setupViews runs.
    private var activity: MainActivity? = null
    // Rebuilt and attached to rvPromoOrder on every successful list result, so it must not be read
    // before the first SUCCESS.
    private lateinit var promoItemAdapter: PromoAdapter
    // Taken from the activity's ViewModelProviders scope, so the sheet shares one OrderViewModel
    // instance with anything else using that activity.
    private lateinit var viewModel: OrderViewModel


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.bottomsheet_promo, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Setup runs here because the synthetic view references resolve only after onCreateView
        // has returned the inflated layout.
        setupViews()
    }

    private fun setupViews() {
        // The cast yields null when the fragment is not attached, and the !! on the next line then
        // throws, so setup needs an attached MainActivity.
        activity = getActivity() as MainActivity?
        viewModel = ViewModelProviders.of(activity!!).get(OrderViewModel::class.java)
        val layoutManager = LinearLayoutManager(getActivity())
        rvPromoOrder.layoutManager = layoutManager
        // The fragment handles clicks for all three views and dispatches them by view id in
        // onClick.
        btnRedeemPromo.setOnClickListener(this)
        tvNewPromoCode.setOnClickListener(this)
        btnBottomPromo.setOnClickListener(this)
        observePromoOrders()
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.tvNewPromoCode -> {
                // Switch back to the form for entering a new promo code
                Utils.hideView(rvPromoOrder)
                Utils.hideView(btnRedeemPromo)
                Utils.showView(bottomSheetAddPromo)
                Utils.hideView(tvNewPromoCode)
                Utils.hideView(llPromoCode)
            }
            R.id.btnBottomPromo -> {
                submitPromoCode()
            }
            // Redeeming sends no request; it only confirms and closes the sheet, and the values
            // submitPromoCode wrote stay in shared preferences.
            R.id.btnRedeemPromo -> {
                Toast.makeText(context, R.string.text_promo_code_process_success, Toast.LENGTH_SHORT)
                    .show()
                dismiss()
            }
        }
    }

    private fun observePromoOrders() {
        val layoutManager = LinearLayoutManager(getActivity())
        rvPromoOrder.layoutManager = layoutManager
        // Each call registers another observer bound to the fragment's lifecycle.
        viewModel.getPromoCodes().observe(this, Observer {
            when (it.status) {
                ResultStatus.SUCCESS -> {
                    val job = PromoCode()
                    val dataList =
                        job.parsePromoCodes(it.json!!.asJsonObject)
                    promoItemAdapter =
                        PromoAdapter(
                            dataList,
                            getActivity()!!
                        )
                    rvPromoOrder.adapter = promoItemAdapter
                    promoItemAdapter.notifyDataSetChanged()


                    // Show the saved promo codes if there are any, otherwise the entry form
                    if (dataList.isNotEmpty()) {
                        Utils.showView(rvPromoOrder)
                        Utils.showView(btnRedeemPromo)
                        Utils.hideView(bottomSheetAddPromo)
                        Utils.showView(llPromoCode)
                    } else {
                        Utils.hideView(rvPromoOrder)
                        Utils.hideView(btnRedeemPromo)
                        Utils.showView(bottomSheetAddPromo)
                        Utils.hideView(llPromoCode)
                        Utils.hideView(tvNewPromoCode)
                    }
                }
                // Hides both the list and the form, then shows the message and the reason
                // separately, each only when the status field is false and getAfterCheck finds it.
                ResultStatus.ERRORMESSAGE -> {
                    Utils.hideView(rvPromoOrder)
                    Utils.hideView(bottomSheetAddPromo)
                    it.json?.let { error ->
                        if (!error["status"].asBoolean) {
                            val msg = getAfterCheck(error, "message")?.asString
                            if (msg != null) {
                                Utils.showMessageFromString(requireContext(), msg)
                            }
                            val reason = getAfterCheck(error, "reason")?.asString
                            if (reason != null) {
                                Utils.showMessageFromString(requireContext(), reason)
                            }
                        }
                    }

                }
                else -> {
                    // Any other status, such as LOADING, hides both the list and the form until a
                    // later result arrives.
                    Utils.hideView(rvPromoOrder)
                    Utils.hideView(bottomSheetAddPromo)
                }
            }
        })
    }

    private fun submitPromoCode() {
        // For example, "  SAVE10 " is sent and stored as "SAVE10"; an empty field is still sent as
        // an empty string.
        val promoCode: String =
            etBottomPromoName.text.trim().toString()
        viewModel.processPromoCode(promoCode)
            .observe(this, Observer {
                when (it.status) {
                    // A refused code: the error that follows it shows the code as invalid.
                    ResultStatus.ERRORMESSAGE -> return@Observer
                    ResultStatus.SUCCESS -> {
                        val amount =
                            it.json!!.asJsonObject["message"].asDouble
                        Utils.sharedPreferenceWrite(getActivity()!!, "promoAmount", amount)
                        Utils.sharedPreferenceWrite(getActivity()!!, "promoName", promoCode)
                        Utils.hideView(rvPromoOrder)
                        Utils.hideView(btnRedeemPromo)
                        Utils.showView(bottomSheetAddPromo)
                        Utils.hideView(llPromoCode)
                        Utils.hideView(tvNewPromoCode)
                        Toast.makeText(
                            context,
                            getString(R.string.processing_promo_code),
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                    // LOADING returns early, so the list is reloaded only after a final SUCCESS.
                    ResultStatus.LOADING -> return@Observer
                    else -> {
                        // Any other status reports an invalid code and closes the sheet without
                        // reloading the list.
                        Toast.makeText(context, R.string.text_invalid_promo_code, Toast.LENGTH_SHORT)
                            .show()
                        this.dismiss()
                        return@Observer
                    }
                }
                // Reload the promo codes after a processed request
                observePromoOrders()
            })
    }

}
