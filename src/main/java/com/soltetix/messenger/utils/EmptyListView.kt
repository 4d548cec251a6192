/*
 * A vertical layout, inflated from view_empty_list, that shows an icon, an optional title, a
 * description and an optional progress bar for an empty list; showState fills these and makes the
 * view visible.
 */
package com.soltetix.messenger.utils

import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import messenger.messenger.messenger.messenger.R

class EmptyListView(context: Context, attributeSet: AttributeSet) : LinearLayout(context, attributeSet) {

    companion object {
        const val DEFAULT_STYLE = 0
    }

    /**
     * Padding is 24 dp top and bottom and 48 dp at the sides; at density 2.0 that is 48 px and 96
     * px.
     */
    init {
        inflate(context, R.layout.view_empty_list, this)
        orientation = VERTICAL
        (24 * context.resources.displayMetrics.density).toInt().let {
            setPadding(it * 2, it, it * 2, it)
        }
    }

    fun showState(icon: Int, title: Int, description: Int, progress: Boolean = false) {
        findViewById<ImageView>(R.id.imageView).also {
            val orientation = it.context.resources.configuration.orientation
            // In landscape the icon is hidden and the icon argument is ignored.
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                it.visibility = GONE
            } else {
                it.setImageResource(icon)
                it.visibility = VISIBLE
            }
        }

        findViewById<TextView>(R.id.textView_title).let {
            if (title != 0) {
                it.setText(title)
                it.visibility = VISIBLE
            } else {
                it.visibility = GONE
            }
        }

        // The description is always set, so it must be a valid string resource id, unlike title,
        // where 0 hides the view.
        findViewById<TextView>(R.id.textView_text).setText(description)

        findViewById<View>(R.id.progressBar).visibility = if (progress) {
            VISIBLE
        } else {
            GONE
        }

        visibility = VISIBLE
    }
}
