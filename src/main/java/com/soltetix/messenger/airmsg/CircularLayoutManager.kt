package com.soltetix.messenger.airmsg

import android.view.View

import androidx.recyclerview.widget.D0_2
import androidx.recyclerview.widget.o0_2
import androidx.recyclerview.widget.p0_2
import androidx.recyclerview.widget.w0_2

import java.util.Collections

import kotlin.math.cos
import kotlin.math.sin

import v4.e_2

class CircularLayoutManager : o0_2() {
    /**
     * Number of slots on the circle; children past this count are never laid out.
     */
    val b = 8
    val c: ArrayList<Double> = ArrayList()
    val d: ArrayList<Double> = ArrayList()

    init {
        val r = 45
        val angle = e_2.c.a(r)
        // Integer division: with 8 slots they are 45 degrees apart, starting at the offset from
        // e_2.c.a.
        val part = 360 / b

        for (i in 0 until b) {
            c.add(((angle + i * part) * Math.PI / 180))
        }
        // Shuffling gives each position a random slot, so the arrangement differs per instance.
        Collections.shuffle(c)

        for (i in 0 until b) {
            // Radius scale per slot; 1.0 places the child's centre on the edge of the free area.
            d.add(1.0)
        }
    }

    override fun generateDefaultLayoutParams(): p0_2 {
        return p0_2(
            p0_2.WRAP_CONTENT,
            p0_2.WRAP_CONTENT
        )
    }

    override fun onLayoutChildren(recycler: w0_2, state: D0_2) {
        removeAllViews()

        // Only lay out the first b children
        for (position in 0 until Math.min(b, state.b())) {
            val view: View = recycler.e(position)

            addView(view)
            measureChildWithMargins(view, 0, 0)

            // r and d are the content width and height; the scale list is reached as this.d.
            val r = ((width - paddingStart) - paddingEnd)
            val d = ((height - paddingTop) - paddingBottom)

            // x uses sin and y subtracts cos, so angle 0 is the top centre and angles grow
            // clockwise. At 90 degrees, xs is the right content edge minus half the child's width.
            val xs = (paddingStart + r / 2) + ((this.d[position] * sin(c[position])) * (r - view.measuredWidth)) / 2
            val ys = (paddingTop + d / 2) - ((this.d[position] * cos(c[position])) * (d - view.measuredHeight)) / 2

            layoutDecoratedWithMargins(view, (xs - (view.measuredWidth / 2)).toInt(), (ys - (view.measuredHeight / 2)).toInt(), (xs + (view.measuredWidth / 2)).toInt(), (ys + (view.measuredHeight / 2)).toInt())
        }
    }
}
