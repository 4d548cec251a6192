/*
 * Keeps a foreground notification in sync with the app's airMsg pairing state. Each start command
 * reads the status and the connected device name from the app, picks the searching, pairing or
 * paired text, and posts it under foreground id 5. The builder is built once, on the first start,
 * with an icon, a title and a content intent that opens SplashActivity with a data URI. Later
 * starts only change the text, and onDestroy drops the builder so the next start builds it again.
 */
package com.soltetix.messenger.airmsg

import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.net.Uri
import android.os.IBinder
import androidx.core.app.NotificationCompat
import com.soltetix.messenger.App
import com.soltetix.messenger.SplashActivity
import messenger.messenger.messenger.messenger.R
import java.util.Locale

class AirMsgService : Service() {

  /**
   * Created by the first onStartCommand and reused by later ones; it is null again after
   * onDestroy.
   */
  private var notificationBuilder: NotificationCompat.Builder? = null

  override fun onBind(intent: Intent?): IBinder? {
    // Returning null means clients can only start this service, never bind to it.
    return null
  }

  override fun onDestroy() {
    App.logDebug("AirMsgService.onDestroy", "AIRMSG Service stopped")
    notificationBuilder = null
    super.onDestroy()
  }

  override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
    if (notificationBuilder == null) {
      val notificationBuilder = NotificationCompat.Builder(this, "persistent")

      notificationBuilder.setSmallIcon(R.drawable.ic_notification_airmsg)
      notificationBuilder.setContentTitle(getString(R.string.airmsg_title))

      val link = "https://${"sampleApp".lowercase(Locale.ROOT)}.link.example/airmsg"
      val intent = Intent(this, SplashActivity::class.java).setData(Uri.parse(link))
      // Request code 1 with FLAG_UPDATE_CURRENT makes a rebuilt builder reuse the matching
      // PendingIntent and update it, rather than add a second one.
      notificationBuilder.setContentIntent(PendingIntent.getActivity(this, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT or App.pendingIntentFlag))

      this.notificationBuilder = notificationBuilder
    }

    val status = App.getApp(this).airMsg.status
    // With no connected device the name is empty, so the pairing and paired strings are formatted
    // with "".
    val deviceName = App.getApp(this).airMsg.connectedDevice?.name ?: ""
    // 1 = searching, 2 = pairing, anything else = paired
    val message = when(status) {
      1 -> getString(R.string.airmsg_searchingTitle)
      2 -> getString(R.string.airmsg_pairingTitle, deviceName)
      else -> getString(R.string.airmsg_pairedTitle, deviceName)
    }

    notificationBuilder?.let { builder ->
      builder.setContentText(message)

      // BigTextStyle shows the whole message when the notification is expanded, while the content
      // text may be cut to one line.
      val notificationBigStyle = NotificationCompat.BigTextStyle()
      notificationBigStyle.bigText(message)
      builder.setStyle(notificationBigStyle)
    }

    App.logDebug("AirMsgService.onStartCommand", "AIRMSG Updating notification to $message")
    // Each start command reposts notification 5 with the new text; for example, status 2 with
    // device "X" shows the pairing title formatted with "X".
    startForeground(5, notificationBuilder?.build())

    // If the process is killed, the system does not recreate the service until something starts it
    // again.
    return START_NOT_STICKY
  }
}
