/*
 * Posts and maintains per-conversation message notifications and reacts to the actions those
 * notifications send back to this service. An incoming-message intent loads the message and sends
 * an ordered broadcast, and the final ResultReceiver records the message id in the
 * preference-backed id list, rebuilds the thread notification, starts the chat head and refreshes
 * the launcher badge. updateThreadNotification builds one notification per thread from the stored
 * ids in that thread, plus a group summary. Delete, mark-as-read, copy-code and reply actions
 * remove ids from that list and cancel the matching notifications, so the list and the posted
 * notifications have to change together.
 */
package com.soltetix.messenger

import android.app.Activity
import android.app.IntentService
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.ClipData
import android.content.ClipboardManager
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.media.AudioAttributes
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.PowerManager
import android.provider.ContactsContract
import android.util.Log
import android.util.Patterns
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.app.RemoteInput
import androidx.core.content.ContextCompat
import app.messages.model.Message2
import app.ui2.ContactCursorHelper
import app.ui2.PhoneFormatter
import app.ui3.NotificationRunnable
import com.soltetix.messenger.chat.SendSmsTask
import com.soltetix.messenger.db.Provider
import me.leolin.shortcutbadger.ShortcutBadgeException
import me.leolin.shortcutbadger.ShortcutBadger

/**
 * Each intent is handled one at a time on the IntentService worker thread, so the blocking
 * queries, sleeps and synchronous SMS send below do not run on the main thread.
 */
class NotificationService : IntentService("NotificationService") {

	/**
	 * Counts unread rows in the whole provider. A null cursor or a result with no row gives 0.
	 * That count then replaces the launcher badge.
	 */
	fun updateBadge() {
		val count = contentResolver.query(Provider.contentUri,
				arrayOf("COUNT(*) AS _count"), "read=0", null, null)?.use { cursor ->
			if (cursor.moveToNext()) cursor.getInt(0) else 0
		} ?: 0
		// Devices the badge library cannot handle throw here. The error is logged only when debug
		// logging is on for that tag, and the method still returns normally.
		try {
			ShortcutBadger.applyCountOrThrow(this@NotificationService, count)
		} catch (ex: ShortcutBadgeException) {
			if (Log.isLoggable("ShortcutBadger", Log.DEBUG))
				Log.d("ShortcutBadger", "Unable to execute badge", ex)
		}
	}

