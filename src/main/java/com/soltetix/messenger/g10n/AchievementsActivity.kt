/*
 * Shows every achievement from the app's gamification data in a grid that uses
 * AchievementsAdapter, with a toolbar that offers Up navigation. The list is read once in
 * onCreate. Each onResume rebinds the rows so their progress follows the latest counts.
 */
package com.soltetix.messenger.g10n

import app.achievement.Achievement
import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import app.ui3.BaseAdActivity
import com.soltetix.messenger.utils.OrientationGridLayoutManager
import messenger.messenger.messenger.messenger.R

class AchievementsActivity : BaseAdActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_g10n_achievements)

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
                OrientationGridLayoutManager(this, 3, 5)
        // The list is a snapshot of the map's values taken at creation, so achievements added
        // later do not appear.
        val achievements: List<Achievement> =
                getApp().gamification.achievements.values.toList()
        findViewById<RecyclerView>(R.id.recyclerView).adapter = AchievementsAdapter(achievements, this)
    }

    override fun onResume() {
        super.onResume()
        // Rebinding makes onBindViewHolder read the counts from gamification again, which
        // refreshes each progress ring.
        val adapter = findViewById<RecyclerView>(R.id.recyclerView).adapter
        adapter?.notifyDataSetChanged()
    }
}
