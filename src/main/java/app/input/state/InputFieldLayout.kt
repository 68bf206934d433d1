package app.input.state

import android.content.Context
import android.text.InputType
import android.util.AttributeSet
import com.google.android.material.textfield.TextInputLayout

/**
 * The box around a card field; an [InputFieldConfig] holds its settings and applies them.
 */
class InputFieldLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    TextInputLayout(context, attrs) {

    fun isInputFieldAttached(): Boolean = editText != null

    fun applyConfig(config: InputFieldConfig) {
        config.applyTo(this)
    }

    /**
     * A password field keeps the password toggle as its end icon.
     */
    fun isEndIconLocked(): Boolean =
        editText?.let { it.inputType and InputType.TYPE_MASK_VARIATION == InputType.TYPE_TEXT_VARIATION_PASSWORD } == true
}
