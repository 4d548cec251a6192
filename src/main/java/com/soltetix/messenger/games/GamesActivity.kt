/*
 * Shows the games of one category, named by the EXTRA_CATEGORY intent extra, as a grid above a
 * bottom ad container. One mutable list is shared with GamesAdapter, and the loadGames callback
 * refills that same list in place and then notifies the adapter. The span lookup asks the adapter
 * for each item's view type, so cell sizes follow whatever the adapter reports. The title comes
 * from the first game's localCategoryName, or from the raw extra when the category has no games.
 */
package com.soltetix.messenger.games

import android.os.Bundle
import android.widget.FrameLayout

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.ui3.BaseAdActivity
import app.games.GamesAdapter

import com.soltetix.messenger.utils.OrientationGridLayoutManager

import messenger.messenger.messenger.messenger.R

/**
 * A list of games.
 */
class GamesActivity : BaseAdActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_games)
        setSupportActionBar(findViewById(R.id.toolbar))
        val actionBar = supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        // The adapter's second argument below depends on this span count: 15 when it is 3,
        // otherwise 12.
        val layoutManager = OrientationGridLayoutManager(this, 3, 6)
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // The adapter is read on every call, so a lookup made while no adapter is attached
                // gives full-row spans.
                val adapter = findViewById<RecyclerView>(R.id.recyclerView).adapter
                // Items of view type 2 take one cell, everything else the whole row
                if (adapter == null || adapter.getItemViewType(position) != 2) {
                    return layoutManager.spanCount
                }
                // With 3 spans, type-2 items take one cell each, so three fit in a row.
                return 1
            }
        }
        // The adapter keeps this list, so the callback must clear and refill it rather than
        // replace it.
        val data = mutableListOf<Any>()
        val adapter = GamesAdapter(data, if (layoutManager.spanCount == 3) 15 else 12)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        getApp().games.loadGames {
            data.clear()

            // Every element of games is cast to Games.Category, so any other element throws; an
            // unknown or missing extra leaves data empty.
            val category = getApp().games
                .firstOrNull { (it as Games.Category).name == intent.getStringExtra(EXTRA_CATEGORY) } as Games.Category?
            data.addAll(category?.games ?: mutableListOf<Games.Game>())
            val game = data.firstOrNull() as? Games.Game
            title = game?.localCategoryName ?: intent.getStringExtra(EXTRA_CATEGORY)
            // Safe calls skip the notify if the view or adapter is gone when the callback runs.
            findViewById<RecyclerView>(R.id.recyclerView)?.adapter?.notifyDataSetChanged()
        }
        recyclerView.layoutManager = layoutManager
        val container = findViewById<FrameLayout>(R.id.layout_bottomAd)
        attachAdContainer(container)
    }

    companion object {

        const val EXTRA_CATEGORY = "com.soltetix.messenger.GamesActivity.EXTRA_CATEGORY"
    }
}
