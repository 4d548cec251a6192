/*
 * Pages through a fixed list of banner views that are already inflated. Each view is added to the
 * ViewPager container when its page is created and removed when that page is destroyed.
 */
package com.soltetix.messenger.main

import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter

class BannerPagerAdapter(private val list: List<View>) : PagerAdapter() {

	override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
		container.removeView(`object` as View)
	}

	override fun getCount(): Int {
		return list.size
	}

	override fun instantiateItem(container: ViewGroup, position: Int): Any {
		val view = list[position]
		container.addView(view)
		return view
	}

	override fun isViewFromObject(view: View, `object`: Any): Boolean {
		return view == `object`
	}

}