	/**
	 * Builds and posts the notification for the thread of the given message. It uses every stored
	 * notification id in that thread, not just this message. A non-null replyText means the update
	 * follows a reply the user sent: the reply is shown as input history, no custom sound plays
	 * and no reply action is added.
	 */
	fun updateThreadNotification(message: Message2, replyText: String?) {
		val app = App.getApp(this)
		// Waits while the app is loading in the background, up to ten naps of 500 ms (5 seconds at
		// most). If loading is still running after that, no notification is posted.
		for (i in 0..9) {
			if (app.backgroundLoading) {
				Thread.sleep(500)
			} else {
				break
			}
		}
		if (app.backgroundLoading) {
			return
		}
		val contact = app.conversationContactCache.getContact(message.threadId) ?: return
		val e164 = PhoneFormatter.toE164(this, contact.number)
		// No notification is posted when the contact has no usable E.164 number or the number is
		// marked as an unknown sender.
		if (e164.isEmpty() || app.prefs.isUnknownSender(e164)) {
			return
		}
		var photo = ContactCursorHelper.createContactBitmap(this,
				contact.name,
				e164,
				contact.photoUri,
				64)

		val threadUri = ContentUris.withAppendedId(Provider.threadUri, message.threadId)
		var threadMessages = mutableListOf<Message2>()
		// Keeps only the stored notification ids that belong to this thread, ordered by date, so
		// the style lists messages oldest first.
		contentResolver.query(ContentUris.withAppendedId(Provider.threadUri, message.threadId),
				arrayOf("thread_id", "transport_type", "date", "address", "mms_type", "body"),
				"_id IN (${app.prefs.getNotificationMessageIds().joinToString()})",
				null, "date").use { cursor ->
			while (cursor?.moveToNext() == true) {
				threadMessages.add(Message2(cursor))
			}
		}
		if (threadMessages.size == 0) return

		var style = NotificationCompat.MessagingStyle(contact.name)
		// For secret threads, one placeholder line stamped with the current time replaces all
		// message bodies. The content text below does the same.
		if (app.secretChat.isSecretThread(message.threadId)) {
			style.addMessage(NotificationCompat.MessagingStyle.Message(getString(messenger.messenger.messenger.messenger.R.string.chat_secret_notification), System.currentTimeMillis(), contact.name))
		} else {
			for (msg in threadMessages) {
				style.addMessage(NotificationCompat.MessagingStyle.Message(msg.getPreviewText(this), msg.date, contact.name))
			}
		}

		// The per-sender ringtone key is used only if that sender has a ringtone of their own.
		// Otherwise null selects the shared default ringtone and the shared channel. The channel
		// id comes from the same key, so it matches the channel createSmsNotificationChannel makes
		// for that address.
		val ringtoneAddress = when {
				app.prefs.getRingtone(message.address) == null -> null
				else -> message.address
			}
		val defaultRingtone = app.prefs.getRingtone(ringtoneAddress).let(::Ringtone)
		val channelId = app.prefs.getNotificationChannelId(ringtoneAddress)
		App.logDebug("NotificationService.updateThreadNotification", "Notifying in channel $channelId with ringtone ${defaultRingtone.uri} under group ${app.prefs.getNotificationChannelId(null)}")

		// Lights are always on. Default sound is used only when sound is enabled and the ringtone
		// is the default; a custom ringtone is set later with setSound. Vibration follows the
		// notificationsVibrate preference, which is on when unset.
		val builder = NotificationCompat.Builder(this@NotificationService, channelId)
				.setSmallIcon(messenger.messenger.messenger.messenger.R.drawable.ic_notification)
				.setColor(ContextCompat.getColor(this, messenger.messenger.messenger.messenger.R.color.primary))
				.setLargeIcon(photo)
				.setWhen(message.date)
				.setContentTitle(contact.name)
				.setContentText(if (app.secretChat.isSecretThread(message.threadId)) getString(messenger.messenger.messenger.messenger.R.string.chat_secret_notification) else threadMessages.joinToString("\n") { it.getPreviewText(this) })
				.setStyle(style)
				.setPriority(NotificationCompat.PRIORITY_MAX)
				.setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
				.setCategory(NotificationCompat.CATEGORY_MESSAGE)
				.setDefaults(
						NotificationCompat.DEFAULT_LIGHTS or
						(if (app.prefs.isNotificationsSound && defaultRingtone.isDefault) NotificationCompat.DEFAULT_SOUND else 0) or (
						if (app.prefs.prefs.getBoolean("notificationsVibrate", true)) NotificationCompat.DEFAULT_VIBRATE else 0))
				.setContentIntent(PendingIntent.getActivity(this,
						1,
						Intent(this, SplashActivity::class.java).setData(Uri.parse("smsto:" + message.address)),
						PendingIntent.FLAG_UPDATE_CURRENT or
							App.flagImmutable))
				.setAutoCancel(true)
				.setDeleteIntent(PendingIntent.getService(this,
						1,
						Intent(this, NotificationService::class.java)
							.setAction("com.soltetix.messenger.ACTION_NOTIFICATION_DELETED")
							.setData(threadUri),
						PendingIntent.FLAG_UPDATE_CURRENT or
							App.flagImmutable))
				.setGroup("sms")

		// An empty list of required contact permissions counts as granted.
		val canReadContacts =
				if (app.contactsPermissions.isEmpty()) true
				else app.contactsPermissions.all {
					ContextCompat.checkSelfPermission(this, it) == PackageManager.PERMISSION_GRANTED
				}
		if (canReadContacts) {
			// Look up the contact by the formatted address
			Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(e164))
				.toString()
				.takeIf { it.isNotEmpty() }
				?.let(builder::addPerson)
		}

