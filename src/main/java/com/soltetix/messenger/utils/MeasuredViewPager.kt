/*
 * Measures every page with unbounded height and, unless the parent fixes the height, hands
 * ViewPager the tallest page's height as an exact size.
 */
package com.soltetix.messenger.utils

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.viewpager.widget.ViewPager

/**
 * A ViewPager that, with wrap_content, takes the height of its tallest page.
 */
class MeasuredViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ViewPager(context, attrs) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var heightSpec = heightMeasureSpec
        // An EXACTLY spec already fixes the height, so it passes through unchanged; AT_MOST from
        // wrap_content and UNSPECIFIED are replaced.
        if (View.MeasureSpec.getMode(heightMeasureSpec) != View.MeasureSpec.EXACTLY) {
            var height = 0
            for (i in 0 until childCount) {
                val child = getChildAt(i)
                // UNSPECIFIED lets each page report its full natural height; pages of 120 and 300
                // px give 300.
                child.measure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
                if (child.measuredHeight > height) height = child.measuredHeight
            }
            // With no pages, or only zero-height ones, the original spec stays.
            if (height > 0) heightSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY)
        }
        super.onMeasure(widthMeasureSpec, heightSpec)
    }
}
