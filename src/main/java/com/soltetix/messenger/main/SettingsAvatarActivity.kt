/*
 * Settings screen that chooses between a picture avatar and an emoji avatar, both backed by the
 * single isEmojiAvatar preference. The two switches are set from that flag on creation, then get
 * click listeners built with the preferences and this activity, and an ad container is attached
 * last.
 */
package com.soltetix.messenger.main

import android.os.Bundle
import android.widget.FrameLayout

import androidx.appcompat.widget.SwitchCompat

import messenger.messenger.messenger.messenger.R

import app.ui3.AppPreferences
import app.ui3.BaseAdActivity
import app.ui3.DualActionClickListener
import app.ui3.NavigationClickListener

class SettingsAvatarActivity : BaseAdActivity() {
    companion object {
        const val DEFAULT_VALUE = 0
    }

    public override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(R.layout.activity_settings_avatar)
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        val prefs = getApp().prefs
        updateSwitches(prefs)

        findViewById<SwitchCompat>(R.id.switch_avatar).setOnClickListener(DualActionClickListener(prefs, this, 4))
        findViewById<SwitchCompat>(R.id.switch_emoji).setOnClickListener(NavigationClickListener(prefs, this, 4))

        val adViewContainer = findViewById<FrameLayout>(R.id.adViewContainer)
        attachAdContainer(adViewContainer)
    }

    /**
     * Keeps the switches opposite: false checks only the avatar switch and true checks only the
     * emoji switch, so together they act as a two-way choice.
     */
    fun updateSwitches(prefs: AppPreferences) {
        findViewById<SwitchCompat>(R.id.switch_avatar).isChecked = !prefs.isEmojiAvatar
        findViewById<SwitchCompat>(R.id.switch_emoji).isChecked = prefs.isEmojiAvatar
    }
}
