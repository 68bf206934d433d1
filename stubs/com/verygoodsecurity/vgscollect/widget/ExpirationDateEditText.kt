// Stands in for the card-vault SDK's expiry-date field (the SDK is not served here): an
// InputFieldView valid for a month and year typed as MM/YY or MM/YYYY.
package com.verygoodsecurity.vgscollect.widget

import android.content.Context
import android.util.AttributeSet
import com.verygoodsecurity.vgscollect.view.InputFieldView

class ExpirationDateEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    InputFieldView(context, attrs) {

    override val isValid: Boolean
        get() = Regex("(0[1-9]|1[0-2])/([0-9]{2}|[0-9]{4})").matches(text.toString().trim())
}
