package com.soltetix.messenger.utils

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import androidx.recyclerview.widget.RecyclerView
import app.chat.ui.MessageViewHolder
import app.ui2.CursorRecyclerAdapter
import kotlin.math.abs

/**
 * A specialized [RecyclerView] that intercepts horizontal swipe gestures and passes
 * the current drag distance on to its adapter and view holders.
 * <p>
 *     The responsibility of updating children of this View is delegated to
 *     a [SwipeViewHolder], which should be used in the [SwipeAdapter] of this View.
 * </p>
 */
class LeftSwipeRecyclerView(context: Context, set: AttributeSet?): RecyclerView(context, set) {


    /**
     * Current horizontal drag distance from the touch-down point.
     * Zero while no swipe is in progress.
     */
    var swipeOffset:Float = 0.0f

    var touchSlop: Int=0

    // Starting position
    var downX:Float=-1.0f
    var downY:Float=-1.0f
    var swiping:Boolean=false


    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        // The touch slop is read lazily on the first touch
        if(touchSlop==0) touchSlop=ViewConfiguration.get(context).scaledTouchSlop

        when(event.actionMasked) {
            // Tracking the starting point of the finger movement
            MotionEvent.ACTION_DOWN->{
                downX=event.x
                downY=event.y
                swiping=false
            }
            MotionEvent.ACTION_MOVE-> {
                // Start swiping once the finger moved beyond the touch slop
                if(!swiping) {
                    // Requires a recorded touch-down (downX != -1). Movement past the slop on
                    // either axis starts the swipe, vertical included, so a scroll is taken from
                    // the rows too.
                    swiping=(downX != -1f) && (abs(downX-event.x)>= touchSlop || abs(downY-event.y)>= touchSlop)
                }
                // Returning true takes the gesture from the children: they receive ACTION_CANCEL
                // and later events go to onTouchEvent.
                return swiping
            }
            MotionEvent.ACTION_UP,MotionEvent.ACTION_CANCEL -> {
                // Consume the gesture while the rows are still offset
                if(swipeOffset!=0f) return true
            }
        }
        return super.onInterceptTouchEvent(event)
    }

    override fun onTouchEvent(e: MotionEvent): Boolean {
        when(e.actionMasked) {
            MotionEvent.ACTION_MOVE -> {
                // start the drag only if above the slop threshold
                if(!swiping)
                    // Repeated here because when no child consumed the down, later moves go
                    // straight to onTouchEvent without passing through onInterceptTouchEvent.
                    swiping=(downX !=-1f) && (abs(downX-e.x)>= touchSlop || abs(downY-e.y)>= touchSlop)

                if(swiping) {
                    // Negative when dragging left. For example, down at x=200 and a move to x=150
                    // gives -50. A mainly vertical move (a scroll) leaves the rows in place.
                    swipeOffset=if(abs(downX-e.x)> abs(downY-e.y)) e.x-downX else 0f
                    // Dragging
                    (adapter as SwipeAdapter).swipeOffset=swipeOffset
                    updateChildOffsets()
                }
            }

            MotionEvent.ACTION_UP,MotionEvent.ACTION_CANCEL->{
                // Stopped dragging - reset
                if(e.actionMasked==MotionEvent.ACTION_UP && !swiping) {
                    performClick()
                }
                // -1 marks "no touch-down recorded", so a move without a preceding down never
                // starts a swipe.
                downX=-1.0f
                downY=-1.0f
                swiping=false
                // The adapter copy is reset too, so holders bound later also start at zero offset.
                if(swipeOffset!=0f) {
                    swipeOffset=0f
                    (adapter as SwipeAdapter).swipeOffset=swipeOffset
                    updateChildOffsets()
                }
            }
        }
        return super.onTouchEvent(e)
    }
    private fun updateChildOffsets() {
        for(i in 0 until childCount) {
            // Every child holder must extend SwipeViewHolder, or this cast throws.
            val vh=getChildViewHolder(getChildAt(i)) as SwipeViewHolder
            vh.setSwipeOffset(swipeOffset)
        }
    }

    /**
     * Adapter that populates the [LeftSwipeRecyclerView] and keeps the current [swipeOffset].
     */
    abstract class SwipeAdapter(context: Context)
        : CursorRecyclerAdapter<MessageViewHolder>(context, null){
        /**
         * Current horizontal drag distance, zero while no swipe is in progress.
         */
        var swipeOffset:Float=0.0f
    }

    /**
     * The responsibility of UI updating is delegated to a [SwipeViewHolder] which manages
     * animating its own UI in response to the container offset.
     */
    abstract class SwipeViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * @param offset The current horizontal drag distance; zero once the swipe ends.
         */
        abstract fun setSwipeOffset(offset: Float)
    }
}
