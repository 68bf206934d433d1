/*
 * Lets the user pick a pickup date and time, checks the pick against vendor rules and an earliest
 * allowed time, and pushes the result to the order forms held by the host's bottomSheetUtils.
 * loadInitialSchedule seeds state from the activity's selected date or the selected vendor's eta.
 * An accepted date pick then opens the time picker. Every accepted value passes through
 * applyScheduledDate, which updates the labels, logs analytics and propagates. calendar is created
 * in initViews, so loadInitialSchedule and the pickers must run after onViewCreated.
 */
package com.cysavio.view.fragments

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.google.firebase.analytics.ktx.ParametersBuilder
import com.ralmedex.co.ke.sendyy.R
import com.cysavio.classes.others.AnalyticsTracker
import com.cysavio.classes.others.FirebaseAnalyticsHelper
import com.cysavio.model.VendorOptionItem
import com.cysavio.utilities.DateTimeUtils
import com.cysavio.utilities.Utils
import com.cysavio.view.activities.MainActivity
import kotlinx.android.synthetic.main.fragment_schedule.*
import org.joda.time.DateTime
import java.util.Calendar
import java.util.Date
import java.util.Locale
import javax.inject.Inject

class Schedule : Fragment(), View.OnClickListener {
  lateinit var rootView: View
  private var activity: MainActivity? = null
  @Inject lateinit var analytics: AnalyticsTracker
  @Inject lateinit var googleAnalyticsProvider: FirebaseAnalyticsHelper

  /**
   * Follows scheduledDate after each accepted pick and supplies the pickers' initial values; null
   * until initViews runs.
   */
  private var calendar: Calendar? = null
  private var scheduledDate: Date? = null
  /**
   * Earliest allowed time. applyScheduledDate rejects anything strictly before it but accepts an
   * exact match.
   */
  private var eta: Date? = null
  private var vendorOption: VendorOptionItem? = null
  private var pendingScheduleDate: Date? = null
  /**
   * True only when the time picker produced the date; propagateScheduleToForms resets it after
   * every run.
   */
  private var userSelected: Boolean? = false

  private fun goBack() {
    analytics.trackEvent("Go Back")
    activity?.bottomSheetUtils?.processBackPress()
  }

  /**
   * When the last pick came from the time picker and Utils.isEntrepriseVendor accepts the vendor,
   * pendingScheduleDate takes scheduledDate. The date then goes to three forms, and any of them
   * may be absent.
   */
  private fun propagateScheduleToForms() {
    if (userSelected!!) {
      if (Utils.isEntrepriseVendor(vendorOption?.vendorId)) {
        pendingScheduleDate = if (pendingScheduleDate == null) {
          scheduledDate
        } else {
          scheduledDate
        }
      }
    }

    activity?.bottomSheetUtils?.orderFragment?.setScheduleTime(scheduledDate)
    activity?.bottomSheetUtils?.orderFormFragment?.setPickUpTime(scheduledDate)
    activity?.bottomSheetUtils?.interCountyOrderForm?.setScheduleTime(scheduledDate)
    userSelected = false
  }

  private fun showTimePicker(vendorId: Int?) {
    val timePickerListener = TimePickerDialog.OnTimeSetListener { view, hourOfDay, Minute ->
      // vendors 22 and 21 only accept times from 07:00 up to 17:00
      if (vendorId == 22 || vendorId == 21) {
        // For example 16:59 passes, while 17:00 and 06:30 are rejected, because the hour alone is
        // compared.
        if (hourOfDay >= 17 || hourOfDay < 7) {
          Utils.showMessage(requireActivity(), R.string.text_order_standard_time_error)
          // Reopening from inside the listener makes the user retry; the dialog starts from
          // calendar, which has not changed.
          showTimePicker(vendorId)
          return@OnTimeSetListener
        }
      }

      val cal = Calendar.getInstance(Locale.getDefault())
      // Starting from scheduledDate keeps the previously chosen day, so only the hour and minute
      // change.
      cal.time = scheduledDate
      cal.set(Calendar.HOUR_OF_DAY, hourOfDay)
      cal.set(Calendar.MINUTE, Minute)
      applyScheduledDate(cal.time, true)
    }
    val hour = calendar!![Calendar.HOUR_OF_DAY]
    val minute = calendar!![Calendar.MINUTE]
    // The last argument false gives a 12-hour clock display.
    val dialog = TimePickerDialog(activity, R.style.datePickerDialogTheme, timePickerListener, hour, minute, false)
    dialog.show()
  }

