/*
 * Checks the text-field validators, each called both as an EditText extension and as a plain
 * function. A rejected field must show that validator's error text, and a later successful check
 * must clear it.
 */
package com.cysavio.classes.others

import android.widget.EditText
import androidx.test.core.app.ApplicationProvider
import com.ralmedex.co.ke.sendyy.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ValidatorsTest {
    private val app = ApplicationProvider.getApplicationContext<android.app.Application>()
    private fun field(text: String) = EditText(app).apply { setText(text) }

    @Test
    fun eachCheckShowsItsErrorOnARejectedFieldAndClearsItOnAGoodOne() {
        val email = field("jane@example")
        assertFalse(email.validateEmail())
        assertEquals(app.getString(R.string.text_error_email), email.error)
        // Surrounding spaces are accepted for an email, and the error left by the rejected value
        // is cleared by the next successful check.
        email.setText("  jane@example.com ")
        assertTrue(validateEmail(email))
        assertNull(email.error)
        assertFalse(validateEmail(field("   ")))

        // " Ann " is rejected and shows the name error, while "Anne" passes.
        val name = field(" Ann ")
        assertFalse(validateName(name))
        assertEquals(app.getString(R.string.text_error_name), name.error)
        assertTrue(field("Anne").validateName())

        // "12345 " has six characters yet fails, while "123456" passes.
        val password = field("12345 ")
        assertFalse(password.validatePassword())
        assertEquals(app.getString(R.string.text_error_password), password.error)
        assertTrue(validatePassword(field("123456")))
    }
}
