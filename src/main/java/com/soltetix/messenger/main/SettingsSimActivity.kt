/*
 * Shows the phone's SIM subscriptions in a vertical list, through an adapter given the app's
 * subscriptions, this activity and the preferences, with an ad container below.
 */
package com.soltetix.messenger.main

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.widget.FrameLayout

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.ui.SimCardAdapter
import app.ui3.BaseAdActivity

import messenger.messenger.messenger.messenger.R

class SettingsSimActivity : BaseAdActivity() {
    public override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)

        // Subscription info needs Android 5.1 and the READ_PHONE_STATE permission; without either,
        // the activity finishes right after super.onCreate and never sets a layout or attaches an
        // ad container.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1 && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            setContentView(R.layout.activity_settings_sim)
            setSupportActionBar(findViewById(R.id.toolbar))
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
            findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)
            findViewById<RecyclerView>(R.id.recyclerView).adapter = SimCardAdapter(getApp().subscriptions, this, getApp().prefs)
            val adViewContainer = findViewById<FrameLayout>(R.id.adViewContainer)
            attachAdContainer(adViewContainer)
        }
        else finish()
    }
}
