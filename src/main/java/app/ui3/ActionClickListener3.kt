/*
 * Handles clicks for four screens by choosing an action from kind and casting target to the type
 * that action expects, so a mismatched pair throws ClassCastException. Kind 0 requests missing
 * permissions, 1 opens the night-mode picker, 2 opens an audio chooser, and any other value buys
 * and downloads the sticker set shown, charging coins before the download starts.
 */
package app.ui3

import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.content.Intent
import android.os.AsyncTask
import android.os.Build
import android.provider.MediaStore
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.ui.NightModeDialogListener
import app.ui.RingtoneSettingsFragment
import app.sticker.ProgressCallback
import app.sticker.StickerSetDownloader
import com.soltetix.messenger.App
import com.soltetix.messenger.DefaultSmsAppActivity
import com.soltetix.messenger.main.ProfileActivity
import com.soltetix.messenger.premium.CoinsPurchaseActivity
import com.soltetix.messenger.sticker.StickerSetActivity
import messenger.messenger.messenger.messenger.R

class ActionClickListener3(private val target: Any,
                         private val kind: Int) : View.OnClickListener {

    override fun onClick(v: View?) {
        when (kind) {
            0 -> {
                (target as DefaultSmsAppActivity).requestMissingPermissions()
                return
            }

            1 -> {
                val b = target as ProfileActivity
                b.getApp().prefs.setFeatureSeen("nightMode")
                b.findViewById<TextView>(R.id.textView_nightMode_new).visibility = View.GONE
                // The system-default option is added only on API 29 and above, so the list has
                // three entries there and two below.
                val isAndroid10 = Build.VERSION.SDK_INT >= 29
                val modes = mutableListOf(
                        b.getString(R.string.settings_nightMode_on),
                        b.getString(R.string.settings_nightMode_off))
                if (isAndroid10) {
                    modes.add(b.getString(R.string.settings_nightMode_systemDefault))
                }
                val adBuilder = AlertDialog.Builder(b).setTitle(R.string.settings_nightMode)
                // The stored nightMode is used directly as the checked index, so a value of 2
                // marks the system-default entry.
                val dialog = adBuilder.setSingleChoiceItems(modes.toTypedArray(), b.getApp().prefs.nightMode, NightModeDialogListener(b))
                        .setNegativeButton(R.string.app_cancel, null).show()
                dialog.window?.setBackgroundDrawableResource(R.drawable.bg_dialog)
                return
            }

            2 -> {
                val b = target as RingtoneSettingsFragment
                val browseIntent = Intent.createChooser(Intent(Intent.ACTION_PICK, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI), b.getString(R.string.settings_ringtone_music_browse))
                // Request code 1 tags the chooser result that comes back to this fragment.
                b.startActivityForResult(browseIntent, 1)
                return
            }
            else -> {
                val b = target as StickerSetActivity
                // Only the last branch buys. When offline, a dialog is shown. When the price is
                // above the coin balance, for example 50 against 30, the coin purchase screen
                // opens instead.
                if (!b.getApp().isNetworkConnected) {
                    b.showNoInternetDialog()
                } else if (b.stickerSet.price > App.getApp(b).prefs.coins) {
                    val intent = Intent(b, CoinsPurchaseActivity::class.java)
                    b.startActivityForResult(intent, 1)
                } else {
                    val stickerManager = App.getApp(b).stickerManager
                    val stickerSet = b.stickerSet
                    // Register the progress listener and report the start of the download
                    stickerManager.stickerProgress[stickerSet.id] = ProgressCallback(b)
                    stickerManager.stickerProgress[stickerSet.id]?.invoke(0)
                    val prefs = App.getApp(stickerManager.context).prefs
                    // Coins are taken before the download runs, so 100 coins and a price of 30
                    // leave 70.
                    prefs.coins = prefs.coins - stickerSet.price
                    // The thread pool executor lets this download run alongside other AsyncTasks
                    // instead of waiting behind them on the default serial executor.
                    StickerSetDownloader(stickerSet, stickerManager).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
                    b.invalidateOptionsMenu()
                    val action = b.actionView
                    if (action != null) {
                        // Scale is reset first so that a repeated click animates from normal size.
                        action.scaleY = 1f
                        action.scaleX = 1f
                        val scaleAnimator = ObjectAnimator.ofPropertyValuesHolder(action,
                                PropertyValuesHolder.ofFloat("scaleX", 1.2f),
                                PropertyValuesHolder.ofFloat("scaleY", 1.2f))
                        scaleAnimator.duration = 300L
                        scaleAnimator.repeatMode = ValueAnimator.REVERSE
                        // Five reverse repeats give six 300 ms runs, about 1.8 s in total, pulsing
                        // to 1.2 and back and ending at normal size.
                        scaleAnimator.repeatCount = 5
                        scaleAnimator.start()
                    }
                    return
                }
            }
        }
    }
}
