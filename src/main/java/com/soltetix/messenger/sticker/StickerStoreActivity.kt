package com.soltetix.messenger.sticker

import android.os.Bundle

import messenger.messenger.messenger.messenger.R

import app.ui3.BaseAdActivity

import kotlinx.android.synthetic.main.activity_sticker_store.*

class StickerStoreActivity : BaseAdActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sticker_store)
        // The toolbar must be set before supportActionBar is non-null.
        setSupportActionBar(toolbar)

        supportActionBar?.o(true)

        // Ads
        attachAdContainer(adViewContainer)
    }
}
