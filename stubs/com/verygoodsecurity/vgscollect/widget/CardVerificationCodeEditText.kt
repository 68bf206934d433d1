// Stands in for the card-vault SDK's card verification code field (the SDK is not served here): an
// InputFieldView valid for 3 or 4 digits.
package com.verygoodsecurity.vgscollect.widget

import android.content.Context
import android.util.AttributeSet
import com.verygoodsecurity.vgscollect.view.InputFieldView

class CardVerificationCodeEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    InputFieldView(context, attrs) {

    override val isValid: Boolean
        get() = Regex("[0-9]{3,4}").matches(text.toString().trim())
}
