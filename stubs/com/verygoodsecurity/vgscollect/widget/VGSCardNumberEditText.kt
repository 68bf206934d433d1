// Stands in for the card-vault SDK's card-number field (the SDK is not served here): an
// InputFieldView valid for 13 to 19 digits (spaces and dashes allowed) that pass the Luhn check.
package com.verygoodsecurity.vgscollect.widget

import android.content.Context
import android.util.AttributeSet
import com.verygoodsecurity.vgscollect.view.InputFieldView

class VGSCardNumberEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    InputFieldView(context, attrs) {

    override val isValid: Boolean
        get() {
            val digits = text.toString().filter { it != ' ' && it != '-' }
            if (digits.length !in 13..19 || !digits.all { it in '0'..'9' }) return false
            // From the right, every second digit is doubled (less 9 when above 9); the sum ends in 0.
            val sum = digits.reversed().mapIndexed { i, c ->
                val d = (c - '0') * (if (i % 2 == 1) 2 else 1)
                if (d > 9) d - 9 else d
            }.sum()
            return sum % 10 == 0
        }
}
