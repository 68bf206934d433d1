// Stands in for the card-vault SDK's InputFieldView (the SDK is not served here): a plain EditText
// that holds what is typed; the layout's app:fieldName names its value in the vault request.
package com.verygoodsecurity.vgscollect.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.EditText

open class InputFieldView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    EditText(context, attrs) {

    val fieldName: String = attrs?.let { set ->
        (0 until set.attributeCount).firstOrNull { set.getAttributeName(it) == "fieldName" }?.let { set.getAttributeValue(it) }
    } ?: ""

    /** Whether the typed text may be sent; here, that something is typed. */
    open val isValid: Boolean
        get() = !text.isNullOrBlank()

    fun getView(): View = this
}
