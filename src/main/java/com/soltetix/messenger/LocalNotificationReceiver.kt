/*
 * Schedules and shows local reminder notifications. scheduleReminders arms id 11 one hour ahead
 * and, when the sticker manager allows, id 12 for the next 9:00; scheduleNotification packs id,
 * title, text and background into a broadcast PendingIntent for App.setExactAlarm, and onReceive
 * unpacks those extras into showNotification. The id ties the steps together: it is the alarm's
 * request code, the content intent's request code, the extra handed to SplashActivity and, plus 2,
 * the notification id.
 */
package com.soltetix.messenger

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import java.util.Calendar
import java.util.Date
import messenger.messenger.messenger.messenger.R
import app.ui3.LocalNotificationRunnable

class LocalNotificationReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // Missing extras fall back to id 0, which showNotification ignores, empty texts and the
        // first background.
        Companion.showNotification(context, intent.getIntExtra("id", 0), intent.getStringExtra("title") ?: "", intent.getStringExtra("text") ?: "", intent.getIntExtra("background", R.drawable.notification_bg1))
    }

    companion object {
        fun scheduleReminders(context: Context) {
            val calendar = Calendar.getInstance()
            calendar.add(Calendar.HOUR, 1)
            val timeInMillis = calendar.getTimeInMillis()
            scheduleNotification(context, timeInMillis, 11, context.getString(R.string.app_name), "\uD83D\uDC8E " + context.getString(R.string.premium_reminder_text) + " \uD83C\uDF81", R.drawable.notification_bg1)
            val app = App.getApp(context)
            if (app.getStickerManager().shouldImportAssets() && app.getStickerManager().hasMoreDailyStickers) {
                // Resets to now after the one-hour shift. At 8:30 the minute count is 510, below
                // 540, so the reminder lands at 9:00 today; at 10:15 it is 615, so it moves to
                // 9:00 tomorrow.
                calendar.setTimeInMillis(System.currentTimeMillis())
                // After 9:00 the sticker reminder moves to the next morning
                if ((calendar.get(Calendar.HOUR_OF_DAY) * 60) + calendar.get(Calendar.MINUTE) >= 540) {
                    calendar.add(Calendar.DAY_OF_MONTH, 1)
                }
                calendar.set(Calendar.HOUR_OF_DAY, 9)
                calendar.set(Calendar.MINUTE, 0)
                calendar.set(Calendar.SECOND, 0)
                calendar.set(Calendar.MILLISECOND, 0)
                scheduleNotification(context, calendar.getTimeInMillis(), 12, context.getString(R.string.app_name), "\uD83C\uDF81 " + context.getString(R.string.sticker_dialogTitle) + " \uD83D\uDE01", R.drawable.notification_bg2)
            }
        }

        fun scheduleNotification(context: Context, time: Long, id: Int, title: String?, text: String?, background: Int) {
            App.logDebug("LocalNotificationReceiver.scheduleNotification", "Scheduling alarm local notification for " + Date(time))
            val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            // Using the id as request code keeps ids 11 and 12 on separate alarms, while
            // scheduling the same id again updates that one PendingIntent's extras.
            val pendingIntent = PendingIntent.getBroadcast(context, id, Intent(context, LocalNotificationReceiver::class.java).putExtra("id", id).putExtra("title", title).putExtra("text", text).putExtra("background", background), App.flagImmutable or PendingIntent.FLAG_UPDATE_CURRENT)
            App.getApp(context).setExactAlarm(time, pendingIntent)
        }

        fun showNotification(context: Context, id: Int, title: String?, text: String?, background: Int) {
            // Ids of 0 or less show nothing.
            if (id > 0) {
                if (id == 12) {
                    val app = App.getApp(context)
                    // While the app loads in the background, the sticker reminder is posted again
                    // to the main thread 250 ms later with the same arguments; once loading has
                    // ended it is dropped if no daily stickers remain.
                    if (app.backgroundLoading) {
                        Handler(Looper.getMainLooper()).postDelayed(LocalNotificationRunnable(context, id, title, text, background), 250)
                        return
                    } else if (!app.getStickerManager().hasMoreDailyStickers) {
                        return
                    }
                }
                val notifyHelper = NotificationManagerCompat.from(context)
                val notificationBuilder = NotificationCompat.Builder(context, "reminder")
                notificationBuilder.setSmallIcon(R.drawable.ic_notification)
                notificationBuilder.setColor(ContextCompat.getColor(context, R.color.primary))
                notificationBuilder.setContentTitle(title)
                notificationBuilder.setContentText(text)
                notificationBuilder.setPriority(NotificationCompat.PRIORITY_DEFAULT)
                notificationBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                notificationBuilder.setCategory(NotificationCompat.CATEGORY_RECOMMENDATION)
                notificationBuilder.setDefaults(NotificationCompat.DEFAULT_ALL)
                // Tapping opens SplashActivity with the id; the id as request code keeps the two
                // reminders' intents apart.
                notificationBuilder.setContentIntent(PendingIntent.getActivity(context, id, Intent(context, SplashActivity::class.java).putExtra("com.soltetix.messenger.EXTRA_LOCAL_NOTIFICATION_ID", id), PendingIntent.FLAG_UPDATE_CURRENT or App.flagImmutable))
                notificationBuilder.setAutoCancel(true)
                val remoteViews = RemoteViews(context.getPackageName(), R.layout.notification)
                // The custom view applies the chosen background resource and purple text to both
                // title and text.
                remoteViews.setInt(R.id.layout_root, "setBackgroundResource", background)
                remoteViews.setTextViewText(R.id.textView_title, title)
                remoteViews.setTextColor(R.id.textView_title, ContextCompat.getColor(context, R.color.purple))
                remoteViews.setTextViewText(R.id.textView_text, text)
                remoteViews.setTextColor(R.id.textView_text, ContextCompat.getColor(context, R.color.purple))
                notificationBuilder.setCustomContentView(remoteViews)
                // Posted under id + 2 with no tag, so reminder 11 shows as 13 and 12 as 14.
                notifyHelper.notify(null, id + 2, notificationBuilder.build())
            }
        }
    }
}
