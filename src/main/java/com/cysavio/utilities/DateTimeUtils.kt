/*
 * Converts between the API's date strings and Date values, and formats dates for display in the
 * device locale. Plain "yyyy-MM-dd HH:mm:ss" strings are read and written as UTC, while ISO-style
 * strings carry their own zone offset. The one-argument API formatter chooses between the ISO
 * pattern and a space-separated pattern from a Remote Config flag. Display helpers use
 * locale-dependent DateFormat styles. Each call builds its own formatter, so no formatter instance
 * is shared between calls.
 */
package com.cysavio.utilities

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.ralmedex.co.ke.sendyy.R
import com.cysavio.model.DriverItem
import com.cysavio.model.VendorOptionItem

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit

import timber.log.Timber

object DateTimeUtils {
    /**
     * The string is read as UTC; null input gives null, while a malformed string makes parse throw
     * ParseException.
     */
    fun stringToDate(dateTimeString: String?): Date? {
        val df = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        return if (dateTimeString != null) {
            df.timeZone = TimeZone.getTimeZone("UTC")
            df.parse(dateTimeString)
        } else null
    }

    /**
     * Any exception while formatting is logged and null is returned instead.
     */
    fun convertDateToApiStringFormat(date: Date): String? {
        var apiDate: String? = null

        try {
            val apiDateFormat: SimpleDateFormat

            // With the flag on, date and time are separated by 'T', otherwise by a space; both
            // patterns end with milliseconds and an offset such as +03:00.
            if (isUtcEnabled) {
                apiDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", Locale.US)
            } else {
                apiDateFormat =
                        SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSXXX", Locale.US)
            }
            apiDate = apiDateFormat.format(date)
        } catch (e: Exception) {
            Timber.e(e)
        }
        return apiDate
    }

    // Always uses the ISO pattern; the flag is not read
    fun convertDateToApiStringFormat(date: Date, isUtcFormat: Boolean): String? {
        return SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", Locale.getDefault()).format(date)
    }

    /**
     * Uses the locale's short time style in the device's default time zone.
     */
    fun formatOrderTime(date: Date): String {
        val dateInstance = DateFormat.getTimeInstance(DateFormat.SHORT, Locale.getDefault())
        dateInstance.timeZone =
                TimeZone.getDefault()
        return dateInstance.format(date)
    }

    /**
     * Throws ParseException unless the string has milliseconds and an offset or Z, as produced by
     * the ISO pattern.
     */
    fun convertStringToDate(date: String): Date? {
        val apiDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", Locale.getDefault())
        return apiDateFormat.parse(date)
    }

    /**
     * item must not be null, or the !! throws. An unavailable vendor always gets its schedule
     * time, which gives null when unset. An available vendor uses its schedule time if set and the
     * current time otherwise.
     */
    fun getScheduleTime(item: VendorOptionItem?): Date? {
        return if (!OrderTimeValidation.checkIfVendorIsAvailable(item!!)) {
            stringToDate(item.sheduleTime)
        } else if (item.sheduleTime != null) {
            stringToDate(item.sheduleTime)
        } else {
            Calendar.getInstance().time
        }
    }

    /**
     * Writes UTC with no offset, the same form stringToDate reads.
     */
    fun convertEditDateToApiStringFormat(date: Date): String? {
        val dateFormat =
            SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
        dateFormat.timeZone = TimeZone.getTimeZone("UTC")
        return dateFormat.format(date)
    }

    fun formatScheduleDate(date: Date): String? {
        return DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault()).format(date)
    }

    fun formatDateToTimeString(date: Date): String? {
        return DateFormat.getTimeInstance(
                DateFormat.SHORT,
                Locale.getDefault()
        )
            .format(date)
    }

    fun formatOrderFormEtaTime(date: Date): String {
        return DateFormat.getDateTimeInstance(
                DateFormat.MEDIUM,
                DateFormat.SHORT,
                Locale.getDefault()
        )
            .format(date)
    }

    /**
     * Each read applies defaults, starts fetchAndActivate and updates settings, but none of these
     * async tasks is awaited. The value returned is whatever is active at that moment, so an early
     * read can see the default.
     */
    private val isUtcEnabled: Boolean
        get() {
            val utcEnabledFlag = "utc_time_activated"
            val remoteConfig = FirebaseRemoteConfig.getInstance()
            val configSettings = FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(60 * 60L) // Fetch the remote config at most once an hour
                .build()
            remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults)
            remoteConfig.fetchAndActivate()
            remoteConfig.setConfigSettingsAsync(configSettings)
            return remoteConfig.getBoolean(utcEnabledFlag)
        }

    /**
     * Whole minutes since the driver's UTC location timestamp, truncated; for example, 150000 ms
     * gives 2. A null timestamp makes locationTime null, and the !! throws.
     */
    fun calculateSignalTimeDiff(driver: DriverItem): Long {
        val locationTime = driver.timestamp?.let { stringToDate(it) }
        val now = Calendar.getInstance().time
        val diffMs = now.time - locationTime!!.time
        return TimeUnit.MILLISECONDS.toMinutes(diffMs)
    }

    /**
     * Local 24-hour time of day in Locale.US digits, matching the format that isTimeBetweenTwoTime
     * validates.
     */
    fun getCurrentTime(): String {
        val simpleDateFormat = SimpleDateFormat("HH:mm:ss", Locale.US)
        val cal = Calendar.getInstance()
        return simpleDateFormat.format(cal.time)
    }

    /**
     * Turns a UTC server string into text in the device's zone; a null parse result gives null.
     */
    fun utcTimeToUserReadableTime(dateTimeString: String): String? {
        return formatDateToString(stringToDate(dateTimeString));
    }
    /**
     * Unlike utcTimeToUserReadableTime, this keeps the offset written in the string rather than
     * assuming UTC.
     */
    fun convertStringWithOffsetToUserReadableString(dateString: String): String? {
        return formatDateToString(SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", Locale.getDefault()).parse(dateString))
    }
    /**
     * A null date gives null. Only the first six characters of the medium date are kept, so "Mar
     * 15, <year>" becomes "Mar 15" and "Mar 5, <year>" becomes "Mar 5,". A medium date shorter
     * than six characters would throw.
     */
    private fun formatDateToString(date: Date?): String? {
        val dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault())
        val timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT, Locale.getDefault())
        date?.let {
            val dateText = dateFormat.format(it).subSequence(0, 6)
            val timeText = timeFormat.format(it)
            return "$dateText $timeText"
        }
        return null
    }
}
