/*
 * Lets the user choose a notification ringtone, either globally or for one phone number passed in
 * the intent, across three tabs of ringtone fragments. onCreate reads the stored ringtone once as
 * the original, and the public selectedRingtone starts equal to it. Only on back does the activity
 * compare the two; if they differ, it saves the choice, renews the notification channel and logs
 * an analytics event. A MediaPlayer lives from each onResume to the next onPause.
 */
package com.soltetix.messenger.main

import android.app.NotificationManager
import android.content.Context
import android.media.MediaPlayer
import android.os.Build
import android.os.Bundle

import androidx.core.content.edit
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2

import com.google.android.material.tabs.TabLayoutMediator
import com.soltetix.messenger.App
import com.soltetix.messenger.NotificationService
import com.soltetix.messenger.Ringtone

import messenger.messenger.messenger.messenger.R

import app.ui.RingtoneSettingsFragment
import app.ui3.BaseAdActivity

class SettingsRingtoneActivity : BaseAdActivity() {
    companion object {
        const val DEFAULT_VALUE = 0
        const val ARG_PHONE_NUMBER = "com.soltetix.messenger.main.SettingsRingtoneActivity.EXTRA_PHONE_NUMBER"
        const val EXTRA_TAB = "com.soltetix.messenger.main.SettingsRingtoneActivity.EXTRA_TAB"
    }

    /**
     * Exists only between onResume and onPause; reading it before the first onResume throws,
     * because it is lateinit.
     */
    lateinit var mediaPlayer: MediaPlayer
    /**
     * Null means the global ringtone; otherwise preference keys get this number appended.
     */
    var phoneNumber: String? = null
    var originalRingtone: String? = null
    var selectedRingtone: String? = null

    override fun onBackPressed() {
        if (selectedRingtone != originalRingtone) {
            // The old channel is deleted only for a global change or when the number already had
            // its own ringtone; before Android 8.0 there are no channels to delete.
            if (phoneNumber == null || originalRingtone != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                    notificationManager.deleteNotificationChannel(App.get(this).prefs.getNotificationChannelId(phoneNumber))
                }
            }

            val prefs = getApp().prefs
            val ringtone = selectedRingtone
            val isAnotherRingtone = phoneNumber == null || originalRingtone != null
            // Keys get the number or nothing as a suffix, so for 555 the ringtone is stored under
            // ringtone555 and a global one under ringtone; a null selection removes the key.
            prefs.prefs.edit {
                if (ringtone != null) {
                    putString("ringtone" + (phoneNumber ?: ""), ringtone)
                }
                else remove("ringtone" + (phoneNumber ?: ""))

                // The counter is bumped under the same condition as the delete above, for example
                // from 0 to 1 on the first such change; the read inside the block still sees the
                // previously stored value.
                if (isAnotherRingtone) {
                    putInt("notificationChannelCounter" + (phoneNumber ?: ""), (prefs.prefs.getInt("notificationChannelCounter" + (phoneNumber ?: ""), 0)) + 1)
                }
            }
            // A per-number channel is recreated only when a ringtone is selected; clearing it only
            // removes the key.
            if (phoneNumber == null || selectedRingtone != null) {
                NotificationService.createSmsNotificationChannel(this, phoneNumber)
            }

            App.logEvent(this, if (phoneNumber == null) App.AnalyticsEvent.RingtoneChangedGlobal else App.AnalyticsEvent.RingtoneChangedForNumber)
        }

        super.onBackPressed()
    }
    public override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(R.layout.activity_settings_ringtone)
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        phoneNumber = intent.getStringExtra(ARG_PHONE_NUMBER)
        originalRingtone = getApp().prefs.getRingtone(phoneNumber)
        selectedRingtone = originalRingtone

        findViewById<ViewPager2>(R.id.viewPager).adapter = object: FragmentStateAdapter(this) {
            override fun getItemCount() = 3
            // Each fragment receives its position as type, matching the tab order system, custom,
            // music.
            override fun createFragment(position: Int) = RingtoneSettingsFragment().apply { arguments = Bundle().apply { putInt("type", position) } }
        }
        TabLayoutMediator(findViewById(R.id.tabLayout), findViewById(R.id.viewPager)) { tab, position -> tab.setText(if (position == 0) R.string.settings_ringtone_tab_system else if (position == 1) R.string.settings_ringtone_tab_custom else R.string.settings_ringtone_tab_music) }.attach()

        val ringtone = Ringtone(originalRingtone)
        // Holds a tab index despite its name; -1 means no tab was requested, so the tab follows
        // the original ringtone's kind: custom 1, music 2, otherwise system 0.
        val intent = intent.getIntExtra(EXTRA_TAB, -1)
        if (intent != -1)
            findViewById<ViewPager2>(R.id.viewPager).currentItem = intent
        else findViewById<ViewPager2>(R.id.viewPager).currentItem = if (ringtone.isCustom) 1 else if (ringtone.isMusic) 2 else 0
    }
    override fun onPause() {
        // Released here and created anew in onResume, because a released MediaPlayer cannot be
        // used again.
        this.mediaPlayer.release()
        super.onPause()
    }
    override fun onResume() {
        super.onResume()
        this.mediaPlayer = MediaPlayer()
    }
}
