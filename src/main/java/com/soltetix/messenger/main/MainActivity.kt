package com.soltetix.messenger.main

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.NotificationManagerCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.dialog.MessageDialog
import app.ui.ChatFoldersFragment
import app.backup.SettingsClickListener
import app.ui.NavigationClickListener
import app.ui.MultiActionClickListener
import com.soltetix.messenger.App
import com.soltetix.messenger.DefaultSmsAppActivity
import com.soltetix.messenger.db.SyncService
import com.soltetix.messenger.sticker.DailyGiftDialog
import app.ui3.BaseAdActivity
import app.ui3.NotificationRunnable
import com.google.android.exoplayer2.ui.spherical.c_2
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.model.UpdateAvailability
import app.ui3.UpdateClickListener
import android.widget.TextView
import messenger.messenger.messenger.messenger.R
import java.util.Date

/** The main screen. */
class MainActivity : BaseAdActivity() {

    companion object {
        const val DEFAULT_VALUE = 0
        const val FREE_COINS = 100
    }

    lateinit var appUpdateManager: AppUpdateManager
    private var updateInfo: AppUpdateInfo? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        if (savedInstanceState == null) supportFragmentManager.beginTransaction().add(R.id.layout_main, ChatFoldersFragment()).commit()
        appUpdateManager = AppUpdateManagerFactory.create(this)
        // A chat intent handed on by Splash (sms:/smsto: data) opens the chat on top of the main screen
        if (savedInstanceState == null && (intent.data?.scheme == "sms" || intent.data?.scheme == "smsto")) c_2(this, intent, 2).run()
        // A reminder notification handed on by Splash: 11 the premium offer, 12 the daily gift sticker
        if (savedInstanceState == null) when (intent.getIntExtra("com.soltetix.messenger.EXTRA_LOCAL_NOTIFICATION_ID", 0)) {
            11 -> NotificationRunnable(this, 1).run()
            12 -> showDailyGiftDialog(false)
        }
        // Onboarding while the app is not the default SMS app or lacks permissions; its OK comes back as code 1.
        if (savedInstanceState == null && (!getApp().isDefaultSmsApp() || !getApp().hasRequiredPermissions())) {
            startActivityForResult(Intent(this, DefaultSmsAppActivity::class.java), 1)
        }
        findViewById<View>(R.id.button_airmsg).setOnClickListener(SettingsClickListener(this, 3))
        findViewById<ImageView>(R.id.imageView_avatar).setOnClickListener(NavigationClickListener(this, 0))
        findViewById<View>(R.id.button_freeCoins).setOnClickListener(MultiActionClickListener(this, 0))
    }

    override fun onStart() {
        super.onStart()
        // Achievements won meanwhile are shown now (AchievementReceiver)
        LocalBroadcastManager.getInstance(this).sendBroadcast(Intent("com.soltetix.messenger.ACTION_MAINACTIVITY_STARTED"))
    }

    override fun onResume() {
        super.onResume()
        ProfileActivity.loadAvatar(findViewById(R.id.imageView_avatar), -1)
        updateBanner()
        // The store's update offer shows on the banner
        appUpdateManager.appUpdateInfo.addOnSuccessListener {
            if (it.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
                updateInfo = it
                updateBanner()
            }
        }
    }

    /**
     * With offer, a claim left for today offers a rewarded ad (RefreshOnTrueCallback comes back here without offer),
     * else the coins screen opens; without offer, the day's free coins are added.
     */
    fun showFreeCoinsDialog(offer: Boolean) {
        val prefs = getApp().prefs
        if (!prefs.canClaimFreeCoins()) {
            OpenCoinsPurchaseAction(this).invoke()
            return
        }
        if (offer) {
            MessageDialog(this, R.drawable.coin_heart, getString(R.string.main_freeCoins_title), getString(R.string.main_freeCoins_text, FREE_COINS))
                    .setPositiveButton(getString(R.string.coins_purchased_moreFree), R.drawable.ic_movie) {
                        getApp().backgroundHelper?.showRewardedAd(this, RefreshOnTrueCallback(this), null)
                    }
                    .setNegativeButton(getString(R.string.main_freeCoins_buy), 0, OpenCoinsPurchaseAction(this))
                    .show(null, null)
            return
        }
        prefs.coins += FREE_COINS
        prefs.prefs.edit().putString("freeCoinsClaimedDay", App.fileDateFormat.format(Date()))
                .putInt("freeCoinsClaimedTimes", prefs.prefs.getInt("freeCoinsClaimedTimes", 0) + 1).apply()
        MessageDialog(this, R.drawable.coin_heart, getString(R.string.sticker_congratulationsTitle), getString(R.string.coins_purchased_free, FREE_COINS))
                .showConfetti()
                .show(null, null)
    }

    /** The daily gift sticker; disabled shows it greyed, to come back tomorrow. */
    fun showDailyGiftDialog(disabled: Boolean) {
        startActivity(Intent(this, DailyGiftDialog::class.java).putExtra("com.soltetix.messenger.sticker.EXTRA_ITEM_DISABLED", disabled))
    }

    /** Code 1: the onboarding, or the default SMS role asked by the contacts tab's DefaultSmsOverlay. */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 1 && resultCode == RESULT_OK) {
            startService(Intent(this, SyncService::class.java))
            contactListFragment()?.onBecameVisible()
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /** Code 2: the permissions asked by the contacts tab's DefaultSmsOverlay. */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode == 2 && getApp().hasRequiredPermissions()) {
            startService(Intent(this, SyncService::class.java))
            contactListFragment()?.onBecameVisible()
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    private fun contactListFragment() = supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }
            .filterIsInstance<ContactListFragment>().firstOrNull()

    /** The banner asks for what is still missing; it shows while notifications are off and the prompt was not seen. */
    fun updateBanner() {
        val banner = findViewById<ConstraintLayout>(R.id.layout_banner)
        val title = banner.findViewById<TextView>(R.id.textView_title)
        val update = updateInfo
        if (update != null) {
            // An update offered by the store: a tap starts the update flow (result code 0)
            title.setText(R.string.main_banner_update)
            banner.setOnClickListener(UpdateClickListener(this, update, 1))
            banner.visibility = View.VISIBLE
            return
        }
        val show = !NotificationManagerCompat.from(this).areNotificationsEnabled() && !getApp().getPrefs().isFeatureSeen("notificationSettings")
        title.setText(R.string.main_banner_notifications)
        banner.setOnClickListener(app.chat.ui.SettingsClickListener(this, 1))
        banner.visibility = if (show) View.VISIBLE else View.GONE
    }
}
