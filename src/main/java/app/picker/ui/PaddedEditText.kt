package app.picker.ui

import android.content.Context
import android.util.AttributeSet
import com.google.android.material.textfield.TextInputEditText

/**
 * A field whose left and top padding follow the box of the layout that holds it.
 */
class PaddedEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    TextInputEditText(context, attrs) {

    fun setBoxPadding(left: Int, top: Int) {
        setPadding(left, top, paddingRight, paddingBottom)
    }
}
