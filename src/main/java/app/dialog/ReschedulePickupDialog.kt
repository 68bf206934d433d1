/*
 * Shows a non-cancellable dialog for moving an order's pickup to a new time, filled from a
 * ReallocationModel. Tapping the schedule text opens a date picker, which leads into a time
 * picker. The chosen instant is kept in selectedDate and shown on screen, and calendar keeps the
 * last accepted time so the next pickers open there. Confirm checks that selectedDate is not in
 * the past, then asks OrderViewModel to edit the schedule. It observes the result against the
 * activity's lifecycle and shows either a success message or the server's reason.
 */
package app.dialog

import timber.log.Timber
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.os.Bundle
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDialog
import androidx.lifecycle.Observer
import app.api.ApiResult
import app.api.entities.ResultStatus
import app.network.callbacks.OrderViewModel
import com.ralmedex.co.ke.sendyy.R
import com.cysavio.model.ReallocationModel
import com.cysavio.utilities.DateTimeUtils
import com.cysavio.utilities.ErrorUtils
import com.cysavio.utilities.Utils
import org.joda.time.DateTime
import java.util.Calendar
import java.util.Date
import java.util.Locale

class ReschedulePickupDialog (private val activity: AppCompatActivity, private val reallocationModel:ReallocationModel,
        private val repository: OrderViewModel?): AppCompatDialog (activity) {
    /**
     * Holds the day picked in the date picker, and later the full date and time. It is seeded from
     * the model's scheduleTime in setupViews and is the value sent on confirm.
     */
    private var selectedDate: Date? = null
    /**
     * Gives both pickers their starting values; it moves only when updatePickupTimeView accepts a
     * time that is not in the past.
     */
    var calendar:Calendar? = null
    init {
        calendar=Calendar.getInstance()
    }


    /**
     * Sends the new time for the model's order and reacts to each ApiResult the returned LiveData
     * emits while the activity is alive.
     */
    private fun doReschedule(date:Date) {
        // Without an order number nothing is sent and no message is shown.
        val orderNo = reallocationModel.orderNo ?: return
        repository?.editScheduleTime(date,orderNo)?.observe(activity, Observer<ApiResult> {
            when(it.status){
                ResultStatus.SUCCESS -> it.json?.let {data->
                    if(data.get("status").asBoolean){
                        findViewById<TextView>(R.id.XRES_TV_ORDER_SCHEDULE_TIME)!!.text = DateTimeUtils.formatOrderFormEtaTime(date)
                        Utils.showMessage(activity, R.string.text_successful_schedule)
                    }
                }
                // ERRORMESSAGE carries the server's own reason string, which is shown only when
                // its "status" is false.
                ResultStatus.ERRORMESSAGE -> it.json?.let {message->
                    if(!message.get("status").asBoolean) {
                        val reason = message.get("reason").asString
                        Utils.showMessageFromString(activity, reason)
                    }
                }
                // Request failures are turned into readable text by ErrorUtils.
                ResultStatus.ERROR -> Utils.showMessageFromString(activity, ErrorUtils.processError(it.throwable))
                else -> {}
            }
        })
    }


    private fun confirmPickup(date: Date?) {
        val newDate:Date
        // A missing time is reported with the same past-time message.
        if (date == null) {
            Utils.showMessage(activity, R.string.text_schedule_past_error)
            return
        }
        newDate = Date()
        // The time is compared to the current millisecond, so a time one second ahead passes and
        // one a second ago is refused.
        if (date.after(newDate) || date == newDate) {
            doReschedule(date)
        } else {
            Utils.showMessage(activity, R.string.text_schedule_past_error)
        }
        // Runs whether the request was sent or refused, so the dialog closes in both cases while
        // the observer in doReschedule keeps listening on the activity.
        dismiss()
    }


    /**
     * areaType switches on extra booking rules; null leaves them off.
     */
    private fun showDatePicker(areaType: Int?) {
        //set up date picker dialog
        calendar = calendar ?: Calendar.getInstance()
        val datePickerListener = DatePickerDialog.OnDateSetListener { datePicker, year, monthOfYear, dayOfMonth ->
            val date = Calendar.getInstance(Locale.getDefault())
            date.time = calendar?.time
            // Calendar.set(year, month, day) keeps the hour and minute copied from calendar;
            // monthOfYear is zero-based in both the picker and Calendar.
            date[year, monthOfYear] = dayOfMonth
            // area types 22 and 21 do not allow a Sunday
            if ((areaType == 22 || areaType == 21) && date[Calendar.DAY_OF_WEEK] == Calendar.SUNDAY) {
                Utils.showMessage(activity, R.string.text_order_standard_day_error)
                // Reopens the picker instead of taking the Sunday, so the user keeps choosing
                // until another day is picked.
                showDatePicker(areaType)
                return@OnDateSetListener
            } else {
                val newDate = date.time
                // Stores the date first, so the time picker applies hour and minute to this day.
                // It is checked against now only once the time is set.
                selectedDate = newDate
                showTimePicker(areaType)
            }
        }
        // Opens on calendar's date, which is the last accepted time or the moment the dialog was
        // built.
        val datePickerDialog = DatePickerDialog(activity, R.style.datePickerDialogTheme, datePickerListener, calendar?.get(Calendar.YEAR)!!, calendar?.get(Calendar.MONTH)!!, calendar?.get(Calendar.DAY_OF_MONTH)!!)
        // Bounds the picker between the start of today and the start of the day 31 days ahead.
        datePickerDialog.datePicker.minDate = DateTime().withTimeAtStartOfDay().millis
        datePickerDialog.datePicker.maxDate = DateTime().plusDays(31).withTimeAtStartOfDay().millis
        datePickerDialog.show()
    }

    private fun showTimePicker(areaType: Int?) {
        //show time Picker Dialog
        val timePickerDialog = TimePickerDialog(activity, R.style.datePickerDialogTheme,{ timePicker, hour, minute ->
            // area types 22 and 21 only allow hours from 7 up to 17
            if ((areaType == 22 || areaType == 21) && (hour >= 17 || hour < 7)) {
                // A pick of 16:59 passes, while 17:00 or 6:30 shows this error and reopens the
                // picker.
                Utils.showMessage(activity, R.string.text_order_standard_time_error)
                showTimePicker(areaType)
            } else {
                val date = Calendar.getInstance(Locale.getDefault())
                // With no stored date, today's date takes the chosen hour and minute.
                if (selectedDate != null) {
                    date.time = selectedDate
                }
                // HOUR_OF_DAY is 0–23, which matches the picker's value even though the picker
                // shows a 12-hour clock.
                date[Calendar.HOUR_OF_DAY] = hour
                date[Calendar.MINUTE] = minute
                val newDate = date.time
                updatePickupTimeView(newDate)
            }
        },calendar?.get(Calendar.HOUR_OF_DAY)!!,calendar?.get(Calendar.MINUTE)!!,false)
        timePickerDialog.show()
    }

    private fun updatePickupTimeView(newDate: Date) {
        // Stored before the check, so a past time is still what confirm receives, and
        // confirmPickup refuses it there.
        selectedDate = newDate
        //check pickup date if ok
        val currentDate = Calendar.getInstance()
        val new = currentDate.time
        if (new.before(selectedDate) || new == selectedDate) {
            // Only a valid time moves calendar, so a refused time does not change where the
            // pickers open next.
            calendar!!.time = selectedDate
            findViewById<TextView>(R.id.XRES_TV_ORDER_SCHEDULE_TIME)!!.text = DateTimeUtils.formatScheduleDate(selectedDate!!) + " at " + DateTimeUtils.formatDateToTimeString(selectedDate!!)
        } else {
            Utils.showMessage(activity, R.string.text_schedule_past_error)
        }
    }

    private fun setupViews(){
        //setup view data
        findViewById<ImageView>(R.id.XRES_IMG_CLOSE)!!.setOnClickListener {
            dismiss()
        }
        findViewById<TextView>(R.id.XRES_PICKUP_NAME)!!.text = reallocationModel.pickupName
        findViewById<TextView>(R.id.XRES_DROP_OFF_NAME)!!.text = reallocationModel.destinationName
        findViewById<TextView>(R.id.XRES_TXT_MESSAGE)!!.text = reallocationModel.actionData?.message
        // If parsing fails, the text and selectedDate keep their earlier values and the error is
        // only logged.
        reallocationModel.scheduleTime?.let {  time ->
            try {
                val text = DateTimeUtils.utcTimeToUserReadableTime(time)
                selectedDate = DateTimeUtils.stringToDate(time)
                findViewById<TextView>(R.id.XRES_TV_ORDER_SCHEDULE_TIME)!!.text = text
            }catch (ex:Exception){ Timber.e(ex) }
        }

        findViewById<TextView>(R.id.XRES_TV_ORDER_SCHEDULE_TIME)!!.setOnClickListener {
            // The pickers open with no area type, so the Sunday and hour rules are not applied
            // from here.
            showDatePicker(null)
        }
        findViewById<Button>(R.id.XRES_BTN_CONFIRM)!!.setOnClickListener {
            onConfirmClicked()
        }
    }

    private fun onConfirmClicked(){
        confirmPickup(selectedDate)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        setContentView(R.layout.dialog_order_rechedule)
        //make dialog width match parent
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        //prevent dialog from being closed when touched outside
        this.setCancelable(false)
        Utils.setUpDialogStatusBar(this)
        // Must follow setContentView, since every findViewById here needs the inflated layout and
        // the !! calls throw otherwise.
        setupViews()

    }
}
