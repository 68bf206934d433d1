/*
 * Shows a non-cancellable dialog where the user either picks a new pickup date and time for an
 * order or goes on to cancel it. Tapping the pickup text runs a chain: a date picker, then a time
 * picker, then updateScheduleTime, which stores the choice in selectedTime and shows it. The OK
 * button passes selectedTime through validateSchedule to scheduleOrder, which sends it through the
 * repository and observes the result. The cancel-order button hands control back to the caller
 * through doAction.
 */
package app.dialog

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.os.Bundle
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.DatePicker
import android.widget.FrameLayout
import android.widget.TimePicker
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDialog
import androidx.lifecycle.Observer
import com.ralmedex.co.ke.sendyy.R
import com.cysavio.model.CancellationActionItem
import com.cysavio.model.CancellationReasonsItem
import com.cysavio.utilities.DateTimeUtils.formatDateToTimeString
import com.cysavio.utilities.DateTimeUtils.formatOrderFormEtaTime
import com.cysavio.utilities.DateTimeUtils.formatOrderTime
import com.cysavio.utilities.DateTimeUtils.formatScheduleDate
import com.cysavio.utilities.ErrorUtils.processError
import com.cysavio.utilities.Utils
import com.cysavio.utilities.Utils.showMessage
import com.cysavio.utilities.Utils.showMessageFromString
import com.cysavio.view.activities.MainActivity
import app.api.ApiResult
import app.api.entities.ResultStatus as ApiStatus
import app.network.callbacks.OrderViewModel
import kotlinx.android.synthetic.main.dialog_cancel_rechedule.*
import org.joda.time.DateTime
import timber.log.Timber
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * The activity must be a MainActivity, or the cast in the field initializer throws
 * ClassCastException at construction. A null orderId or repository makes scheduling do nothing.
 */
