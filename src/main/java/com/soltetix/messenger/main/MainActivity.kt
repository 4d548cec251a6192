package com.soltetix.messenger.main

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.NotificationManagerCompat
import app.dialog.MessageDialog
import app.ui.ChatFoldersFragment
import com.soltetix.messenger.App
import com.soltetix.messenger.sticker.DailyGiftDialog
import app.ui3.BaseAdActivity
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import messenger.messenger.messenger.messenger.R
import java.util.Date

/** The main screen. */
class MainActivity : BaseAdActivity() {

    companion object {
        const val DEFAULT_VALUE = 0
        const val FREE_COINS = 100
    }

    lateinit var appUpdateManager: AppUpdateManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        if (savedInstanceState == null) supportFragmentManager.beginTransaction().add(R.id.layout_main, ChatFoldersFragment()).commit()
        appUpdateManager = AppUpdateManagerFactory.create(this)
    }

    override fun onResume() {
        super.onResume()
        updateBanner()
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

    /** The banner asks for what is still missing; it shows while notifications are off and the prompt was not seen. */
    fun updateBanner() {
        val banner = findViewById<ConstraintLayout>(R.id.layout_banner)
        val show = !NotificationManagerCompat.from(this).areNotificationsEnabled() && !getApp().getPrefs().isFeatureSeen("notificationSettings")
        banner.visibility = if (show) View.VISIBLE else View.GONE
    }
}
