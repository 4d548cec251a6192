/*
 * Handles the outcome of a free-coins reward. When rewarded, it adds 100 coins, refreshes the
 * counter, logs the event, marks the screen's result OK and shows a congratulation dialog with
 * confetti, a scale animation and a win sound. A false flag changes nothing.
 */
package app.premium

import android.app.Activity
import android.media.MediaPlayer
import android.view.View
import android.widget.LinearLayout
import app.dialog.MessageDialog
import app.ui3.BaseAdActivity
import com.soltetix.messenger.App
import com.soltetix.messenger.premium.CoinsPurchaseActivity
import messenger.messenger.messenger.messenger.R

class RewardCoinsAction(
    private val activity: CoinsPurchaseActivity
) : (Boolean) -> Unit {
    override fun invoke(rewarded: Boolean) {
        if (rewarded) {
            this.activity.getApp().prefs.coins += 100
            this.activity.updateCoinsText()
            App.logEvent(this.activity, App.AnalyticsEvent.CoinsPurchased, "amount", "100")
            this.activity.setResult(Activity.RESULT_OK)
            val msg = MessageDialog(
                this.activity,
                R.drawable.coin_heart,
                this.activity.getString(R.string.sticker_congratulationsTitle),
                this.activity.getString(R.string.coins_purchased_free, 100)
            )
            msg.applyDarkStyle()
            msg.setCloseButton {
                this.activity.finish()
            }
            msg.setPositiveButton(
                this.activity.getString(R.string.coins_purchased_moreFree),
                R.drawable.ic_movie
            ) {
                // Repeats the tap on the free-coins layout from the dialog's button, so the user
                // can go for another free reward.
                this.activity.findViewById<LinearLayout>(R.id.layout_free).performClick()
            }
            msg.showConfetti()
            msg.show(onDismiss = {
                this.activity.finish()
            })
            BaseAdActivity.animateScale(
                msg.view as View,
                1.1f,
                500L
            )
            // MediaPlayer.create returns null when the sound can't be prepared, so nothing plays
            // in that case; otherwise the player releases itself once playback completes.
            MediaPlayer.create(this.activity, R.raw.win)?.apply { setOnCompletionListener { it.release() } }?.start()
        }
    }
}
