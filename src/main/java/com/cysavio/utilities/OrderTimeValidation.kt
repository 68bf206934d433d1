/*
 * Works out pickup scheduling for standard orders from a schedule timestamp in "yyyy-MM-dd
 * HH:mm:ss" form. Private helpers classify that timestamp by weekday and by a time-of-day window,
 * either evening or early morning. The public methods combine those tests to build a display
 * string, pick a message resource, or update a vendor row. The object holds no fields, so calls
 * share no state.
 */
package com.cysavio.utilities

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import app.adapters.VendorOptionAdapter
import com.ralmedex.co.ke.sendyy.R
import com.cysavio.model.VendorOptionItem
import timber.log.Timber
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

object OrderTimeValidation {

    /**
     * Checks run in order and the first match wins. A Saturday after 17:00 gives Monday's date
     * plus 7:00 AM. Any Sunday gives Monday at 7:00 AM. An evening on another day gives the next
     * day, and an early-morning time gives the same day. Otherwise the timestamp's own date and
     * time are formatted. Example: a Saturday at 18:30 adds two days. The Saturday test must come
     * before the plain evening test, which would add only one day.
     */
    fun calculateScheduleTimeToDisplay(date: String, dateFormat: String = "MMM dd"): String {
        val stdDate = DateTimeUtils.stringToDate(date)
        val currentCalendar = Calendar.getInstance()
        currentCalendar.time = stdDate

        return when {
            checkDayToday(date, "Saturday") && checkIfTimeIsBtwnPastFiveAndMidnight(date) -> {
                currentCalendar.add(Calendar.DATE, 2)
                "${SimpleDateFormat(dateFormat, Locale.getDefault()).format(currentCalendar.time)} 7:00 AM"
            }
            checkDayToday(date, "Sunday") -> {
                currentCalendar.add(Calendar.DATE, 1)
                "${SimpleDateFormat(dateFormat, Locale.getDefault()).format(currentCalendar.time)} 7:00 AM"
            }
            checkIfTimeIsBtwnPastFiveAndMidnight(date) -> {
                currentCalendar.add(Calendar.DATE, 1)
                "${SimpleDateFormat(dateFormat, Locale.getDefault()).format(currentCalendar.time)} 7:00 AM"
            }
            checkIfTimeIsBtwnPastMidnightAndBeforeEight(date) -> {
                "${SimpleDateFormat(dateFormat, Locale.getDefault()).format(currentCalendar.time)} 7:00 AM"
            }
            else -> SimpleDateFormat("$dateFormat hh:mm a", Locale.getDefault()).format(stdDate)
        }

    }

    /**
     * Only vendor ids 22, 21 and 24 consult the available flag; any other id counts as available.
     */
    fun checkIfVendorIsAvailable(vendor: VendorOptionItem): Boolean {
        return if (vendor.vendorId == 22 || vendor.vendorId == 21 || vendor.vendorId == 24) {
            vendor.available
        } else true
    }

    /**
     * The row is always recolored first. A null sheduleTime changes nothing more. Sunday, evening
     * and early-morning times show the not-available note in tvVendorEta. tvEta changes only for a
     * nonzero message id, so a Sunday daytime time leaves it unchanged.
     */
    fun processStandardOrder(
        vendor: VendorOptionItem,
        holder: VendorOptionAdapter.VendorOptionHolder,
        context: Context
    ) {

        displayUnavailableIndicator(context, holder, vendor)

        vendor.sheduleTime?.let {
            if (checkIfTimeIsBtwnPastFiveAndMidnight(it) ||
                checkIfTimeIsBtwnPastMidnightAndBeforeEight(it) ||
                checkDayToday(it, "Sunday")
            ) {
                holder.itemView.findViewById<TextView>(R.id.tvVendorEta).visibility =
                    View.VISIBLE
                holder.itemView.findViewById<TextView>(R.id.tvVendorEta).text =
                    context.getString(R.string.text_standard_order_not_available)
            }

            if (processStandardOrderScheduleMessages(it) != 0) holder.itemView.findViewById<TextView>(R.id.tvEta).text =
                context.getString(
                    processStandardOrderScheduleMessages(it)
                )
        }

    }

