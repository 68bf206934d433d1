/*
 * Lets a bottom sheet be moved only from code, by declining every touch and nested-scroll event
 * the user could start.
 */
package com.cysavio.view.views

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior

/**
 * Bottom sheet behaviour that ignores touches and nested scrolling, so the user cannot drag the sheet.
 */
class UserLockBottomSheetBehavior<V : View> : BottomSheetBehavior<V>{

    constructor() : super()

    /**
     * This constructor lets the behaviour be declared in layout XML through layout_behavior.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    override fun onInterceptTouchEvent(parent: CoordinatorLayout, child: V, event: MotionEvent): Boolean {
        return false
    }

    override fun onTouchEvent(parent: CoordinatorLayout, child: V, event: MotionEvent): Boolean {
        return false
    }

    override fun onNestedPreFling(
        coordinatorLayout: CoordinatorLayout,
        child: V,
        target: View,
        velocityX: Float,
        velocityY: Float
    ): Boolean {
        return false
    }

    override fun onNestedPreScroll(coordinatorLayout: CoordinatorLayout, child: V, target: View, dx: Int, dy: Int, consumed: IntArray) {
    }
    /**
     * Declining the nested scroll here means CoordinatorLayout sends no later nested-scroll or
     * fling calls for it; setting the state from code still expands or collapses the sheet.
     */
    override fun onStartNestedScroll(coordinatorLayout: CoordinatorLayout, child: V, directTargetChild: View, target: View, axes: Int): Boolean {
        return false
    }

    override fun onStopNestedScroll(coordinatorLayout: CoordinatorLayout, child: V, target: View) {
    }
}
