// Stands in for the travijuu number-picker widget (not served here): a plain row of "-", the value and "+",
// whose value never goes below 0.
package com.travijuu.numberpicker.library

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

class NumberPicker @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {
    private val display = TextView(context).apply { gravity = Gravity.CENTER }

    var value = 0
        set(v) {
            field = v.coerceAtLeast(0)
            display.text = field.toString()
        }

    init {
        gravity = Gravity.CENTER_VERTICAL
        addView(Button(context).apply { text = "-"; setOnClickListener { value-- } })
        addView(display)
        addView(Button(context).apply { text = "+"; setOnClickListener { value++ } })
        value = 0
    }
}
