/*
 * Turns taps on RecyclerView items into onItemClick calls with the touched child view and its
 * adapter position. Each touch event passes through onInterceptTouchEvent, where the
 * GestureDetector reports true only on a single tap-up. Because it always returns false, the
 * RecyclerView still scrolls and its children still get every event.
 */
package ch.belvavio.pilot.utility

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View

import androidx.recyclerview.widget.RecyclerView

class RecyclerItemClickListener(context: Context, private val mListener: OnItemClickListener?) : RecyclerView.OnItemTouchListener {
    internal var mGestureDetector: GestureDetector

    interface OnItemClickListener {
        fun onItemClick(view: View, position: Int)
    }

    init {
        mGestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {

            // Returning true only here makes onTouchEvent report true on tap-up. Down, move and
            // fling events report false, so they never fire a click.
            override fun onSingleTapUp(e: MotionEvent): Boolean {
                return true
            }

        })
    }

    override fun onInterceptTouchEvent(view: RecyclerView, e: MotionEvent): Boolean {
        val childView = view.findChildViewUnder(e.x, e.y)
        if (childView != null && mListener != null && mGestureDetector.onTouchEvent(e)) {
            // getChildAdapterPosition can return RecyclerView.NO_POSITION (-1), for example while
            // the child is being removed. Listeners get that value unchanged.
            mListener.onItemClick(childView, view.getChildAdapterPosition(childView))
        }
        return false
    }

    override fun onTouchEvent(view: RecyclerView, motionEvent: MotionEvent) {}

    override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}
}
