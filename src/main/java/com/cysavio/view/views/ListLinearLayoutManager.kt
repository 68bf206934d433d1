/*
 * A LinearLayoutManager for lists that never scroll vertically by themselves and skip predictive
 * item animations; index errors during layout are logged rather than thrown.
 */
package com.cysavio.view.views

import timber.log.Timber
import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class ListLinearLayoutManager : LinearLayoutManager {
    constructor(context: Context, orientation: Int, reverseLayout: Boolean) : super(context, orientation, reverseLayout)
    constructor(context: Context) : super(context)

    // Index errors during layout are logged instead of crashing
    override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State) {
        try {
            super.onLayoutChildren(recycler, state)
        } catch (e: IndexOutOfBoundsException) {
            Timber.e(e)
        }

    }

    /**
     * Returning false skips RecyclerView's pre-layout pass, so item changes animate without
     * predictive placement.
     */
    override fun supportsPredictiveItemAnimations(): Boolean {
        return false
    }

    override fun canScrollVertically(): Boolean {
        return false
    }
}