    /**
     * Returns a string resource id, or 0 when no message applies. Saturday evening takes the
     * Monday message before the general evening case. Sunday early morning takes the tomorrow
     * message before the general early-morning case. Sunday evening reaches the fourth case and
     * also gets the tomorrow message.
     */
    fun processStandardOrderScheduleMessages(scheduleTime: String): Int {
        return when {
            checkDayToday(scheduleTime, "Saturday") &&
                    checkIfTimeIsBtwnPastFiveAndMidnight(scheduleTime) -> {
                R.string.text_standard_order_monday_pickup
            }
            checkDayToday(scheduleTime, "Sunday") && checkIfTimeIsBtwnPastMidnightAndBeforeEight(
                scheduleTime
            ) -> {
                R.string.text_standard_order_tomorrow_pickup
            }
            checkIfTimeIsBtwnPastMidnightAndBeforeEight(scheduleTime) -> {
                R.string.text_standard_order_before_eight_am_pickup
            }
            !checkDayToday(
                scheduleTime,
                "Saturday"
            ) && checkIfTimeIsBtwnPastFiveAndMidnight(scheduleTime) -> {
                R.string.text_standard_order_tomorrow_pickup
            }
            else -> 0
        }
    }

    /**
     * A malformed string throws ParseException here, because nothing catches it. Weekday names are
     * produced in English.
     */
    private fun checkDayToday(date: String?, day: String): Boolean {
        // The full timestamp is parsed here because the weekday comes from the date part, which
        // getPassedDate drops.
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        val d = sdf.parse(date)
        val dayOfTheWeek =
            SimpleDateFormat("EEEE", Locale.ENGLISH).format(d)
        // Weekdays are spelled in English, so they match names such as "Saturday" or "Sunday".
        return dayOfTheWeek.lowercase(Locale.ENGLISH) == day.lowercase(Locale.ENGLISH)
    }

    /**
     * Both bounds are exclusive, so exactly 17:00:00 and anything from 23:59:00 on give false; a
     * parse failure is logged and also gives false.
     */
    private fun checkIfTimeIsBtwnPastFiveAndMidnight(date: String?): Boolean {
        return try {
            val passedDateWithTimeOnly = getPassedDate(date)
            val sdf = SimpleDateFormat(
                "HH:mm:ss",
                Locale.getDefault()
            )
            /** Getting 5 PM time */
            val fivePM = sdf.parse("17:00:00")
            /** Getting 23:59 time */
            val midnight = sdf.parse("23:59:00")
            passedDateWithTimeOnly.after(fivePM) && passedDateWithTimeOnly.before(midnight)
        } catch (e: ParseException) {
            Timber.e(e)
            false
        }
    }

    /**
     * True only strictly after 00:00:00 and strictly before 07:00:00. A ParseException here is not
     * caught and reaches the caller.
     */
    private fun checkIfTimeIsBtwnPastMidnightAndBeforeEight(date: String?): Boolean {
        val passedDateWithTimeOnly = getPassedDate(date)
        val sdf = SimpleDateFormat(
            "HH:mm:ss",
            Locale.getDefault()
        )
        /** Getting midnight time */
        val midNight = sdf.parse("00:00:00")
        val eightAM = sdf.parse("07:00:00")
        return passedDateWithTimeOnly.after(midNight) && passedDateWithTimeOnly.before(eightAM)
    }

    /**
     * Applies colorStandardOrder to the name, both ETA views and the price, and tints the icon's
     * drawable in place.
     */
    private fun displayUnavailableIndicator(
        context: Context,
        holder: VendorOptionAdapter.VendorOptionHolder,
        item: VendorOptionItem
    ) {
        holder.itemView.findViewById<TextView>(R.id.tvVendorName)
            .setTextColor(context.resources.getColor(R.color.colorStandardOrder))
        holder.itemView.findViewById<TextView>(R.id.tvVendorEta)
            .setTextColor(context.resources.getColor(R.color.colorStandardOrder))
        holder.itemView.findViewById<TextView>(R.id.tvEta)
            .setTextColor(context.resources.getColor(R.color.colorStandardOrder))
        holder.itemView.findViewById<TextView>(R.id.tvPrice)
            .setTextColor(context.resources.getColor(R.color.colorStandardOrder))
        val vendorImg: ImageView = holder.itemView.findViewById(R.id.ivVendorIcon)
        DrawableCompat.setTint(
            vendorImg.drawable,
            ContextCompat.getColor(context, R.color.colorStandardOrder)
        )
    }

    /**
     * Formatting as HH:mm:ss and parsing back drops the date, leaving the time on the same base
     * day that the fixed bounds get from sdf.parse. So "… 18:30:00" compares as after "17:00:00".
     */
    private fun getPassedDate(date: String?): Date {
        // Setting time format
        val fmt = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        val stdDate = fmt.parse(date)
        val sdf = SimpleDateFormat(
            "HH:mm:ss",
            Locale.getDefault()
        )
        val passedDate = sdf.format(stdDate)
        return sdf.parse(passedDate)
    }
}