  private fun applyScheduledDate(date: Date, user: Boolean) {
    // Set before validation, so a rejected pick still leaves this flag updated.
    this@Schedule.userSelected = user

    // With eta at 10:00, a pick of 09:30 is rejected and nothing else changes, while 10:00 and
    // 10:15 are both accepted.
    if (eta != null && !date.after(eta) && date != eta) {
      Utils.showMessage(activity, R.string.text_schedule_past_error)
      return
    }

    this@Schedule.scheduledDate = date
    // Keeps the next picker dialog opening at the accepted value.
    calendar!!.time = scheduledDate!!

    val bundle = ParametersBuilder()
    val time = DateTimeUtils.formatDateToTimeString(scheduledDate!!)
    // The time parameter is added only when formatting succeeds, but the event is logged either
    // way.
    if (time != null) {
      bundle.param("time", time)
    }
    googleAnalyticsProvider.logEventWithParams("add_time", bundle)

    tvScheduleDate.text = DateTimeUtils.formatScheduleDate(scheduledDate!!)
    tvScheduleTime.text = DateTimeUtils.formatDateToTimeString(scheduledDate!!)
    propagateScheduleToForms()
  }

  private fun initViews() {
    activity = getActivity() as MainActivity?
    calendar = Calendar.getInstance()
    fabBack.setOnClickListener(this)
    fabClear.setOnClickListener(this)
    bSetTime.setOnClickListener(this)
    tvScheduleTime.setOnClickListener(this)
    tvScheduleDate.setOnClickListener(this)
  }

  override fun onClick(view: View) {
    when (view.id) {
      R.id.fabBack -> {
        goBack()
      }
      R.id.tvScheduleTime -> {
        showTimePicker(vendorOption?.vendorId)
      }
      R.id.tvScheduleDate -> {
        showDatePicker(vendorOption?.vendorId)
      }
      R.id.bSetTime -> {
        propagateScheduleToForms()
        goBack()
      }
      R.id.fabClear -> {
        // Only the activity's date and the order fragment are cleared here. This fragment's own
        // fields keep their values until loadInitialSchedule runs again.
        activity?.selectedDate = null
        activity?.bottomSheetUtils?.orderFragment?.setScheduleTime(null)
        goBack()
      }
    }
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    rootView = inflater.inflate(R.layout.fragment_schedule, container, false)
    Utils.component?.inject(this)
    return rootView
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    initViews()
  }

  fun loadInitialSchedule() {
    eta = activity?.selectedDate
    vendorOption = activity?.bottomSheetUtils?.orderFragment?.getSelectedVendor()
    // Clearing is hidden when no explicit date was chosen and the vendor's eta is used. It is
    // shown otherwise, including when both are null.
    if (eta == null && vendorOption != null) {
      fabClear.hide()
      eta = vendorOption?.eta
    } else {
      fabClear.show()
    }
    if (eta != null) {
      scheduledDate = eta
      calendar?.time = scheduledDate
      // scheduledDate keeps the chosen date, while eta is replaced before applyScheduledDate. The
      // past-date check therefore compares the kept date against the new value.
      eta = DateTimeUtils.getScheduleTime(vendorOption)
      applyScheduledDate(scheduledDate!!, false)
    }
  }

  fun showDatePicker(vendorId: Int?) {
    val dateListener = DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
      val cal = Calendar.getInstance(Locale.getDefault())
      cal.time = calendar?.time
      // Calls Calendar.set(year, month, date), keeping the time of day from calendar; monthOfYear
      // is zero-based, matching Calendar.
      cal[year, monthOfYear] = dayOfMonth
      val bundle = ParametersBuilder()
      // Logged before the Sunday check, so rejected days are logged as well.
      bundle.param("date", DateTimeUtils.formatOrderFormEtaTime(cal.time))
      googleAnalyticsProvider.logEventWithParams("add_date", bundle)
      // vendors 22 and 21 cannot be scheduled on a Sunday
      if (vendorId == 22 || vendorId == 21) {
        if (cal[Calendar.DAY_OF_WEEK] == Calendar.SUNDAY) {
          Utils.showMessage(requireActivity(), R.string.text_order_standard_day_error)
          showDatePicker(vendorId)
          return@OnDateSetListener
        }
      }
      // The time picker opens even when applyScheduledDate rejects the date. Its listener then
      // builds on the older scheduledDate.
      applyScheduledDate(cal.time, false)
      showTimePicker(vendorId)
    }
    val year = calendar!![Calendar.YEAR]
    val month = calendar!![Calendar.MONTH]
    val day = calendar!![Calendar.DATE]
    val dialog = DatePickerDialog(activity!!, R.style.datePickerDialogTheme, dateListener, year, month, day)
    // Selectable range runs from today's midnight to the midnight 31 days ahead, both in local
    // time.
    dialog.datePicker.minDate = DateTime()
      .withTimeAtStartOfDay()
      .millis
    dialog.datePicker.maxDate = DateTime()
      .plusDays(31)
      .withTimeAtStartOfDay()
      .millis
    dialog.show()
  }

  /**
   * Read only by propagateScheduleToForms, which may overwrite it.
   */
  fun setPendingScheduleDate(date: Date?) {
    pendingScheduleDate = date
  }
}
