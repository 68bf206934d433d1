// Stands in for the willy rating-bar widget (not served here): a plain row of five stars; tapping the n-th
// star sets the rating to n and tells the listener.
package com.willy.ratingbar

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView

open class BaseRatingBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {
    private var listener: OnRatingChangeListener? = null

    var rating = 0f
        set(value) {
            field = value.coerceIn(0f, STARS.toFloat())
            for (i in 0 until childCount) (getChildAt(i) as TextView).text = if (i < field) "\u2605" else "\u2606"
        }

    init {
        repeat(STARS) { i ->
            addView(TextView(context).apply {
                textSize = 28f
                setOnClickListener { rating = i + 1f; listener?.onRatingChange(this@BaseRatingBar, rating) }
            })
        }
        rating = 0f
    }

    fun setOnRatingChangeListener(listener: OnRatingChangeListener?) {
        this.listener = listener
    }

    interface OnRatingChangeListener {
        fun onRatingChange(ratingBar: BaseRatingBar, rating: Float)
    }

    private companion object {
        const val STARS = 5
    }
}