		if (replyText != null) builder.setRemoteInputHistory(arrayOf(replyText))
		if (replyText == null && !defaultRingtone.isDefault && app.prefs.isNotificationsSound) {
			// The system UI process gets read access to the custom ringtone URI so it can play the
			// sound.
			grantUriPermission("com.android.systemui", defaultRingtone.notificationUri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
			builder.setSound(defaultRingtone.notificationUri)
		}

		// If the message contains a code, an action is added that sends it back to this service
		// under ACTION_COPY_OTP.
		var otp = message.findPhoneNumber(this@NotificationService)
		if (otp != null) {
			builder.addAction(
				messenger.messenger.messenger.messenger.R.drawable.ic_otp,
				getString(messenger.messenger.messenger.messenger.R.string.otp_copy, otp),
				PendingIntent.getService(
					this,
					1,
					Intent(this, NotificationService::class.java)
						.setAction("com.soltetix.messenger.ACTION_COPY_OTP")
						.setData(threadUri)
						.putExtra("otp", otp),
					PendingIntent.FLAG_UPDATE_CURRENT
							or App.flagImmutable))
		}

		// Secret chats get no mark-as-read action
		if (!app.secretChat.isSecretThread(message.threadId)) {
			builder.addAction(
				messenger.messenger.messenger.messenger.R.drawable.ic_done_white,
				getString(messenger.messenger.messenger.messenger.R.string.notification_action_markAsRead),
				PendingIntent.getService(
					this,
					1,
					Intent(this, NotificationService::class.java)
						.setAction("com.soltetix.messenger.ACTION_MARK_AS_READ")
						.setData(threadUri),
					PendingIntent.FLAG_UPDATE_CURRENT
							or App.flagImmutable))
		}

		// Inline reply needs API 24, no reply just sent, default-SMS-app status and a phone-shaped
		// address. This pending intent is mutable because RemoteInput has to add the typed text to
		// it.
		if (Build.VERSION.SDK_INT >= 24 && replyText == null && app.isDefaultSmsApp && Patterns.PHONE.matcher(e164).matches()) {
			builder.addAction(NotificationCompat.Action
					.Builder(messenger.messenger.messenger.messenger.R.drawable.ic_send_white,
							getString(messenger.messenger.messenger.messenger.R.string.notification_action_reply),
							PendingIntent.getService(
									this,
									1,
									Intent(this, NotificationService::class.java)
											.setAction("com.soltetix.messenger.ACTION_REPLY")
											.setData(threadUri)
											.putExtra("com.soltetix.messenger.EXTRA_ID", message.messageId),
									PendingIntent.FLAG_UPDATE_CURRENT
											or App.flagMutable))
					.addRemoteInput(RemoteInput
							.Builder("reply_text")
							.setLabel(getString(messenger.messenger.messenger.messenger.R.string.notification_action_reply))
							.build())
					.build())
		}

		val notificationManager = NotificationManagerCompat.from(this)
		// The summary has tag null and id 0 and only alerts through its children. Dismissing it
		// sends a delete action with no data, which clears every stored thread.
		if (Build.VERSION.SDK_INT >= 24) {
			val groupChannelId = app.prefs.getNotificationChannelId(null)
			notificationManager.notify(null, 0, NotificationCompat.Builder(this, groupChannelId)
					.setSmallIcon(messenger.messenger.messenger.messenger.R.drawable.ic_notification)
					.setColor(ContextCompat.getColor(this, messenger.messenger.messenger.messenger.R.color.primary))
					.setContentIntent(PendingIntent.getActivity(this,
							1,
							Intent(this, SplashActivity::class.java),
							PendingIntent.FLAG_UPDATE_CURRENT or App.flagImmutable))
					.setDeleteIntent(PendingIntent.getService(this,
							1,
							Intent(this, NotificationService::class.java)
									.setAction("com.soltetix.messenger.ACTION_NOTIFICATION_DELETED"),
							PendingIntent.FLAG_UPDATE_CURRENT or App.flagImmutable))
					.setGroup("sms")
					.setGroupSummary(true)
					.setGroupAlertBehavior(NotificationCompat.GROUP_ALERT_CHILDREN)
					.build())
		}
		// The tag is the thread id and the id is 1. The delete handler cancels with the same pair.
		notificationManager.notify(message.threadId.toString(), 1, builder.build())

		// If the screen is off, a dim wake lock that forces wakeup is held for 3000 ms so the
		// notification lights the screen. The timeout releases it.
		val powerManager = getSystemService(Context.POWER_SERVICE) as? PowerManager
		if (powerManager != null && !(if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
				powerManager.isInteractive
			} else powerManager.isScreenOn)) {
			powerManager.newWakeLock(
					PowerManager.SCREEN_DIM_WAKE_LOCK or
							PowerManager.ACQUIRE_CAUSES_WAKEUP, "$packageName:notification")
					.run {
						acquire(3000)
					}
		}
	}

	override fun onHandleIntent(intent_: Intent?) {
		// A null intent or an intent without an action is ignored.
		intent_ ?: return

		val action = intent_.action ?: return
		val app = App.getApp(this)

		// The thread id is the last path segment of the data URI and must be numeric. Rows are
		// marked read=1, and the badge is recounted only if a row changed. The thread's
		// notification is then cleared through the delete action. Any exception from removing the
		// chat head is swallowed.
		fun markAsRead(uri_: Uri) {
			var id = uri_.lastPathSegment?.toLong()
					?: return
			val values = ContentValues()
			values.put("read", 1)
			if (contentResolver.update(ContentUris.withAppendedId(Provider.threadUri, id), values, null, null) > 0) {
				updateBadge()
			}
			startService(Intent(this, NotificationService::class.java)
				.setAction("com.soltetix.messenger.ACTION_NOTIFICATION_DELETED")
				.setData(ContentUris.withAppendedId(Provider.threadUri, id)))

			try {
				startService(Intent(this, ChatHeadService::class.java)
					.putExtra("remove", true)
					.putExtra("threadId", id))
			} catch (e:Exception){}
		}

		when (action) {
			"com.soltetix.messenger.ACTION_NOTIFICATION_DELETED" -> {
				val notificationManager = NotificationManagerCompat.from(this)

				// With a thread URI, only that thread's ids are removed and only its notification
				// is cancelled.
				if (intent_.data?.lastPathSegment != null) {
					val threadId = intent_.data?.lastPathSegment
					contentResolver.query(ContentUris.withAppendedId(Provider.threadUri, threadId?.toLong()!!),
							arrayOf("_id"),
							"_id IN (${app.prefs.getNotificationMessageIds().joinToString()})",
							null, null).use { cursor ->
						while (cursor?.moveToNext() == true) {
							app.prefs.removeNotificationMessageId(cursor.getLong(0))
						}
					}

					notificationManager.cancel(threadId, 1)
				} else {
					// Without data, which is the summary's delete intent, every thread that holds
					// a stored id is found, its notification is cancelled and then all ids are
					// removed.
					val messageIds = app.prefs.getNotificationMessageIds()
					val threadIds = linkedSetOf<String>()

					contentResolver.query(Provider.contentUri,
							arrayOf("DISTINCT thread_id"),
							"_id IN (${messageIds.joinToString()})",
							null, null).use { cursor ->
						while (cursor?.moveToNext() == true) {
							threadIds.add(cursor.getString(cursor.getColumnIndex("thread_id")))
						}
					}

					for (threadId in threadIds) {
						notificationManager.cancel(threadId, 1)
					}

					for (messageId in messageIds) {
						app.prefs.removeNotificationMessageId(messageId.toLong())
					}
				}

				// The group summary stays up until no stored ids remain.
				if (app.prefs.getNotificationMessageIds().size == 0) {
					notificationManager.cancel(null, 0)
				}
			}

			"com.soltetix.messenger.ACTION_NOTIFY_MESSAGE" -> {
				// A missing id defaults to 0. If no row matches, nothing happens.
				val messageId = intent_.getLongExtra("com.soltetix.messenger.EXTRA_ID", 0L)
				val replyText = intent_.getStringExtra("reply_text")
				val message = contentResolver.query(
						ContentUris.withAppendedId(Provider.contentUri, messageId),
						null, null, null, null
						).use { cursor ->
					if (cursor?.moveToNext() == true) Message2(cursor) else null
				} ?: return
				if (replyText == null) {
					// A null replyText means a new incoming message. The ordered broadcast is
					// limited to holders of the named permission, and any of them can change the
					// result code before ResultReceiver runs last. With replyText set, the
					// notification is rebuilt directly, but only if notifications are enabled.
					sendOrderedBroadcast(Intent("com.soltetix.messenger.ACTION_NOTIFY_MESSAGE")
						.putExtra("thread_id", message.threadId)
						.putExtra("body", message.body),
							"messenger.messenger.messenger.messenger.permission",
							ResultReceiver(app, message, this, messageId),
							null,
							Activity.RESULT_OK,
							null,
							null)
				} else if (app.prefs.isShowNotifications) {
					updateThreadNotification(message, replyText)
				}
			}

			"com.soltetix.messenger.ACTION_REPLY" -> {
				// The original message gives the thread, address and subscription to reply on. The
				// action does nothing if the message is gone or the RemoteInput text is missing.
				var replyMessage = contentResolver.query(ContentUris.withAppendedId(Provider.contentUri,
						intent_.getLongExtra("com.soltetix.messenger.EXTRA_ID", 0L)),
						null, null, null, null).use { cursor ->
					if (cursor?.moveToNext() == true) Message2(cursor) else null
				} ?: return;
				val replyBody =
						RemoteInput.getResultsFromIntent(intent_)
								?.getCharSequence("reply_text")
								?.toString()
								?: return

				// The task's doInBackground is called directly, so the send runs synchronously on
				// this worker thread.
				object : SendSmsTask(this, replyMessage.threadId, replyMessage.address!!, replyBody, replyMessage.subId, 0L) {
				}.doInBackground()
				// Marking the thread read also cancels its notification, which dismisses the reply
				// UI.
				startService(Intent(this, NotificationService::class.java)
						.setAction("com.soltetix.messenger.ACTION_MARK_AS_READ")
						.setData(intent_.data))
			}

			"com.soltetix.messenger.ACTION_COPY_OTP", "com.soltetix.messenger.ACTION_MARK_AS_READ" -> {
				// Copying puts the code on the clipboard, with the code as both label and text,
				// and posts NotificationRunnable to the main thread. Both actions then mark the
				// thread read.
				when {
					action == "com.soltetix.messenger.ACTION_COPY_OTP" -> {
						if (intent_.hasExtra("otp")) {
							val otp = intent_.getStringExtra("otp")
							(getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).setPrimaryClip(
									ClipData.newPlainText(otp, otp))
							Handler(Looper.getMainLooper()).post(NotificationRunnable(this, 0))
						}
					}
				}

				markAsRead(intent_.data ?: return)
			}
		}
	}

	/**
	 * Final receiver of the incoming-message broadcast. It acts only if the result code is still
	 * RESULT_OK, the initial value given when the broadcast is sent.
	 */
	class ResultReceiver(
        private val app: App,
        private val message: Message2,
		private val service: NotificationService,
        private val messageId: Long
	) : BroadcastReceiver() {
		override fun onReceive(context: Context, intent: Intent) {
			if (resultCode != Activity.RESULT_OK) {
				return
			}
			if (app.prefs.isShowNotifications) {
				val prefs = app.prefs
				val messageIds = prefs.getNotificationMessageIds()
				// The check keeps the id list free of duplicates, so a repeated notify for one
				// message adds nothing.
				if (!messageIds.contains(message.messageId)) {
					messageIds.add(message.messageId)
					prefs.setNotificationMessageIds(messageIds)
				}
				// Runs on the thread pool because onReceive is on the main thread, and
				// updateThreadNotification can sleep for up to 5 seconds and query the provider.
				AsyncTask.THREAD_POOL_EXECUTOR.execute { service.updateThreadNotification(message, null) }
			}
			// The chat head starts only while the app is not in the foreground.
			if (app.prefs.isChatHead && !app.isInForeground) {
				ContextCompat.startForegroundService(service, Intent(service, ChatHeadService::class.java).putExtra("msgId", messageId))
			}
			service.updateBadge()
		}
	}

	companion object {

		/**
		 * A null address gives the shared SMS channel. A non-null address gives a per-sender
		 * channel whose name ends with the address. Either way the sound is the ringtone for that
		 * key.
		 */
		fun createSmsNotificationChannel(context: Context, address: String?) {
			val ringtone = Ringtone(App.getApp(context).prefs.getRingtone(address))
			if (Build.VERSION.SDK_INT >= 24) {
				createNotificationChannel(context,
						App.getApp(context).prefs.getNotificationChannelId(address),
						context.getString(messenger.messenger.messenger.messenger.R.string.notification_sms_channelName) +
								(if (address != null) " $address" else ""),
						messenger.messenger.messenger.messenger.R.string.notification_sms_channelDescription,
						NotificationManager.IMPORTANCE_HIGH,
						ringtone.notificationUri)
			}
		}

		/**
		 * Below API 26 nothing is created. Lights, vibration, badge and public lockscreen
		 * visibility are enabled only at IMPORTANCE_DEFAULT or above. Sound is set only when a URI
		 * is given. For an id that already exists, Android updates only the name and description,
		 * not the sound or these flags.
		 */
		fun createNotificationChannel(context: Context, channelId: String, name: String, description: Int, importance: Int, sound: Uri? = null) {
			if (Build.VERSION.SDK_INT < 24) {
				return
			}
			val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
			if (Build.VERSION.SDK_INT >= 26) {
				val channel = NotificationChannel(channelId, name, importance)
				channel.description = context.getString(description)
				channel.enableLights(importance >= NotificationManager.IMPORTANCE_DEFAULT)
				channel.enableVibration(importance >= NotificationManager.IMPORTANCE_DEFAULT)
				channel.setShowBadge(importance >= NotificationManager.IMPORTANCE_DEFAULT)
				if (importance >= NotificationManager.IMPORTANCE_DEFAULT) {
					channel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
				}
				if (sound != null) {
					channel.setSound(sound, AudioAttributes.Builder()
							.setUsage(AudioAttributes.USAGE_NOTIFICATION)
							.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
							.build())
				}
				notificationManager.createNotificationChannel(channel)
			}
		}
	}
}
