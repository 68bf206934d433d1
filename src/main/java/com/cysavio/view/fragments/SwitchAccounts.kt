/*
 * Bottom sheet for switching between the personal and business accounts held in StorageUtils.
 * updateAccountViews shows a row only for an account that exists. A click collapses the sheet,
 * stores the chosen default account, then has the order fragment reload the user and the order
 * form refresh its payment label. Injection runs in onCreateView; the host and listeners are set
 * up in onViewCreated, so the synthetic views are ready.
 */
package com.cysavio.view.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.ralmedex.co.ke.sendyy.R
import com.cysavio.classes.others.AnalyticsTracker
import com.cysavio.model.UserItem
import com.cysavio.utilities.StorageUtils
import com.cysavio.utilities.Utils
import com.cysavio.view.activities.MainActivity
import kotlinx.android.synthetic.main.fragment_switch_accounts.*
import javax.inject.Inject

class SwitchAccounts : Fragment(), View.OnClickListener {
  lateinit var rootView: View
  @Inject lateinit var analytics: AnalyticsTracker

  private var activity: MainActivity? = null
  private var currentUser: UserItem? = null

  private fun setupViews() {
    activity = getActivity() as MainActivity?
    currentUser = StorageUtils.user
    fabBack.setOnClickListener(this)
    llPersonalAccount.setOnClickListener(this)
    llBusinessAccount.setOnClickListener(this)
  }

  /**
   * Both rows are hidden first, so a row for an account no longer stored does not stay visible
   * from an earlier call.
   */
  fun updateAccountViews() {
    Utils.hideView(llPersonalAccount)
    Utils.hideView(llBusinessAccount)

    val personalAccount = StorageUtils.getPersonalAccount()
    if (personalAccount != null) {
      Utils.showView(llPersonalAccount)
      tvPersonalEmailAddress.text = personalAccount.emailAddress
    }

    val businessAccount = StorageUtils.getBusinessAccount()
    if (businessAccount != null) {
      Utils.showView(llBusinessAccount)
      tvBusinessEmailAddress.text = businessAccount.emailAddress
    }
  }

  override fun onClick(view: View) {
    // Every click collapses the sheet first, including the back button and failed switches.
    activity?.bottomSheetUtils?.run {
      collapseBottomSheet(getBottomSheet(R.id.bsSwitchAccounts))
    }
    when (view.id) {
      R.id.fabBack -> {
        analytics.trackEvent("Go Back")
      }
      R.id.llPersonalAccount -> {
        // Storage is checked again at click time because the row may have been shown from older
        // state. When the account is missing, a generic error is shown and the default account
        // stays unchanged.
        if (StorageUtils.getPersonalAccount() != null) {
          analytics.trackEvent("Switch To Personal Account")
          StorageUtils.setDefaultAccount("peer")
        } else {
          Utils.showMessage(getActivity(), R.string.text_generic_error)
        }
      }
      R.id.llBusinessAccount -> {
        if (StorageUtils.getBusinessAccount() != null) {
          analytics.trackEvent("Switch To Business Account")
          StorageUtils.setDefaultAccount("biz")
        } else {
          Utils.showMessage(getActivity(), R.string.text_generic_error)
        }
      }
    }
    // These refreshes run after every click, so the forms reread the user even when nothing was
    // switched.
    activity?.bottomSheetUtils?.orderFragment?.reloadUser()
    activity?.bottomSheetUtils?.orderFormFragment?.updatePaymentAccountLabel()
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    rootView = inflater.inflate(R.layout.fragment_switch_accounts, container, false)
    Utils.component?.inject(this)
    return rootView
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    setupViews()
  }

  override fun onDestroyView() {
    super.onDestroyView()
  }
}
