package com.cysavio.classes.others

import android.util.Patterns
import android.widget.EditText
import androidx.annotation.StringRes
import com.ralmedex.co.ke.sendyy.R

// The form checks: each trims the field, shows the error on it when the value is rejected, clears
// it otherwise, and says whether the value is valid.

private const val MIN_NAME_LENGTH = 4
private const val MIN_PASSWORD_LENGTH = 6

fun EditText.validateEmail(): Boolean {
    val email = text.toString().trim()
    return showErrorUnless(email.isNotEmpty() && Patterns.EMAIL_ADDRESS.matcher(email).matches(), R.string.text_error_email)
}

/** At least four characters once trimmed ("Ann" is rejected), as on the profile screen. */
fun EditText.validateName(): Boolean {
    return showErrorUnless(text.toString().trim().length >= MIN_NAME_LENGTH, R.string.text_error_name)
}

fun EditText.validatePassword(): Boolean {
    return showErrorUnless(text.toString().trim().length >= MIN_PASSWORD_LENGTH, R.string.text_error_password)
}

@JvmName("validateEmailOf")
fun validateEmail(et: EditText): Boolean = et.validateEmail()

@JvmName("validateNameOf")
fun validateName(et: EditText): Boolean = et.validateName()

@JvmName("validatePasswordOf")
fun validatePassword(et: EditText): Boolean = et.validatePassword()

private fun EditText.showErrorUnless(valid: Boolean, @StringRes errorText: Int): Boolean {
    error = if (valid) null else context.getString(errorText)
    return valid
}
