/*
 * Settings screen for notification preferences: a main notifications switch, an in-app sounds
 * switch, and either sound and vibration switches or a configure-notifications text, depending on
 * the Android version. Each switch is first set from its stored preference, then given a click
 * listener built with this activity, and an ad container is attached at the end.
 */
package com.soltetix.messenger.main

import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.Switch
import android.widget.TextView

import app.chat.ui.FontSizeClickListener
import chat.InappSoundsClickListener
import app.chat.ui.SettingsClickListener2
import app.chat.ui.SettingsClickListener3
import app.ui3.ActionClickListener2
import app.ui3.BaseAdActivity

import messenger.messenger.messenger.messenger.R

class SettingsNotificationsActivity : BaseAdActivity() {
    companion object {
        const val DEFAULT_VALUE = 0
    }

    public override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(R.layout.activity_settings_notifications)
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        findViewById<Switch>(R.id.switch_notifications).isChecked = getApp().prefs.isShowNotifications
        findViewById<Switch>(R.id.switch_notifications).setOnClickListener(SettingsClickListener2(this, 4))

        // From Android 8.0 sound and vibration belong to notification channels, so these two
        // switches are hidden and only the configure text gets a listener.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            findViewById<Switch>(R.id.switch_notificationsSound).visibility = View.GONE
            findViewById<Switch>(R.id.switch_notificationsVibrate).visibility = View.GONE
            findViewById<TextView>(R.id.textView_configureNotifications).setOnClickListener(FontSizeClickListener(this, 2))
        }
        else {
            // Before Android 8.0 the configure text is hidden, and the sound and vibration
            // switches are shown and wired instead.
            findViewById<TextView>(R.id.textView_configureNotifications).visibility = View.GONE
            findViewById<Switch>(R.id.switch_notificationsSound).isChecked = getApp().prefs.isNotificationsSound
            findViewById<Switch>(R.id.switch_notificationsSound).setOnClickListener(SettingsClickListener3(this, 2))
            // Vibration is read straight from the raw preferences under notificationsVibrate and
            // defaults to true when nothing was stored.
            findViewById<Switch>(R.id.switch_notificationsVibrate).isChecked = getApp().prefs.prefs.getBoolean("notificationsVibrate", true)
            findViewById<Switch>(R.id.switch_notificationsVibrate).setOnClickListener(ActionClickListener2(this, 4))
        }

        findViewById<Switch>(R.id.switch_inappSounds).isChecked = getApp().prefs.isInappSounds
        findViewById<Switch>(R.id.switch_inappSounds).setOnClickListener(InappSoundsClickListener(this, 2))

        val adViewContainer = findViewById<FrameLayout>(R.id.adViewContainer)
        attachAdContainer(adViewContainer)
    }
}
