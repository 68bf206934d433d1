// Stands in for AVLoadingIndicatorView, an animated loading widget not served here: a plain indeterminate
// ProgressBar, shown and hidden by the app like any view.
package com.wang.avi

import android.content.Context
import android.util.AttributeSet
import android.widget.ProgressBar

class AVLoadingIndicatorView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ProgressBar(context, attrs) {
    init {
        isIndeterminate = true
    }
}
