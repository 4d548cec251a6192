/*
 * Shows the stored intruder records as swipeable pages, with a horizontal row of dots marking the
 * current page, and plays an alarm sound when first created. The records are read once from prefs,
 * and both the pager adapter and the dot adapter index that same list. Each page is an
 * IntruderFragment that gets its record as JSON under the "intruder" argument. A page change makes
 * the dot adapter rebind, and each dot compares its position with the pager's current item. The
 * player is held in a field so that either its completion or onDestroy releases it.
 */
package com.soltetix.messenger.lock

import android.content.pm.ActivityInfo
import android.media.MediaPlayer
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import app.ui3.BaseAdActivity
import app.intruder.IntruderFragment

import com.google.gson.Gson
import com.soltetix.messenger.utils.MeasuredViewPager

import messenger.messenger.messenger.messenger.R

/**
 * Display intruder data.
 */
class IntruderActivity : BaseAdActivity() {
    /*
     * Intruder data.
     */
    lateinit var records: List<IntruderRecord>

    /*
     * Alarm player, held until playback completes or the activity is destroyed.
     */
    private var alarmPlayer: MediaPlayer? = null

    /**
     * View holder for a view pager dot.
     */
    internal class DotViewHolder internal constructor(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_intruder)
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            // Portrait only, except on Android 8.0
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        /**
         * Must be set before the adapters are attached, since both read records for their counts.
         */
        records = getApp().prefs.getIntruderRecords()
        /**
         * Converts 10 dp to pixels: at density 2.0 that is 20 px between pages.
         */
        val margin = (10 * resources.displayMetrics.density).toInt()
        findViewById<MeasuredViewPager>(R.id.viewPager).pageMargin = margin
        findViewById<MeasuredViewPager>(R.id.viewPager).adapter = object : FragmentPagerAdapter(supportFragmentManager) {
            // FragmentPagerAdapter keys its fragments by this ID, so records with the same time
            // share one ID.
            override fun getItemId(position: Int): Long {
                return records[position].time
            }

            override fun getCount(): Int = records.size

            override fun getItem(position: Int): Fragment {
                val record = records[position]
                val fragment = IntruderFragment()
                val args = Bundle()
                // The data class goes to JSON with its time, lat and lng fields.
                args.putString("intruder", Gson().toJson(record))
                fragment.arguments = args
                return fragment
            }

            // POSITION_NONE makes the pager treat every page as changed on notifyDataSetChanged,
            // so it rebuilds them.
            override fun getItemPosition(`object`: Any): Int = POSITION_NONE
        }
        findViewById<MeasuredViewPager>(R.id.viewPager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageSelected(position: Int) {
                // Rebinding every dot clears the old selection and marks the new one in one pass.
                findViewById<RecyclerView>(R.id.recyclerView).adapter?.notifyDataSetChanged()
            }
        })
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = object : RecyclerView.Adapter<DotViewHolder>() {
            override fun getItemCount(): Int = records.size

            override fun onBindViewHolder(holder: DotViewHolder, position: Int) {
                holder.itemView.isSelected = position == findViewById<MeasuredViewPager>(R.id.viewPager).currentItem
            }

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DotViewHolder {
                return DotViewHolder(layoutInflater.inflate(R.layout.listitem_dot, parent, false))
            }
        }

        /**
         * Only on first creation, so recreating the activity from saved state does not replay the
         * alarm.
         */
        if (savedInstanceState == null) {
            // MediaPlayer.create returns null when the player can't be built; then no alarm plays
            // and nothing is stored.
            MediaPlayer.create(this, R.raw.alarm)?.let { player ->
                alarmPlayer = player
                player.setOnCompletionListener {
                    it.release()
                    // Clears the field only if it still holds this player, so onDestroy won't
                    // release it a second time.
                    if (alarmPlayer === it) alarmPlayer = null
                }
                player.start()
            }
        }
    }

    override fun onDestroy() {
        // Releases a player that is still playing when the activity ends.
        alarmPlayer?.release()
        alarmPlayer = null
        super.onDestroy()
    }
}
