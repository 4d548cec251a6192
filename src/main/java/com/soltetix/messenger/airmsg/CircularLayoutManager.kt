/*
 * Places up to 8 RecyclerView items around an ellipse that fills the padded area. Angles are fixed
 * once in init as a random offset below 45 degrees plus multiples of 45, then shuffled, so each
 * position keeps its slot across relayouts of this instance. Each layout pass removes every view
 * and re-adds them.
 */
package com.soltetix.messenger.airmsg

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import java.util.Collections

import kotlin.math.cos
import kotlin.math.sin

import kotlin.random.Random

class CircularLayoutManager : RecyclerView.LayoutManager() {
    val b = 8
    val c: ArrayList<Double> = ArrayList()
    val d: ArrayList<Double> = ArrayList()

    init {
        val r = 45
        val angle = Random.nextInt(r)
        // Integer division: with 8 slots they are 45 degrees apart, starting at the offset from
        // Random.nextInt.
        val part = 360 / b

        for (i in 0 until b) {
            c.add(((angle + i * part) * Math.PI / 180))
        }
        Collections.shuffle(c)

        for (i in 0 until b) {
            // Radius scale per slot; 1.0 puts the item's centre on the full ellipse.
            d.add(1.0)
        }
    }

    override fun generateDefaultLayoutParams(): RecyclerView.LayoutParams {
        return RecyclerView.LayoutParams(
            RecyclerView.LayoutParams.WRAP_CONTENT,
            RecyclerView.LayoutParams.WRAP_CONTENT
        )
    }

    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        removeAllViews()

        // Only lay out the first b children
        for (position in 0 until Math.min(b, state.itemCount)) {
            val view: View = recycler.getViewForPosition(position)

            addView(view)
            measureChildWithMargins(view, 0, 0)

            // These locals shadow the field d, hence this.d on the next lines.
            val r = ((width - paddingStart) - paddingEnd)
            val d = ((height - paddingTop) - paddingBottom)

            // Subtracting the item size keeps it inside the bounds: width 1000, no padding, item
            // 200 wide, angle 90 degrees gives xs = 500 + 800/2 = 900, so it spans 800 to 1000; y
            // subtracts cos, so angle 0 is the top.
            val xs = (paddingStart + r / 2) + ((this.d[position] * sin(c[position])) * (r - view.measuredWidth)) / 2
            val ys = (paddingTop + d / 2) - ((this.d[position] * cos(c[position])) * (d - view.measuredHeight)) / 2

            layoutDecoratedWithMargins(view, (xs - (view.measuredWidth / 2)).toInt(), (ys - (view.measuredHeight / 2)).toInt(), (xs + (view.measuredWidth / 2)).toInt(), (ys + (view.measuredHeight / 2)).toInt())
        }
    }
}
