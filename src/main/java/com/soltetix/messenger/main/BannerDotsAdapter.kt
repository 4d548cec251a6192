/*
 * Draws one page dot per banner in ProfileActivity and marks the dot whose position equals the
 * banner ViewPager's current item. The activity rebinds the dots on each page change.
 */
package com.soltetix.messenger.main

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import messenger.messenger.messenger.messenger.R

class BannerDotsAdapter(private val list: List<View>, private val activity: ProfileActivity) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

	override fun getItemCount(): Int {
		// A single banner gets no indicator, so one or zero banners produce no dots at all.
		return if(list.size > 1) list.size else 0
	}

	override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
		holder.itemView.isSelected = position == activity.findViewById<ViewPager>(R.id.viewPager_banners).currentItem
	}

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
		return PagingDotViewHolder(activity, activity.layoutInflater.inflate(R.layout.listitem_dot, parent, false))
	}
}
