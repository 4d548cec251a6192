/*
 * Base activity that adds ad handling, back-key routing and small UI helpers for its subclasses.
 * The banner container given to attachAdContainer is kept in adContainer and handed to the app's
 * backgroundHelper again on each onResume. runAfterAd asks the same helper for an interstitial and
 * passes a callback that finishes the activity, or finishes at once when no helper exists. Back
 * and Up both go through onBackPressed, which first closes an active Dispatcher state.
 */
package app.ui3

import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.graphics.Typeface
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import app.chat.dispatch.ClickTarget
import app.chat.dispatch.Dispatcher
import androidx.appcompat.R
import com.soltetix.messenger.App
import com.soltetix.messenger.utils.NoInternetView
import java.io.File

open class BaseAdActivity: AppCompatActivity() {
        /**
         * Runs the caller's callback first and only then requests finish().
         */
        private class FinishAfterCallback(private val callback: (() -> Unit)?, private val activity: BaseAdActivity): () -> Unit {
            override fun invoke() {
                if (callback != null) callback.invoke()
                activity.finish()
            }
        }
        var adContainer: ViewGroup? = null
        /**
         * Wraps dismiss() as a plain function value so it can be set as
         * NoInternetView.onClickedAway.
         */
        private class DismissDialogAction(private val dialog: AlertDialog) : () -> Unit {
            override fun invoke() = dialog.dismiss()
        }

        /**
         * True between onResume and onPause.
         */
        var resumed = false
        companion object ScaleAnimation2 {
            
            fun animateScale(view: View?, scale: Float, duration: Long, repeatCount: Int = -1): Unit {
                if (view == null) return

                // Resetting to 1 first makes each call start from normal size even if an earlier
                // animation left the view scaled.
                view.scaleX = 1f
                view.scaleY = 1f

                val animator = ObjectAnimator.ofPropertyValuesHolder(view,
                        PropertyValuesHolder.ofFloat("scaleX", scale),
                        PropertyValuesHolder.ofFloat("scaleY", scale)
                )
                animator.duration = duration
                // REVERSE with the default repeatCount of -1 (ValueAnimator.INFINITE) pulses
                // without end: scale 1.2 over 500 ms grows the view, shrinks it back and repeats.
                animator.repeatMode = ValueAnimator.REVERSE
                animator.repeatCount = repeatCount
                animator.start()
            }
        }

        fun styleMenuItem(
            menuItem: MenuItem?,
            imageResource: Int = 0,
            title: String? = null,
            selectable: Boolean = true
        ): View? {
            var view: View? = menuItem?.actionView

            // An ImageButton with imageResource 0 matches neither branch, since ImageButton is not
            // a TextView.
            if (view is ImageButton && imageResource != 0) view.setImageResource(imageResource)

            else if (view is TextView) {
                view.isClickable = selectable
                view.gravity = Gravity.CENTER_VERTICAL
                view.setTypeface(view.typeface, Typeface.BOLD)
                // With density 2 this gives (2 * 6) / 2 = 6 px between the text and its end
                // drawable.
                @Suppress("UsePropertyAccessSyntax") view.setCompoundDrawablePadding((view.getResources().displayMetrics.density * 6).toInt() / 2)
                view.setCompoundDrawablesWithIntrinsicBounds(0, 0, imageResource, 0)
                view.text = title
            }

            if (selectable) {
                val typedValue = TypedValue()
                // Resolves the theme's borderless selectable background attribute to a resource
                // id.
                theme.resolveAttribute(R.attr.selectableItemBackgroundBorderless, typedValue, true)
                view?.setBackgroundResource(typedValue.resourceId)
            }

            // Density 2 gives padding 12, applied as 24 left and right and 12 top and bottom.
            val padding = (resources.displayMetrics.density * 6).toInt()
            view?.setPadding(padding * 2, padding, padding * 2, padding)
            return view
        }

        fun getApp(): App = applicationContext as App
        fun getWallpaperFile(wallpaper: String?): File? {
            wallpaper ?: return null
            val wallpaperDir = File(filesDir, "wallpapers")
            // Creates the folder on demand so callers can write straight to the returned file.
            if (!wallpaperDir.exists()) wallpaperDir.mkdirs()
            var name: String = wallpaper
            // Strips the "video:" prefix so both kinds live in the same folder: "video:clip.mp4"
            // maps to wallpapers/clip.mp4.
            if (wallpaper.startsWith("video:")) name = name.substring("video:".length)
            return File(wallpaperDir, name)
        }

        fun attachAdContainer(container: ViewGroup) {
            // Keeping the container lets onResume attach the banner again when the activity
            // returns to the front.
            adContainer = container
            getApp().backgroundHelper?.attachBanner(container)
        }

        fun runAfterAd(callback: (() -> Unit)? = null) {
            if (getApp().backgroundHelper != null) getApp().backgroundHelper?.showInterstitialAd(
                    this, FinishAfterCallback(callback, this))
            else {
                // Without a helper no ad is shown, so the callback runs and the activity finishes
                // at once, in the same order as FinishAfterCallback.
                callback?.invoke()
                finish()
            }
        }

        override fun onBackPressed() {
            var handled = false
            val dispatcher = Dispatcher.instance
            if (dispatcher != null) {
                val state = dispatcher.state
                // Back first closes the active dispatch state, if any
                if (ClickTarget.isAvailable() && state.active) {
                    state.active = false
                    state.refresh()
                    handled = true
                }
            }
            // Only a press the dispatch state did not consume reaches the default back behaviour.
            if (!handled) super.onBackPressed()
        }

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            // finish() does not stop onCreate, so subclass code after super.onCreate still runs
            // when isValidInstall returns false.
            if (!isValidInstall(this)) finish()
        }

        override fun onPause() {
            super.onPause()
            resumed = false
        }

        override fun onResume() {
            super.onResume()
            resumed = true
            adContainer?.let { getApp().backgroundHelper?.attachBanner(it) }
        }

        override fun onSupportNavigateUp(): Boolean {
            // Routes the toolbar Up arrow through the same back handling, so it also closes an
            // active dispatch state first.
            onBackPressed()
            return true
        }

        fun showNoInternetDialog() {
            val content = layoutInflater.inflate(messenger.messenger.messenger.messenger.R.layout.dialog_nointernet, null)
            val dialog = AlertDialog.Builder(this, messenger.messenger.messenger.messenger.R.style.AppTheme_Translucent)
                .setView(content)
                .show()
            content.setOnClickListener(ActionClickListener(dialog, 0))
            (content.findViewById(messenger.messenger.messenger.messenger.R.id.view_noInternet) as NoInternetView).onClickedAway = DismissDialogAction(dialog)
        }

        fun logFirstOpen(screen: String) {
            // A per-screen flag makes the event fire only the first time each screen opens: screen
            // "Settings" logs "Settings1stOpen" once.
            if (!getApp().getPrefs().prefs.getBoolean("screenOpened$screen", false)) {
                getApp().getPrefs().prefs.edit().putBoolean("screenOpened$screen", true).apply()
                App.logEventWithParams(this, "${screen}1stOpen")
            }
        }
    }
