/*
 * Turns touches on a RecyclerView's children into click, double-tap and long-press callbacks. Each
 * intercepted event first records the child under the finger and its adapter position, then goes
 * to a GestureDetector. The detector's GestureCallback reports those stored values to the
 * listener, and no callback fires when the touch misses every child or the listener is null.
 */
package com.cysavio.view.views

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView

open class RecyclerTouchListener(context: Context, protected var listener: OnItemGestureListener?) : RecyclerView.OnItemTouchListener {
    private val gestureDetector: GestureDetector
    private var currentChild: View? = null
    private var currentPosition: Int? = 0

    /** Receives gestures on a list child; position is null when no child is under the touch. */
    interface OnItemGestureListener {
        fun onItemClick(child: View?, position: Int?)
        fun onItemDoubleTap(child: View?, position: Int?)
        fun onItemLongPress(child: View?, position: Int?)
    }

    protected inner class GestureCallback : GestureDetector.SimpleOnGestureListener() {
        override fun onLongPress(e: MotionEvent) {
            if (currentChild != null && listener != null) {
                listener!!.onItemLongPress(currentChild, currentPosition)
            }
        }

        /**
         * This fires only after the double-tap timeout passes without a second tap, so single
         * clicks arrive slightly late.
         */
        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            if (currentChild != null && listener != null) {
                listener!!.onItemClick(currentChild, currentPosition)
            }
            return true
        }

        override fun onDoubleTap(e: MotionEvent): Boolean {
            if (currentChild != null && listener != null) {
                listener!!.onItemDoubleTap(currentChild, currentPosition)
            }
            return super.onDoubleTap(e)
        }
    }

    override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}

    init {
        gestureDetector = GestureDetector(context, GestureCallback())
    }

    override fun onTouchEvent(view: RecyclerView, e: MotionEvent) {}

    // Remembers the child under the touch so the gesture callbacks can report it
    override fun onInterceptTouchEvent(view: RecyclerView, e: MotionEvent): Boolean {
        currentChild = view.findChildViewUnder(e.x, e.y)
        // getChildAdapterPosition can return RecyclerView.NO_POSITION (-1) for a child not yet
        // bound to an adapter item, so a non-null position may still be -1.
        currentPosition = if (currentChild != null) view.getChildAdapterPosition(currentChild!!) else null
        return gestureDetector.onTouchEvent(e)
    }
}
