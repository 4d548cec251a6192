/*
 * Hosts the favourites list: it sets up the toolbar with an up arrow, reads thread_id from the
 * launching intent into threadId (0 when absent), and places a FavouritesFragment in the fragment
 * container.
 */
package com.soltetix.messenger.chat

import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import app.ui3.BaseAdActivity
import app.chat.ui.FavouritesFragment
import com.soltetix.messenger.App
import messenger.messenger.messenger.messenger.R

class FavouritesActivity : BaseAdActivity() {
    var threadId: Long = 0

    /**
     * Back always finishes.
     */
    override fun onBackPressed() {
        finish()
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_favourites)
        App.logEvent(this, App.AnalyticsEvent.FavouriteOpened)
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        findViewById<Toolbar>(R.id.toolbar).title = getString(R.string.favourites_title)
        threadId = intent.getLongExtra("thread_id", 0)

        // Runs on every creation, so after recreation a new fragment replaces any restored one.
        supportFragmentManager.beginTransaction()
            .replace(R.id.fragment, FavouritesFragment())
                .commit()
    }
}
