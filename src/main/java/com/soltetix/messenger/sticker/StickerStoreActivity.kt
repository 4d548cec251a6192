/*
 * Hosts the sticker store screen: it inflates the store layout, installs the toolbar as the action
 * bar with an up button, and hands the ad container to the base class. Any other content comes
 * from the layout itself.
 */
package com.soltetix.messenger.sticker

import android.os.Bundle
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar

import messenger.messenger.messenger.messenger.R

import app.ui3.BaseAdActivity

class StickerStoreActivity : BaseAdActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sticker_store)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Ads
        attachAdContainer(findViewById<ViewGroup>(R.id.adViewContainer))
    }
}
