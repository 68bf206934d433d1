package com.cysavio.utilities

import com.cysavio.model.DriverItem
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Date
import java.util.Locale
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class DateTimeUtilsTest {
    private val zone = TimeZone.getDefault()
    private val locale = Locale.getDefault()

    @Before
    fun inNairobi() {
        TimeZone.setDefault(TimeZone.getTimeZone("Africa/Nairobi"))
        Locale.setDefault(Locale.US)
    }

    @After
    fun restore() {
        TimeZone.setDefault(zone)
        Locale.setDefault(locale)
    }

    @Test
    fun utcServerTimesRoundTripAndShowInLocalTime() {
        val date = DateTimeUtils.stringToDate("2026-03-05 14:30:00")!!
        assertEquals(1772721000000L, date.time)
        assertEquals("2026-03-05 14:30:00", DateTimeUtils.convertEditDateToApiStringFormat(date))
        // shown in the device zone (UTC+3), the date cut to its first six characters
        assertEquals("Mar 5, 5:30 PM", DateTimeUtils.utcTimeToUserReadableTime("2026-03-05 14:30:00"))
        assertEquals("Mar 5, 5:30 PM", DateTimeUtils.convertStringWithOffsetToUserReadableString("2026-03-05T17:30:00.000+03:00"))
    }

    @Test
    fun apiFormatsCarryMillisAndTheOffsetAndParseBack() {
        val date = Date(1772721000123L)
        val iso = DateTimeUtils.convertDateToApiStringFormat(date, true)
        assertEquals("2026-03-05T17:30:00.123+03:00", iso)
        assertEquals(date, DateTimeUtils.convertStringToDate(iso!!))
    }

    @Test
    fun signalAgeIsInWholeMinutes() {
        val driver = DriverItem()
        driver.timestamp = DateTimeUtils.convertEditDateToApiStringFormat(Date(System.currentTimeMillis() - 150_000))
        assertEquals(2L, DateTimeUtils.calculateSignalTimeDiff(driver))
    }
}
