/*
 * Holds one paging indicator dot, resizing its view to an 8 dp square and setting the dot drawable
 * on it.
 */
package com.soltetix.messenger.main

import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import messenger.messenger.messenger.messenger.R

class PagingDotViewHolder(activity: ProfileActivity, view: View) : RecyclerView.ViewHolder(view) {
    init {
        val layoutParams = itemView.layoutParams
        // Density converts dp to pixels and toInt truncates, so at density 2.75 each side is 22
        // px; the view must already have layout params and must be an ImageView.
        layoutParams.width = (8*activity.resources.displayMetrics.density).toInt()
        layoutParams.height = (8*activity.resources.displayMetrics.density).toInt()
        itemView.layoutParams = layoutParams
        (itemView as ImageView).setImageResource(R.drawable.paging_dot_banners)
    }
}
