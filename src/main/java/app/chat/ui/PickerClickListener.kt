/*
 * A second click dispatcher switched by mode, casting target to whatever type each mode expects.
 * Its modes toggle a chat panel, pick option 2 in the voice picker, guide the user to the
 * background-activity settings, open the invite-friends offer, and run the default-SMS overlay's
 * secondary action. A target that doesn't match its mode throws ClassCastException on click, and
 * every mode other than 0 to 3 falls to the overlay branch.
 */
package app.chat.ui

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.ImageView
import android.widget.RemoteViews
import android.widget.TextView
import android.widget.Button
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import app.ui2.DefaultSmsOverlay
import app.ui3.ChatHost
import app.ui3.LifecycleRunnable
import com.soltetix.messenger.App
import com.soltetix.messenger.main.MainActivity
import com.soltetix.messenger.premium.InviteFriendsActivity
import com.soltetix.messenger.premium.PremiumActivity
import messenger.messenger.messenger.messenger.R

internal class PickerClickListener(
    private val target: Any,
    private val mode: Int
) : View.OnClickListener {

    override fun onClick(view: View) {
        when (mode) {
            0 -> {
                val host = target as FragmentActivity
                val chatHost = host as ChatHost
                // The target must be both a FragmentActivity and a ChatHost. Panel mode 4 toggles:
                // from 4 it goes to 0, and from any other mode, say 2, it goes to 4.
                chatHost.setPanelMode(if (chatHost.panelMode != 4) 4 else 0)
            }
            1 -> {
                val host = target as VoicePickerDialog
                host.dismiss()
                host.onSelected(2)
            }
            2 -> {
                val host = target as MainActivity
                // The feature is marked seen first, and then the system app-details screen for
                // this package opens so the user can change its background setting.
                host.getApp().prefs.setFeatureSeen("allowBackgroundActivity")
                host.startActivity(
                    Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                        .setData(Uri.parse("package:" + host.packageName))
                )

                // A notification with the instructions is posted while the settings screen is in
                // front; setDefaults(0) turns off the default sound, vibration and lights, and the
                // custom RemoteViews layout replaces the standard content.
                val builder = NotificationCompat.Builder(host, "notification")
                builder.setSmallIcon(R.drawable.ic_notification)
                builder.setColor(ContextCompat.getColor(host, R.color.primary))
                builder.setContentText(
                    "Open \"Power usage details\" -> \"App launch\" and make sure the \"Run in background\" option is checked"
                )
                builder.setDefaults(0)
                builder.setPriority(NotificationCompat.PRIORITY_MAX)
                builder.setAutoCancel(true)
                builder.setCustomContentView(
                    RemoteViews(
                        host.packageName,
                        R.layout.notification_allowbackground
                    )
                )
                val notificationManager = NotificationManagerCompat.from(host)
                // Tag null and id 8 identify this notification; the same manager goes to a
                // LifecycleRunnable that runs on the main thread 5000 ms later.
                notificationManager.notify(null, 8, builder.build())
                Handler(Looper.getMainLooper())
                    .postDelayed(
                        LifecycleRunnable(
                            notificationManager,
                            2
                        ), 5000
                    )
            }
            3 -> {
                val host = target as PremiumActivity
                App.logEvent(
                    host, App.AnalyticsEvent.FreeMonthClick
                )
                // Request code 1 is what PremiumActivity gets back in onActivityResult when the
                // invite screen finishes.
                host.startActivityForResult(
                    Intent(
                        host,
                        InviteFriendsActivity::class.java
                    ), 1
                )
            }
            else -> {
                val host = target as DefaultSmsOverlay
                // When active, the click only switches the overlay to its permissions variant:
                // active becomes false, the logo, description and main button text change, and the
                // clicked view, which must be a TextView, is relabelled to offer setting as
                // default. DialogClickListener's overlay branch reads the same flag and then
                // requests permissions rather than the default-SMS role.
                if (host.active) {
                    host.active = !host.active
                    host.findViewById<ImageView>(R.id.imageView_logo)
                        .setImageResource(R.drawable.emoji_winking)
                    host.findViewById<TextView>(R.id.textView_description)
                        .text = host.context.getString(R.string.defaultSmsApp_descriptionPermissions)
                    host.findViewById<Button>(R.id.button_defaultSmsApp)
                        .text = host.context.getString(R.string.defaultSmsApp_giveAccess)
                    (view as TextView).text = host.context.getString(R.string.defaultSmsApp_setAsDefault)
                } else {
                    // With the overlay already inactive, this view asks to become the default SMS
                    // app with request code 1.
                    val activity = host.context as Activity
                    App.getApp(host.context).requestDefaultSmsApp(activity, 1)
                }
            }
        }
    }
}
