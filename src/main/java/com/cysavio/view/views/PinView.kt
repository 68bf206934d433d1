/*
 * Applies its input type and length limit in init, which runs after the EditText constructor has
 * read the XML attributes, so these two settings win over any set in the layout.
 */
package com.cysavio.view.views

import android.content.Context
import android.text.InputFilter
import android.text.InputType
import android.util.AttributeSet
import androidx.appcompat.R
import androidx.appcompat.widget.AppCompatEditText

/**
 * Field for the 4-digit verification code: digits only, at most 4 of them.
 */
class PinView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = R.attr.editTextStyle
) : AppCompatEditText(context, attrs, defStyleAttr) {

    init {
        inputType = InputType.TYPE_CLASS_NUMBER
        // Assigning filters replaces all earlier filters; LengthFilter(4) keeps at most 4
        // characters, so a fifth typed digit is dropped.
        filters = arrayOf(InputFilter.LengthFilter(PIN_LENGTH))
    }

    companion object {
        const val PIN_LENGTH = 4
    }
}
