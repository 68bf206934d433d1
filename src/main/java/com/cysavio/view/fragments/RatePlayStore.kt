/*
 * Shows a prompt asking the user to rate the app, inside a bottom sheet of the host MainActivity.
 * The yes button opens the store link from resources with an ACTION_VIEW intent, records the
 * rating in StorageUtils and collapses all bottom sheets; the no button only collapses them.
 * Injection runs in onCreateView, and listeners attach in onViewCreated once the layout's
 * synthetic views exist.
 */
package com.cysavio.view.fragments

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import app.network.callbacks.OrderViewModel
import com.ralmedex.co.ke.sendyy.R
import com.cysavio.classes.others.AnalyticsTracker
import com.cysavio.utilities.StorageUtils
import com.cysavio.utilities.Utils
import com.cysavio.view.activities.MainActivity
import kotlinx.android.synthetic.main.fragment_rate_play_store.*
import javax.inject.Inject

class RatePlayStore : Fragment(), View.OnClickListener {
  lateinit var rootView: View
  /**
   * Host activity, set in initViewModel; the null-safe calls mean collapsing quietly does nothing
   * while it is unset.
   */
  private var activity: MainActivity? = null
  private lateinit var viewModel: OrderViewModel

  @Inject lateinit var analytics: AnalyticsTracker

  private fun collapseAllSheets() {
    activity?.bottomSheetUtils?.collapseAllBottomSheets()
  }

  private fun closeSheets() {
    collapseAllSheets()
  }

  private fun rateOnPlayStore() {
    val browse = Intent(Intent.ACTION_VIEW)
    browse.data = Uri.parse(getString(R.string.ralmedex_play_store_link))
    startActivity(browse)
    // Saved only after startActivity returns, so if no app can handle the link the call throws and
    // neither the flag nor the collapse happens.
    StorageUtils.saveHasRatedPlayStore()
    collapseAllSheets()
  }

  private fun initViewModel() {
    // The cast throws ClassCastException under any other host, and the following line's !! throws
    // if the fragment is not attached.
    activity = getActivity() as MainActivity?
    viewModel = ViewModelProviders.of(activity!!).get(OrderViewModel::class.java)
  }

  private fun setClickListeners() {
    bYesFeedback.setOnClickListener(this)
    bNoFeedback.setOnClickListener(this)
  }

  override fun onClick(view: View?) {
    // Matches the clicked view by equality against the synthetic button references; any other view
    // does nothing.
    when (view) {
      bYesFeedback -> {
        rateOnPlayStore()
      }
      bNoFeedback -> {
        closeSheets()
      }
    }
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    rootView = inflater.inflate(R.layout.fragment_rate_play_store, container, false)
    // analytics is only usable after this line, so nothing before onCreateView may touch it.
    Utils.component?.inject(this)
    return rootView
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    initViewModel()
    setClickListeners()
  }

  override fun onDestroyView() {
    super.onDestroyView()
  }
}
