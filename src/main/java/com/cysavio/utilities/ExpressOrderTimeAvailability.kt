/*
 * Decides whether the current time falls in the overnight window from 21:00 to 06:00 for express
 * orders, and greys out a vendor row in the list. validateExpressOrderTime applies the window only
 * for an express vendor or when the stored default account equals 1, and returns false otherwise.
 * isTimeBetweenTwoTime parses the current time and both bounds as times on one day. It moves times
 * earlier than 06:00 to the next day, so the window that crosses midnight becomes one continuous
 * range.
 */
package com.cysavio.utilities

import android.annotation.SuppressLint
import android.content.Context
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat

import com.ralmedex.co.ke.sendyy.R
import com.cysavio.model.VendorOptionItem

import app.adapters.VendorOptionAdapter

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar

object ExpressOrderTimeAvailability {
    @Throws(ParseException::class)
    fun validateExpressOrderTime(item: VendorOptionItem?): Boolean {
        return if (checkIfItsExpress(item) || StorageUtils.defaultAccount == 1) {
            isTimeBetweenTwoTime()
        } else {
            false
        }
    }

    @SuppressLint("SimpleDateFormat")
    @Throws(ParseException::class)
    fun isTimeBetweenTwoTime(): Boolean {
        val currentTime = DateTimeUtils.getCurrentTime()
        val argument: String
        val startTime = "21:00:00"
        val endTime = "06:00:00"
        argument = currentTime.toString()
        val reg = "^([0-1][0-9]|2[0-3]):([0-5][0-9]):([0-5][0-9])$"
        val r = Regex(reg)
        if (!r.matches(startTime) || !r.matches(endTime) || !r.matches(argument)) {
            throw IllegalArgumentException("Not a valid time, expecting HH:MM:SS format")
        }
        var startTimeSource = SimpleDateFormat("HH:mm:ss").parse(startTime)
        val startCalendar = Calendar.getInstance()
        startCalendar.time = startTimeSource

        var arugmentTimeSource = SimpleDateFormat("HH:mm:ss").parse(argument)
        val argumentCalendar = Calendar.getInstance()
        argumentCalendar.time = arugmentTimeSource

        var endTimeSource = SimpleDateFormat("HH:mm:ss").parse(endTime)
        val endCalendar = Calendar.getInstance()
        endCalendar.time = endTimeSource
        // Times before 06:00 belong to the day after 21:00. At 02:30 the argument moves to the
        // next day, which is after the start and before the end once the end also moves, so the
        // result is true.
        if (arugmentTimeSource.compareTo(endTimeSource) < 0) {
            argumentCalendar.add(Calendar.DATE, 1)
            arugmentTimeSource = argumentCalendar.time
        }
        if (startTimeSource.compareTo(endTimeSource) < 0) {
            startCalendar.add(Calendar.DATE, 1)
            startTimeSource = startCalendar.time
        }
        when {
            // From 06:00 to 20:59:59 the argument stays on the first day, before 21:00, so 14:00
            // gives false.
            arugmentTimeSource.before(startTimeSource) -> return false
            else -> {
                when {
                    // From 21:00 to 23:59:59 the argument is after 06:00 on the same day, so the
                    // end moves to the next morning; 22:15 is before it and gives true.
                    arugmentTimeSource.after(endTimeSource) -> {
                        endCalendar.add(Calendar.DATE, 1)
                        endTimeSource = endCalendar.time
                    }
                }
                return when {
                    arugmentTimeSource.before(endTimeSource) -> true
                    else -> false
                }
            }
        }
    }

    /**
     * A null item never counts as express; otherwise only vendorId 1 does.
     */
    private fun checkIfItsExpress(item: VendorOptionItem?): Boolean {
        return  item != null && item.vendorId == 1
    }

    /**
     * Recolours the title, subtitle, detail and info texts with colorStandardOrder and tints the
     * drawable currently held by the icon.
     */
    fun displayUnavailableIndicator(context: Context, holder: VendorOptionAdapter.VendorOptionHolder, vendor: VendorOptionItem) {
        holder.itemView.findViewById<TextView>(R.id.tvVendorTitle)
            .setTextColor(context.resources.getColor(R.color.colorStandardOrder))
        holder.itemView.findViewById<TextView>(R.id.tvVendorSubtitle)
            .setTextColor(context.resources.getColor(R.color.colorStandardOrder))
        holder.itemView.findViewById<TextView>(R.id.tvVendorDetail)
            .setTextColor(context.resources.getColor(R.color.colorStandardOrder))
        holder.itemView.findViewById<TextView>(R.id.tvVendorInfo)
            .setTextColor(context.resources.getColor(R.color.colorStandardOrder))
        val icon = holder.itemView.findViewById<ImageView>(R.id.ivVendorIcon)
        DrawableCompat.setTint(
                icon.drawable,
                ContextCompat.getColor(context, R.color.colorStandardOrder)
        )
    }
}
