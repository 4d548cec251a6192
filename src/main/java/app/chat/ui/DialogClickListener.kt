/*
 * Sends clicks from several unrelated screens through one View.OnClickListener and picks the
 * action from the integer mode. Each mode casts target to the type it expects, so the pair passed
 * at construction must match, or the click throws ClassCastException. Any mode outside 0 to 3,
 * including a negative one, is handled as the default-SMS overlay.
 */
package app.chat.ui

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.core.app.ActivityCompat
import app.ui2.DefaultSmsOverlay
import com.soltetix.messenger.App
import com.soltetix.messenger.main.MainActivity
import com.soltetix.messenger.main.ProfileActivity
import com.soltetix.messenger.premium.CoinsPurchaseActivity
import com.soltetix.messenger.premium.PremiumActivity

internal class DialogClickListener(
    private val target: Any,
    private val mode: Int
) : View.OnClickListener {

    override fun onClick(view: View) {
        // Mode 0 dismisses the voice picker before reporting choice 1 to its onSelected callback.
        when (mode) {
            0 -> {
                val host = target as VoicePickerDialog
                host.dismiss()
                host.onSelected(1)
            }
            1 -> {
                val host = target as MainActivity
                host.getApp().prefs.setFeatureSeen("notificationSettings")
                host.updateBanner()
            }
            2 -> {
                val host = target as ProfileActivity
                // With no network connection the coins purchase screen is not opened, and the host
                // shows its no-internet dialog instead.
                if (!host.getApp().isNetworkConnected) host.showNoInternetDialog()
                else host.startActivity(Intent(view.context, CoinsPurchaseActivity::class.java))
            }
            3 -> {
                val host = target as PremiumActivity
                host.startPurchase(view)
            }
            else -> {
                val host = target as DefaultSmsOverlay
                // An active overlay asks to become the default SMS app with request code 1; an
                // inactive one asks for the app's required permissions with request code 2.
                if (host.active) {
                    val activity = host.context as Activity
                    App.getApp(host.context).requestDefaultSmsApp(activity, 1)
                } else {
                    val activity = host.context as Activity
                    ActivityCompat.requestPermissions(
                        activity,
                        App.getApp(host.context).requiredPermissions.toTypedArray(),
                        2
                    )
                }
            }
        }
    }
}