class CancelRescheduleDialog(
    private val activity: AppCompatActivity,
    private val orderId: String?,
    private val reasonsItem: CancellationReasonsItem,
    private val repository: OrderViewModel?,
    private val actionItem: CancellationActionItem?,
    private val doAction: () -> Unit,
) : AppCompatDialog(activity) {

    private var mainActivity: MainActivity = activity as MainActivity

    /**
     * Reset to the current moment each time the date picker opens, and its hour and minute seed
     * the time picker.
     */
    var calendar = Calendar.getInstance()
    /**
     * Set to now in setUpViews, then replaced by the picked date and later by the full date-time;
     * submitSchedule sends whatever it holds.
     */
    private var selectedTime: Date? = null

    private fun scheduleOrder(date: Date) {
        orderId?.let { orderId ->
            repository?.editScheduleTime(date, orderId)?.observe(activity, Observer<ApiResult> {
                when (it.status) {
                    ApiStatus.SUCCESS -> {
                        it.json?.let {
                            if (it["status"].asBoolean) {
                                tvPickUpTime.text =
                                    formatOrderFormEtaTime(date)
                                showMessage(
                                    activity,
                                    R.string.text_successful_schedule
                                )
                                dismiss()
                            }
                        }
                    }
                    ApiStatus.ERRORMESSAGE -> {
                        it.json?.let {
                            if (!it["status"].asBoolean) {
                                showMessageFromString(
                                    activity,
                                    it["reason"].asString
                                )
                            }
                        }
                    }
                    ApiStatus.ERROR -> {
                        showMessageFromString(
                            activity,
                            processError(it.throwable)
                        )
                    }
                    else -> {
                    }
                }
            })
        }
    }


    private fun validateSchedule(date: Date?) {

        // A missing time is reported with the same past-schedule message as a past time.
        if (date == null) {
            showMessage(
                activity,
                R.string.text_schedule_past_error
            )
            return
        }

        val dateNow = Calendar.getInstance().time

        // Date equality compares milliseconds, so only a time at or after the current millisecond
        // is sent; for example, a time one minute ago is rejected.
        if (date.after(dateNow) || date == dateNow) {
            scheduleOrder(date)

        } else {
            showMessage(
                activity,
                R.string.text_schedule_past_error
            )
        }

    }

    private fun showDatePicker(typeId: Int?) {
        calendar = Calendar.getInstance()
        val datePickerDialog = DatePickerDialog(
            activity, R.style.datePickerDialogTheme,
            DatePickerDialog.OnDateSetListener { _: DatePicker, year: Int, month: Int, day: Int ->
                val selectedCalendar =
                    Calendar.getInstance(Locale.getDefault()).apply {
                        // Copying calendar first keeps the current hour, minute and seconds. set
                        // then replaces only year, month and day, so the picked day carries the
                        // time of opening until the time picker overrides hour and minute.
                        time = calendar?.time
                        set(
                            year,
                            month,
                            day
                        )
                    }

                // Types 22 and 21 cannot be scheduled on a Sunday
                if ((typeId == 22 || typeId == 21) && (selectedCalendar.get(
                        Calendar.DAY_OF_WEEK
                    ) == Calendar.SUNDAY)
                ) {
                    showMessage(
                        activity,
                        R.string.text_order_standard_day_error
                    )
                    // After a Sunday pick the picker reopens, looping until another day is chosen
                    // or the picker is dismissed; selectedTime is left unchanged on rejection.
                    showDatePicker(typeId)
                    return@OnDateSetListener
                }
                selectedTime = selectedCalendar.time
                showTimePicker(typeId)
            },
            calendar[Calendar.YEAR],
            calendar[Calendar.MONTH],
            calendar[Calendar.DAY_OF_MONTH]
        )
        // Selectable days run from today's midnight to midnight 31 days ahead; for example, opened
        // on the 1st of a 30-day month, the last day offered is the 2nd of the next month.
        datePickerDialog.datePicker.minDate = DateTime().withTimeAtStartOfDay().millis
        datePickerDialog.datePicker.maxDate =
            DateTime().plusDays(31).withTimeAtStartOfDay().millis
        datePickerDialog.show()
    }

    private fun showTimePicker(typeId: Int?) {
        val timePickerDialog = TimePickerDialog(
            activity, R.style.datePickerDialogTheme, TimePickerDialog.OnTimeSetListener { _: TimePicker?, hourOfDay: Int, minute: Int ->
                // Types 22 and 21 can only be scheduled from 07:00 up to 17:00
                if ((typeId == 22 || typeId == 21) && (hourOfDay >= 17
                            || hourOfDay < 7)
                ) {
                    showMessage(
                        activity,
                        R.string.text_order_standard_time_error
                    )
                    showTimePicker(typeId)
                    return@OnTimeSetListener
                }

                val selectedCalendar =
                    Calendar.getInstance(Locale.getDefault()).apply {
                        // Starting from the stored date means only hour and minute change; without
                        // a stored date, today's date is used.
                        selectedTime?.let {
                            time = it
                        }
                        set(Calendar.HOUR_OF_DAY, hourOfDay)
                        set(Calendar.MINUTE, minute)
                    }

                updateScheduleTime(selectedCalendar.time)
            }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(
                Calendar.MINUTE
            ), false
        )
        timePickerDialog.show()
    }

    private fun updateScheduleTime(date: Date) {
        // Stored before the check, so a past pick still replaces the previous choice while the
        // label keeps the earlier value.
        selectedTime = date
        val now = Calendar.getInstance()

        if (now.time.before(selectedTime) || now.time.equals(
                selectedTime
            )
        ) {
            calendar.time = selectedTime
            tvPickUpTime.text = formatScheduleDate(
                selectedTime!!
            ) + " at " + formatDateToTimeString(selectedTime!!)
        } else {
            showMessage(
                activity,
                R.string.text_schedule_past_error
            )
        }
    }

    private fun submitSchedule() {
        Timber.d("selectedScheduleTime: $selectedTime")
        validateSchedule(selectedTime)
    }


    private fun setUpViews() {
        actionItem?.message?.let {
            description.text = it
        }

        ivClose.setOnClickListener { dismiss() }

        val dateNow = Calendar.getInstance().time

        // selectedTime is set before formatting, so if formatOrderTime throws, the exception is
        // logged and only the label keeps its layout text.
        try {
            selectedTime = dateNow
            tvPickUpTime.text = formatOrderTime(dateNow)
        } catch (e: Exception) {
            Timber.e(e)
        }

        tvPickUpTime.setOnClickListener {
            // Passing null skips the type-based Sunday and hour limits for pickers opened here.
            showDatePicker(null)
        }

        dialog_reschedule_button_ok.setOnClickListener {
            submitSchedule()
        }

        dialog_button_cancel_order.setOnClickListener {
            val reasonId = reasonsItem.reasonId
            val reason = reasonsItem.reason
            // Dismissing before doAction lets the caller's follow-up run with this dialog already
            // closed.
            dismiss()
            doAction()
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window?.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
        )
        setContentView(R.layout.dialog_cancel_rechedule)
        window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        )
        // Back presses and outside touches don't close it; only the close icon, a successful
        // schedule or the cancel-order button do.
        setCancelable(false)
        Utils.setUpDialogStatusBar(this)

        mainActivity = activity as MainActivity

        setUpViews()
    }
}
