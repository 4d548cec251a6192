/*
 * The chat screen for one SMS/MMS address. It takes the address from the launching sms, smsto or
 * mmsto URI and converts it to E.164, then runs three cursor loaders: 1 looks up the contact, 2
 * finds the thread id and 3 counts favourites. When loader 2 finishes, it opens the thread and
 * sends any pending media. Text goes through sendSms and media through sendMultimedia or
 * sendAttachment into sendMms; both may first ask to become the default SMS app or to pick a SIM,
 * and both honour scheduledTime. updateBackground picks the backdrop from secret chat,
 * walking-mode camera preview, video, image, colour or default; onPause releases the camera and
 * player and onResume rebuilds them.
 */
package com.soltetix.messenger.chat

import android.Manifest
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.graphics.drawable.ColorDrawable
import android.hardware.Camera
import android.media.MediaPlayer
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import android.provider.ContactsContract.PhoneLookup
import android.telephony.SmsManager
import android.util.Patterns
import android.view.Menu
import android.view.MenuItem
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.loader.app.LoaderManager
import androidx.loader.content.CursorLoader
import androidx.loader.content.Loader
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import app.chat.ui.ChatActionClickListener2
import app.chat.ui.ChatBaseActivity
import app.chat.ui.ChatMessagesRefreshRunnable
import app.chat.ui.ChatRefreshRunnable
import app.chat.ui.ChatScrollRunnable
import app.chat.ui.DeliverTimeRunnable
import app.chat.ui.MessageViewHolder
import app.chat.ui.MultiClickListener2
import app.chat.ui.NavClickListener
import app.chat.ui.QuickReplyOrContactClickListener
import app.chat.ui.SecretChatTimerListener
import app.chat.ui.SettingsClickListener2
import app.chat.ui.WallpaperVideoRunnable
import app.dialog.MessageDialog
import app.emoji.EmojiKeyboardFragment
import app.messages.model.Message2
import app.sticker.StickerFragment
import app.ui2.InfoDialog
import app.ui2.PhoneFormatter
import app.ui2.ScheduleDialog
import app.ui3.ApiLevel
import app.ui3.requestPermission
import app.ui3.setBackgroundTint

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions

import com.getkeepsafe.taptargetview.TapTarget
import com.getkeepsafe.taptargetview.TapTargetView

import com.soltetix.messenger.App
import com.soltetix.messenger.ChatHeadService
import com.soltetix.messenger.DelayedSendService
import com.soltetix.messenger.db.MmsHelper
import com.soltetix.messenger.db.Provider
import com.soltetix.messenger.db.SyncService
import com.soltetix.messenger.main.ProfileActivity
import com.soltetix.messenger.secretchat.SecretChatDialog
import com.soltetix.messenger.utils.ConversationContactCache.Contact
import com.soltetix.messenger.utils.ImeEditText
import com.soltetix.messenger.utils.QuickReplyView

import messenger.messenger.messenger.messenger.R

import ezvcard.Ezvcard
import ezvcard.VCard
import ezvcard.VCardVersion

import java.io.IOException
import java.util.Date

/**
 * Serves as the loader callbacks for its own loaders 1, 2 and 3, and as the delete callback of
 * message view holders, which it forwards to deleter with request code 9 so the confirmation
 * returns through onActivityResult.
 */
open class ChatActivity : ChatBaseActivity(), LoaderManager.LoaderCallbacks<Cursor>, MessageViewHolder.DeleteCallback {
	/**
	 * Keeps the ids and the forEveryone flag between confirmDelete and the request-code-9 branch
	 * of onActivityResult, which reads and clears them.
	 */
	val deleter = MessageViewHolder.MessageDeleter()
	/**
	 * Set from the PhoneLookup _ID column when loader 1 returns a row; otherwise stays 0.
	 */
	var contactId: Long = 0
	/**
	 * Assigned in onCreate right after the address is normalised, with the international number as
	 * its name. It is replaced by the looked-up name and photo when loader 1 finds a row. Reading
	 * it before onCreate reaches that point throws.
	 */
	lateinit var contact: Contact
	/**
	 * Computed by updateTheme and pushed to the messages and input fragments; updateAttachButton
	 * also applies it to the emoji and sticker panel indicators.
	 */
	var tintColor = 0
	/**
	 * First-in-first-out queue of views waiting for layout_extra, which shows only one child at a
	 * time.
	 */
	val extraViews = ArrayList<View>()
	/**
	 * Media to save once every permission requested with code 2 is granted; read only in
	 * onRequestPermissionsResult.
	 */
	var pendingSaveMedia: Message2.Media2? = null
	/**
	 * Holds a Uri, a VCard or any other object given to sendMultimedia. It survives the
	 * default-SMS-app request (code 6) and is saved across recreation only when it is a Uri or a
	 * VCard. sendMms clears it, and the loader-2 branch clears it before sending.
	 */
	var pendingMedia: Any? = null
	/**
	 * 0 means send now; any other value is the epoch-millisecond time chosen in ScheduleDialog and
	 * is cleared again by onGifClick.
	 */
	var scheduledTime: Long = 0
	/**
	 * Open only while walking mode is shown; releaseCamera closes it and sets it back to null.
	 */
	var camera: Camera? = null
	/**
	 * Remembered so the previous callback can be removed from the surface holder before a new one
	 * is added.
	 */
	var surfaceCallback: SurfaceHolder.Callback? = null
	/**
	 * Set in onCreateOptionsMenu. Whether it was already set before that call tells whether the
	 * menu has been built before.
	 */
	var walkingModeButton: View? = null
	var secretChatButton: View? = null
	/**
	 * Released and set to null by releaseVideo; updateBackground treats a non-null value as a
	 * playing video wallpaper.
	 */
	var videoPlayer: MediaPlayer? = null
	/**
	 * Unregistered from LocalBroadcastManager in onDestroy when set.
	 */
	var chatReceiver: BroadcastReceiver? = null

	/**
	 * Below API 21 the media is dropped. If the app is not the default SMS app, the media is
	 * parked in pendingMedia and the default-app request goes out with code 6, which
	 * onActivityResult answers by calling this again. Otherwise the base implementation handles
	 * it.
	 */
	override fun sendMultimedia(`object`: Any) {
		if (Build.VERSION.SDK_INT < 21) {
			pendingMedia = null
		} else if (!getApp().isDefaultSmsApp) {
			pendingMedia = `object`
			getApp().requestDefaultSmsApp(this, 6)
		} else {
			super.sendMultimedia(`object`)
		}
	}

	/**
	 * Resets the fragment's lastScrollPosition to -1 and shows the progress bar before sendMms.
	 * Without an input fragment the subscription is -1, meaning no SIM chosen, and sendMms
	 * resolves that.
	 */
	override fun sendAttachment(file: String?, mediaType: String, data: ByteArray) {
		val frag = messagesFragment
		if (frag != null) frag.lastScrollPosition = -1

		findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE

		getApp().telegram
		val subscriptionId = if (inputFragment != null) inputFragment!!.currentSubscriptionId else -1
		sendMms(file, mediaType, data, subscriptionId)
	}

	/**
	 * Empty text returns without any feedback. This is also what happens when onActivityResult
	 * resends an empty input.
	 */
	override fun sendText(text: String, callback: (() -> Unit)?) {
		if (text.isEmpty()) return

		getApp().telegram
		val subscriptionId = if (inputFragment != null) inputFragment!!.currentSubscriptionId else -1
		sendSms(text, subscriptionId, callback)
	}

	/**
	 * Shows the view at once if layout_extra is empty; otherwise queues it until removeExtraView
	 * frees the slot.
	 */
	fun addExtraView(view: View) {
		val frameLayout = findViewById<FrameLayout>(R.id.layout_extra)
		if (frameLayout.childCount == 0) findViewById<FrameLayout>(R.id.layout_extra).addView(view)
		else extraViews.add(view)
	}

	val chatMenuFragment: ChatMenuFragment?
		get() = supportFragmentManager.findFragmentById(R.id.fragment_menu) as? ChatMenuFragment

	/**
	 * Clears the slot, then promotes the oldest queued view, if any, into it.
	 */
	fun removeExtraView() {
		findViewById<FrameLayout>(R.id.layout_extra).removeAllViews()
		if (extraViews.isNotEmpty()) findViewById<FrameLayout>(R.id.layout_extra).addView(extraViews.removeAt(0))
	}

	/**
	 * The menu layout counts as open while it is translated below its resting position; toggleMenu
	 * sets that translation.
	 */
	val isMenuOpen: Boolean
		get() = findViewById<FrameLayout>(R.id.layout_menu).y > 0

	/**
	 * Runs right after a send is started. It empties the input, frees the extra-view slot and
	 * posts a message refresh on the main looper.
	 */
	fun afterSend(callback: (() -> Unit)?) {
		if (inputFragment != null) inputFragment!!.setMessageText("")
		removeExtraView()
		Handler(Looper.getMainLooper()).post(ChatMessagesRefreshRunnable(this))

		// With scheduledTime non-zero, onGifClick resets it to 0, hides the scheduled bar and
		// restores the send icon, so the next message goes out immediately.
		if (scheduledTime != 0L) onGifClick()

		// statsSent is checked for the exact values 2 and 10. At 2 the chat head service is
		// started unless the chat head preference is on; at 10 the rate dialog is offered.
		val prefs = getApp().prefs.statsSent
		if (prefs == 2 && !getApp().prefs.isChatHead) ChatHeadService.start(this)
		if (prefs == 10) showRateDialog()

		callback?.invoke()
	}

	/**
	 * Sends an MMS once an SmsManager, carrier MMS support and a SIM are settled. If a SIM still
	 * has to be chosen, it shows a chooser whose items call this method again with a concrete id.
	 */
	fun sendMms(file: String?, mediaType: String, data: ByteArray, subscriptionId: Int) {
		val subscriptions = getApp().subscriptions
		// Below API 21 it aborts and drops the media. Below API 22, or with no subscriptions, it
		// uses the default manager. Otherwise it uses the given subscription, or the first one
		// when the id is -1.
		val manager =
			if (Build.VERSION.SDK_INT < 21) {
				pendingMedia = null
				return
			} else if (Build.VERSION.SDK_INT < 22 || subscriptions.isEmpty()) {
				SmsManager.getDefault()
			} else {
				SmsManager.getSmsManagerForSubscriptionId(if (subscriptionId == -1) subscriptions.first().subscriptionId else subscriptionId)
			}

		// Stops with a toast when the carrier config of the chosen manager reports MMS as
		// disabled.
		if (!manager.carrierConfigValues.getBoolean(SmsManager.MMS_CONFIG_MMS_ENABLED)) {
			Toast.makeText(this, R.string.chat_mms_unsuported, Toast.LENGTH_LONG).show()
			return
		}

		// Sending to a blocked address unblocks it and notifies threadsUri, so observers of the
		// thread list see the change; the menu's block button is refreshed too.
		if (getApp().prefs.isChatBlocked(address)) {
			getApp().prefs.setChatBlocked(address, false)
			contentResolver.notifyChange(Provider.threadsUri, null)
			chatMenuFragment?.updateBlockButton(this)
		}

		// An explicit id wins over the saved default. Only when both are -1 on API 22+ with more
		// than one SIM is the chooser shown. The chooser passes a real id back in, so the second
		// call skips it.
		val finalSubscriptionId = if (subscriptionId != -1) subscriptionId else getApp().prefs.subscriptionId
		if (Build.VERSION.SDK_INT >= 22 && finalSubscriptionId == -1 && subscriptions.size > 1) {
			val infoDialog = InfoDialog(this@ChatActivity, getString(R.string.settings_sim_title), "")
			subscriptions.forEachIndexed { i, subscriptionInfo ->
				infoDialog.addItemView(ResourcesCompat.getDrawable(resources, R.drawable.circle + i, null), subscriptionInfo.iconTint, subscriptionInfo.displayName.toString()) {
					sendMms(file, mediaType, data, subscriptionInfo.subscriptionId)
				}
			}

			infoDialog.show()
		} else {
			val frag = messagesFragment
			if (frag != null) frag.lastScrollPosition = -1

			findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
			playSound(R.raw.sentmessage)

			val threadId = threadId
			val recipient = address
			// Example: scheduledTime 0 gives the current time. A scheduled time already in the
			// past keeps that time as the date but falls into box 4 below, because only a future
			// time selects 6.
			val dateTime = if (scheduledTime == 0L) System.currentTimeMillis() else scheduledTime
			// 6 = queued for a later send, 4 = outbox
			val box = if (scheduledTime > System.currentTimeMillis()) 6 else 4

			// The message carries a single part built from the raw bytes, with Uri.EMPTY as its
			// location.
			val medias = arrayListOf(Message2.Media2(mediaType, data, Uri.EMPTY))
			val message = Message2(0, threadId, recipient, dateTime, file, 1, box, subId = subscriptionId, mmsType = mediaType, parts = medias)

			// The callback receives the inserted row's Uri, which may be null. It hides the
			// progress bar and scrolls to the bottom, then either sends now or hands over to
			// DelayedSendService.
			MmsHelper.insertMms(this, message) {
				findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE

				messagesFragment?.scheduleScrollToBottom(0L)

				// Checked when MmsHelper.insertMms calls back. A time still in the future is left to
				// DelayedSendService.
				if (scheduledTime <= System.currentTimeMillis()) {
					// Parses the inserted system id from the Uri and looks it up in Provider to
					// get the app's own messageId. The result falls back to 0 when the Uri is null
					// or no message matches, and the send rebuilds the message with that id.
					val id = it?.let { uri -> Provider.findMessageBySystemId(this, 1, ContentUris.parseId(uri))?.messageId } ?: 0
					MmsHelper.sendMms(this, Message2(id, threadId, recipient, dateTime, file, 1, box, subId = subscriptionId, mmsType = mediaType, parts = medias))
				} else {
					startService(Intent(this, DelayedSendService::class.java))
				}

				// Clears the schedule once the insert has finished, the same reset afterSend does
				// for text.
				if (scheduledTime != 0L) onGifClick()
			}

			// Cleared as soon as the insert is started, not inside the callback, so a later
			// loader-2 pass will not send the same media again.
			pendingMedia = null
		}
	}

	/**
	 * Sends text once the app is the default SMS app and a SIM is settled. If a SIM still has to
	 * be chosen, it shows a chooser that calls this again with the chosen id.
	 */
	fun sendSms(text: String, subscriptionId: Int, callback: (() -> Unit)?) {
		if (!getApp().isDefaultSmsApp) {
			// Writes the text back into the input before the default-app prompt. The
			// request-code-5 branch of onActivityResult resends whatever the input holds, so the
			// message is not lost.
			if (inputFragment != null && inputFragment!!.messageText != text) {
				inputFragment!!.setMessageText(text)
			}

			val dialog = MessageDialog(this, R.drawable.emoji_winking, "", getString(R.string.defaultSmsApp_description))
			dialog.setPositiveButton(getString(R.string.defaultSmsApp_setAsDefault), 0) {
				getApp().requestDefaultSmsApp(this, 5)
			}
			dialog.setCloseButton(null)
			dialog.show()
			return
		}

		if (getApp().prefs.isChatBlocked(address)) {
			getApp().prefs.setChatBlocked(address, false)
			contentResolver.notifyChange(Provider.threadsUri, null)
			contentResolver.notifyChange(Provider.threadsUri, null)
			chatMenuFragment?.updateBlockButton(this)
		}

		val finalSubscriptionId = if (subscriptionId != -1) subscriptionId else getApp().prefs.subscriptionId
		val subscriptions = getApp().subscriptions
		// Sends directly below API 22, when an id is known from the argument or prefs, or with at
		// most one SIM; otherwise the chooser is shown.
		if (Build.VERSION.SDK_INT < 22 || finalSubscriptionId != -1 || subscriptions.size <= 1) {
			playSound(R.raw.sentmessage)
			// The send runs on the thread-pool executor, and the override resets the scroll
			// position before the base onPostExecute. afterSend is called right away, without
			// waiting for the task.
			object: SendSmsTask(this@ChatActivity, threadId, address, text, subscriptionId, scheduledTime) {
				override fun onPostExecute(result: Uri?) {
					val frag = messagesFragment
					if (frag != null) frag.lastScrollPosition = -1
					super.onPostExecute(result)
				}
			}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
			afterSend(callback)
		} else {
			val infoDialog = InfoDialog(this, getString(R.string.settings_sim_title), "")
			subscriptions.forEachIndexed { i, subscriptionInfo ->
				infoDialog.addItemView(ResourcesCompat.getDrawable(resources, R.drawable.circle + i, null), subscriptionInfo.iconTint, subscriptionInfo.displayName.toString()) {
					sendSms(text, subscriptionInfo.subscriptionId, callback)
				}
			}

			infoDialog.show()
		}
	}

	/**
	 * Stores the thread id, refreshes the messages and restarts loader 3, which counts favourites
	 * for this thread. Secret threads are re-themed, because their colours and background differ.
	 */
	open fun openThread(threadId: Long) {
		this.threadId = threadId

		val frag = messagesFragment
		frag?.refreshMessages(threadId)

		val manager = LoaderManager.getInstance(this)
		// restartLoader rather than initLoader, so a thread change discards the previous thread's
		// count query.
		manager.restartLoader(3, null, this)

		if (getApp().secretChat.isSecretThread(threadId)) {
			updateTheme()
			updateBackground()
		}

		getApp().prefs.invitedContactIds
		getApp().telegram
	}

	/**
	 * Shows the text in the notification view and hides it again after duration milliseconds.
	 */
	fun showNotification(text: String, duration: Long) {
		findViewById<TextView>(R.id.textView_notification).text = text
		findViewById<TextView>(R.id.textView_notification).visibility = View.VISIBLE
		findViewById<TextView>(R.id.textView_notification).postDelayed({ findViewById<TextView>(R.id.textView_notification).visibility = View.GONE }, duration)
	}

	/**
	 * Never shows once ratedApp is true, and at most once per day. The day string from
	 * App.fileDateFormat is compared with the stored rateUsShownToday value.
	 */
	fun showRateDialog() {
		if (!getApp().prefs.prefs.getBoolean("ratedApp", false)) {
			val prefs = getApp().prefs
			val today = App.fileDateFormat.format(Date())

			if (today != prefs.prefs.getString("rateUsShownToday", null)) {
				val dialog = MessageDialog(this, R.drawable.rate, getString(R.string.settings_rateTitle), getString(R.string.settings_rateDescription))
				dialog.setPositiveButton(getString(R.string.settings_rate)) {
					App.logEvent(this, App.AnalyticsEvent.RateUsFromDialog)
					ProfileActivity.rateApp(this)
				}

				dialog.show()

				// Stored right after show(), whatever the user does in the dialog, so a dismissed
				// dialog still counts for today.
				getApp().prefs.prefs.edit().putString("rateUsShownToday", App.fileDateFormat.format(Date())).apply()
			}
		}
	}

	/**
	 * Does nothing without a player, so calling it twice, e.g. from onPause and updateBackground,
	 * is harmless.
	 */
	fun releaseVideo() {
		if (videoPlayer != null) {
			videoPlayer!!.release()
			videoPlayer = null

			findViewById<SurfaceView>(R.id.surfaceView).visibility = View.GONE
		}
	}

	/**
	 * Same null-guard pattern as releaseVideo. The shared surface view is hidden only when a
	 * camera was actually released.
	 */
	fun releaseCamera() {
		if (camera != null) {
			camera!!.release()
			camera = null

			findViewById<SurfaceView>(R.id.surfaceView).visibility = View.GONE
		}
	}

	/**
	 * Opening first closes any open input panel. The menu slides down by its height minus 2 px to
	 * open and back to 0 to close. The options menu is invalidated at the end of the animation,
	 * because isMenuOpen reads the final position.
	 */
	fun toggleMenu() {
		if (!isMenuOpen && panelMode != 0) setPanelMode(0)

		findViewById<FrameLayout>(R.id.layout_menu).animate().translationY(if (isMenuOpen) 0f else (findViewById<FrameLayout>(R.id.layout_menu).height - 2).toFloat()).withEndAction { invalidateOptionsMenu() }
	}

	/**
	 * Closes the menu first. The first activation, while usedAtLeastOnce is not true, goes through
	 * SecretChatDialog with code 8, whose OK result calls this method again. Otherwise it stores
	 * or removes the chatSecret<threadId> flag and re-themes.
	 */
	fun toggleSecretChat() {
		if (isMenuOpen) toggleMenu()

		val wasActiveBefore = getApp().secretChat.isSecretThread(threadId)
		val isActive = !wasActiveBefore
		if (isActive && getApp().secretChat.prefs?.getBoolean("usedAtLeastOnce", false) != true) {
			startActivityForResult(Intent(this, SecretChatDialog::class.java), 8)
			return
		}

		val secretChat = getApp().secretChat
		val threadId = threadId

		val editor = secretChat.prefs?.edit()
		if (editor != null) {
			if (isActive) {
				editor.putBoolean("chatSecret$threadId", isActive)
			} else {
				editor.remove("chatSecret$threadId")
			}
			editor.apply()
		}

		if (!isActive) {
			// Drop the timers of every message of this thread
			val messageIds = secretChat.timeRanges
				?.filter { it.value.rangeStart == threadId }
				?.map { it.key }
				?.toList()

			// Takes the timeRanges entries whose rangeStart equals threadId. Each one is removed
			// from the map and its row deleted from Provider.contentUri, so the messages
			// themselves are removed. The ids are collected into a list first, so the loop does
			// not modify the map it is reading.
			for (messageId in messageIds ?: emptyList()) {
				secretChat.timeRanges?.remove(messageId)
				secretChat.context.contentResolver.delete(ContentUris.withAppendedId(Provider.contentUri, messageId), null, null)
			}
		}

		updateTheme()
		updateBackground()

		// Turning on shows the secret-chat banner for 5000 ms; turning off hides it at once and
		// offers the rate dialog.
		if (isActive) {
			findViewById<TextView>(R.id.textView_secretChat).visibility = View.VISIBLE
			findViewById<TextView>(R.id.textView_secretChat).postDelayed({ findViewById<TextView>(R.id.textView_secretChat).visibility = View.GONE }, 5000)
			App.logEvent(this, App.AnalyticsEvent.SecretChat)
		} else {
			this.findViewById<TextView>(R.id.textView_secretChat).visibility = View.GONE
			showRateDialog()
		}

		invalidateOptionsMenu()
	}

	/**
	 * The first time, while walking mode is off and walkingModeShown is unset, it opens
	 * WalkingModeDialog with code 7, whose OK result re-enters here. Otherwise the toggle runs
	 * through requestPermission for the camera with code 3. onRequestPermissionsResult also
	 * re-enters here once the camera is granted.
	 */
	fun toggleWalkingMode() {
		if (getApp().prefs.isWalkingMode || getApp().prefs.prefs.getBoolean("walkingModeShown", false)) {
			requestPermission(Manifest.permission.CAMERA, 3, getString(R.string.app_permissionRationale_camera_mms) + " " + "\uD83D\uDCF7") {
				val prefs = getApp().prefs
				// The new state is the inverse of the stored walkingMode flag; the background and
				// menu are then rebuilt from it.
				val enabled = !getApp().prefs.isWalkingMode
				prefs.prefs.edit().putBoolean("walkingMode", enabled).apply()

				updateBackground()
				if (getApp().prefs.isWalkingMode) App.logEvent(this, App.AnalyticsEvent.WalkingModeActivated)
				else showRateDialog()

				invalidateOptionsMenu()
			}
		} else {
			startActivityForResult(Intent(this, WalkingModeDialog::class.java), 7)
		}
	}

	/**
	 * Picks one backdrop in this priority: secret chat, walking mode, colour wallpaper ("0x"
	 * prefix), video ("video:" prefix with an existing file), image (any existing file), then the
	 * default drawable.
	 */
	fun updateBackground() {
		val secretChat = getApp().secretChat.isSecretThread(threadId)

		var walkingModeActive = false
		if (getApp().prefs.isWalkingMode && !secretChat) {
			walkingModeActive = true
		}

		// Walking mode needs the camera; switch it off when the permission is gone
		if (walkingModeActive && ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != 0) {
			// A result other than 0 (PERMISSION_GRANTED) clears the stored walkingMode flag, so
			// the menu and later calls see it as off too.
			getApp().prefs.prefs.edit().putBoolean("walkingMode", false).apply()
			walkingModeActive = false
		}

		val wallpaper = getApp().prefs.getWallpaper(address)
		var colorWallpaper = false
		// A colour wallpaper is recognised by its prefix alone, before any file check.
		if (!secretChat && !walkingModeActive && wallpaper != null && wallpaper.startsWith("0x")) {
			colorWallpaper = true
		}

		val wallpaperFile = getWallpaperFile(wallpaper)

		var videoActive = false
		if (!secretChat && !walkingModeActive && !colorWallpaper && wallpaper != null && wallpaperFile != null && wallpaperFile.exists() && wallpaper.startsWith("video:")) {
			videoActive = true
		}

		var imageActive = false
		if (!secretChat && !walkingModeActive && !colorWallpaper && !videoActive && wallpaper != null && wallpaperFile != null && wallpaperFile.exists()) {
			imageActive = true
		}

		// When leaving walking mode for a video, the camera is released and this pass returns
		// early. ChatRefreshRunnable is posted to the surface view 100 ms later instead of
		// starting the video here.
		if (!walkingModeActive && camera != null) {
			releaseCamera()
			if (videoActive) {
				findViewById<SurfaceView>(R.id.surfaceView).postDelayed(ChatRefreshRunnable(this), 100L)
				return
			}
		}

		// The mirror case: when leaving a video for walking mode, the player is released and
		// ChatScrollRunnable is posted after 100 ms instead of opening the camera in this pass.
		if (!videoActive && videoPlayer != null) {
			releaseVideo()
			if (walkingModeActive) {
				findViewById<SurfaceView>(R.id.surfaceView).postDelayed(ChatScrollRunnable(this), 100L)
				return
			}
		}

		App.logDebug("ChatActivity.updateBackground", "sec=$secretChat walk=$walkingModeActive vid=$videoActive img=$imageActive col=$colorWallpaper")

		if (secretChat) {
			findViewById<ImageView>(R.id.imageView_wallpaper).setImageDrawable(ColorDrawable(ContextCompat.getColor(this, R.color.secretchat_background)))
		} else if (walkingModeActive) {
			try {
				if (camera == null) {
					// Camera.open() without an index returns null on a device with no back-facing
					// camera. In that case the method returns before the surface is shown.
					camera = Camera.open() ?: return
				}

				val surfaceCallback = surfaceCallback
				if (surfaceCallback != null) {
					findViewById<SurfaceView>(R.id.surfaceView).holder.removeCallback(surfaceCallback)
				}

				// A new callback is registered each time. surfaceChanged stops the preview,
				// ignoring any error from that call, and then restarts it on the changed holder.
				this.surfaceCallback = object: SurfaceHolder.Callback {
					override fun surfaceCreated(holder: SurfaceHolder) {
						startCameraPreview(this@ChatActivity, holder)
					}

					override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
						try {
							camera?.stopPreview()
						} catch (ex: Exception) {
						}

						startCameraPreview(this@ChatActivity, holder)
					}

					override fun surfaceDestroyed(holder: SurfaceHolder) {
					}
				}

				findViewById<SurfaceView>(R.id.surfaceView).holder.addCallback(this.surfaceCallback)
				findViewById<SurfaceView>(R.id.surfaceView).visibility = View.VISIBLE

				// Use the first back-facing camera, if there is one
				val cameraInfo = Camera.CameraInfo()
				var info: Camera.CameraInfo? = null
				val numCameras = Camera.getNumberOfCameras()
				// The CameraInfo object is reused for each index. info points to it only when a
				// back-facing camera is found; otherwise info stays null and its orientation
				// counts as 0.
				for (index in 0 until numCameras) {
					Camera.getCameraInfo(index, cameraInfo)
					if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
						info = cameraInfo
						break
					}
				}

				val rotation = windowManager.defaultDisplay.rotation
				// Example: sensor orientation 90 with display rotation 1 (90°) gives (90 − 90 +
				// 360) % 360 = 0; rotation 0 gives 90. Adding 360 keeps the value non-negative,
				// e.g. sensor 0 with rotation 3 gives (0 − 270 + 360) % 360 = 90.
				val result = ((info?.orientation ?: 0) - rotation * 90 + 360) % 360
				App.logDebug("ChatActivity.updateBackground", "camOrient=${info?.orientation} dispOrient=$rotation final=$result")

				camera?.setDisplayOrientation(result)
			} catch (ex: Exception) {
				App.logError("ChatActivity.updateBackground", ex)
			}
		} else if (videoActive) {
			// The video is started 10 ms later by WallpaperVideoRunnable, posted on the surface
			// view.
			findViewById<SurfaceView>(R.id.surfaceView).postDelayed(WallpaperVideoRunnable(this, wallpaperFile), 10)
		} else if (imageActive) {
			// Loads the image with the memory cache skipped and every variant kept in Glide's disk
			// cache.
			Glide.with(this).asBitmap().load(wallpaperFile).apply((RequestOptions().skipMemoryCache(true) as RequestOptions).diskCacheStrategy(DiskCacheStrategy.ALL)).into(findViewById<ImageView>(R.id.imageView_wallpaper))
		} else if (colorWallpaper) {
			// The characters after the 0x prefix are parsed as a base-16 Int and used directly as
			// the ColorDrawable's ARGB value.
			val color = wallpaper!!.substring(2).toInt(16)
			findViewById<ImageView>(R.id.imageView_wallpaper).setImageDrawable(ColorDrawable(color))
		} else {
			findViewById<ImageView>(R.id.imageView_wallpaper).setImageResource(R.drawable.wallpaper)
		}
	}

	/**
	 * Secret threads use the secret highlight and toolbar colours. Other threads use the accent
	 * colour at resource id accent1 plus the address's chat colour index, e.g. index 2 selects
	 * accent1 + 2. The tint goes to the messages and input fragments and the toolbar colour to the
	 * menu fragment.
	 */
	fun updateTheme() {
		val secretChat = getApp().secretChat.isSecretThread(threadId)
		tintColor = if (secretChat) {
			ContextCompat.getColor(this, R.color.secretchat_highlight)
		} else {
			ContextCompat.getColor(this, R.color.accent1 + getApp().prefs.getChatColorIndex(address))
		}

		messagesFragment?.setTintColor(tintColor)
		if (inputFragment != null) {
			inputFragment!!.tintColor = tintColor
			inputFragment!!.updateButtonTints()
		}

		val toolbarColor = if (secretChat) {
			ContextCompat.getColor(this, R.color.secretchat_background_toolbar)
		} else {
			tintColor
		}

		findViewById<Toolbar>(R.id.toolbar).background = ColorDrawable(toolbarColor)

		val menuFragment = chatMenuFragment
		menuFragment?.view?.let { menuView ->
			menuView.setBackgroundTint(toolbarColor)
		}

		if (Build.VERSION.SDK_INT >= 21) {
			window.statusBarColor = if (secretChat) {
				ContextCompat.getColor(this, R.color.secretchat_background_statusBar)
			} else {
				// Example: tint 0xFF3366CC has channels 0x33 = 51, 0x66 = 102 and 0xCC = 204,
				// which become 40, 81 and 163. Adding −16777216 (0xFF000000 as an Int) gives
				// 0xFF2851A3; the tint's own alpha is dropped.
				val color = tintColor
				// Opaque, with every RGB channel darkened to 80%
				(((color shr 16 and 0xff) * 4 / 5) shl 16) - 16777216 + (((color shr 8 and 0xff) * 4 / 5) shl 8) + (color and 0xff) * 4 / 5
			}
		}

		if (secretChat) {
			// FLAG_SECURE keeps secret-chat windows out of screenshots and non-secure displays; it
			// is cleared again for normal threads.
			window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
		} else {
			window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
		}
	}

	/**
	 * Quick reply shows only when the preference is on, panel mode is 1, the last message is
	 * incoming and the message input has focus. The close button always shares its visibility.
	 */
	fun updateQuickReply() {
		val showQuickReply = getApp().prefs.isQuickReply && panelMode == 1 && messagesFragment != null && messagesFragment!!.lastMessageIncoming && inputFragment != null && inputFragment!!.getMessageInput().hasFocus()
		findViewById<QuickReplyView>(R.id.quickReply).visibility = if (showQuickReply) View.VISIBLE else View.GONE
		findViewById<ImageButton>(R.id.button_closeQuickReply).visibility = if (showQuickReply) View.VISIBLE else View.GONE
	}

	override fun onDelete(ids: List<Long>, everyone: Boolean) {
		deleter.confirmDelete(this, ids, everyone, 9)
	}

	/**
	 * Toggles scheduling. With a time set, it clears it and returns to panel 1. Otherwise it
	 * closes the panel and opens ScheduleDialog, which cannot pick a past date and is preset to
	 * now plus 10 × 60 × 1000 = 600,000 ms.
	 */
	override fun onGifClick() {
		if (scheduledTime != 0L) {
			scheduledTime = 0
			findViewById<View>(R.id.layout_scheduled).visibility = View.GONE

			if (inputFragment != null) inputFragment!!.updateSendIcon(false)
			setPanelMode(1)

		} else {
			setPanelMode(0)

			val dialog = ScheduleDialog(this, address)
			dialog.datePicker.minDate = System.currentTimeMillis()
			dialog.setDateTime(System.currentTimeMillis() + 10 * 60 * 1000)
			dialog.show {
				it as Long
				// A time that has already passed when the dialog is confirmed is ignored, leaving
				// the message unscheduled.
				if (it >= System.currentTimeMillis()) {
					scheduledTime = it
					findViewById<View>(R.id.layout_scheduled).visibility = View.VISIBLE

					if (inputFragment != null) inputFragment!!.updateSendIcon(true)
					setPanelMode(1)
				}
			}
		}
	}

	/**
	 * Request codes used here: 5 is the default-app prompt for text, 6 the default-app prompt for
	 * media, 7 the walking-mode intro, 8 the secret-chat intro and 9 the delete confirmation.
	 */
	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		when (requestCode) {
			5 -> {
				if (getApp().isDefaultSmsApp) {
					startService(Intent(this, SyncService::class.java))
					// Resends the text restored into the input by sendSms. A missing fragment or
					// null text becomes "", which sendText ignores.
					sendText(if (inputFragment == null) "" else (inputFragment!!.messageText ?: ""))
				}
			}

			6 -> {
				// Resends the parked media only if the app really became the default; otherwise
				// pendingMedia stays set.
				if (getApp().isDefaultSmsApp && pendingMedia != null) {
					startService(Intent(this, SyncService::class.java))
					sendMultimedia(pendingMedia!!)
				}
			}

			7 -> if (resultCode == Activity.RESULT_OK) {
				toggleWalkingMode()
			}

			8 -> if (resultCode == Activity.RESULT_OK) {
				toggleSecretChat()
			}

			9 -> {
				if (resultCode == Activity.RESULT_OK) {
					startService(Intent(this, SyncService::class.java))

					// The ids are read and cleared before use, so a repeated result cannot delete
					// twice. They are passed to confirmDelete again with the stored forEveryone
					// flag and request code -1, only while the app is the default SMS app.
					val messageIds = deleter.messageIds
					deleter.messageIds = null
					if (messageIds != null && App.getApp(this).isDefaultSmsApp) {
						startService(Intent(this, SyncService::class.java))
						deleter.confirmDelete(this, messageIds, deleter.forEveryone, -1)
					}
				}
			}

			else -> {
				// Unknown codes go to ChatHeadService first, then to the base class.
				ChatHeadService.handleActivityResult(this, requestCode)
				super.onActivityResult(requestCode, resultCode, data)
			}
		}
	}

	/**
	 * An open input panel is closed first without counting. Otherwise chatBackCount is
	 * incremented, and when it is 2 mod 3 (e.g. 2, 5, 8) runAfterAd(null) runs instead of the
	 * normal back handling.
	 */
	override fun onBackPressed() {
		if (panelMode != 0) {
			setPanelMode(0)
			return
		}

		val prefs = getApp().prefs
		prefs.prefs.edit().putInt("chatBackCount", prefs.chatBackCount + 1).apply()

		if (getApp().prefs.chatBackCount % 3 == 2) {
			runAfterAd(null)
		} else {
			super.onBackPressed()
		}
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		// A saved Uri takes precedence. Otherwise a saved vCard string, written by
		// onSaveInstanceState, is parsed and its first card becomes the pending media.
		val mediaUri = savedInstanceState?.getParcelable<Parcelable>("ChatActivity.KEY_MMS_URI")
		if (mediaUri != null) {
			pendingMedia = mediaUri
		} else {
			val vcard = savedInstanceState?.getSerializable("ChatActivity.KEY_MMS_VCARD")
			if (vcard is String) {
				val card = Ezvcard.parse(vcard).first()
				pendingMedia = card
			}
		}

		setContentView(R.layout.activity_chat)
		setSupportActionBar(findViewById(R.id.toolbar))
		if (supportActionBar != null) supportActionBar!!.setDisplayHomeAsUpEnabled(true)
		findViewById<Toolbar>(R.id.toolbar).setOnClickListener(ChatActionClickListener2(this, 0))

		// Any URI whose scheme is not sms, smsto or mmsto, including a missing URI, ends the
		// activity before any address work.
		if (intent.data?.scheme != "sms" && intent.data?.scheme != "smsto" && intent.data?.scheme != "mmsto") {
			App.logDebug("ChatActivity.onCreate", "Intent missing address in URI ${intent.data ?: "null"}")
			finish()
			return
		}

		var address: String = intent.data?.schemeSpecificPart ?: ""

		// Keeps only the first recipient, e.g. "+15550001;+15550002" becomes "+15550001". When
		// both separators occur, the comma position is used.
		val commaIndex = address.indexOf(',')
		val semicolonIndex = address.indexOf(';')
		if (commaIndex != -1 || semicolonIndex != -1) {
			address = address.substring(0, if (commaIndex == -1) semicolonIndex else commaIndex)
		}

		// The address field holds the E.164 form used as the key for prefs, loaders and sending.
		address = PhoneFormatter.toE164(this, address)
		this.address = address
		contact = Contact(address, PhoneFormatter.toInternational(this, address), null)

		if (messagesFragment != null) messagesFragment!!.setContact(contact)

		updateTheme()
		updateBackground()

		if (supportActionBar != null) supportActionBar!!.setTitle(PhoneFormatter.toInternational(this, address))

		// Loader 1 runs only for a non-empty address; loader 2 is started later from its result.
		if (address.isNotEmpty()) {
			LoaderManager.getInstance(this).restartLoader(1, null, this)
		}

		findViewById<View>(R.id.button_deactivateScheduled).setOnClickListener(NavClickListener(this, 0))
		findViewById<QuickReplyView>(R.id.quickReply).clickListener = { text ->
			if (inputFragment != null) {
				val edit = inputFragment!!.requireView().findViewById<ImeEditText>(R.id.editText_message)

				// Negative selection ends count as 0. min and max order the ends, so a backward
				// selection 7..3 replaces characters 3..7 with the chosen reply.
				val min = (if (edit.selectionStart >= 0) edit.selectionStart else 0).coerceAtMost(if (edit.selectionEnd >= 0) edit.selectionEnd else 0)
				val max = (if (edit.selectionStart >= 0) edit.selectionStart else 0).coerceAtLeast(if (edit.selectionEnd >= 0) edit.selectionEnd else 0)
				edit.text?.replace(min, max, text, 0, text.length)
			}
		}

		findViewById<ImageButton>(R.id.button_closeQuickReply).setBackgroundTint(ContextCompat.getColor(this, R.color.textLight))
		findViewById<ImageButton>(R.id.button_closeQuickReply).setOnClickListener(QuickReplyOrContactClickListener(this, 0))

		// Only addresses matching Patterns.PHONE get a working input. Any other address turns the
		// input into the voice layout showing chat_readOnly, with its record and send controls
		// hidden.
		if (Patterns.PHONE.matcher(address).matches()) {
			(getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).showSoftInput(if (inputFragment == null) null else inputFragment!!.getMessageInput(), 0)

			// EXTRA_TEXT is preferred over the sms_body extra, and a single EXTRA_STREAM over the
			// first item of a stream list.
			var text = intent.getCharSequenceExtra(Intent.EXTRA_TEXT)
			if (text == null) text = intent.getStringExtra("sms_body")

			var stream = intent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)
			if (stream == null) {
				val streams = intent.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM)
				if (streams != null) stream = streams.firstOrNull()
			}

			// A shared stream is kept only on a fresh start on API 21+ and is sent when loader 2
			// finishes. Otherwise any shared text is put into the input after 500 ms.
			if (savedInstanceState == null && stream != null && ApiLevel.isApi21OrLater) {
				pendingMedia = stream
			} else if (text != null && inputFragment != null) {
				inputFragment!!.getMessageInput().postDelayed({ inputFragment?.setMessageText(text.toString()) }, 500)
			}
		} else if (inputFragment != null) {
			inputFragment!!.requireView().findViewById<View>(R.id.layout_voice).visibility = View.VISIBLE
			inputFragment!!.requireView().findViewById<View>(R.id.button_closeVoice).visibility = View.GONE
			(inputFragment!!.requireView().findViewById<View>(R.id.textView_voiceStatus) as TextView).text = inputFragment!!.getString(R.string.chat_readOnly)
			inputFragment!!.requireView().findViewById<View>(R.id.imageView_recording).visibility = View.GONE
			inputFragment!!.requireView().findViewById<View>(R.id.button_sendVoice).visibility = View.GONE
		}

		if (inputFragment != null) messageInput = inputFragment!!.getMessageInput()
		keyboardFrame = findViewById(R.id.frame_keyboard)

		// A thread id passed in the intent opens the thread directly instead of waiting for loader
		// 2.
		if (intent.hasExtra("com.soltetix.messenger.chat.EXTRA_THREAD_ID")) {
			openThread(intent.getLongExtra("com.soltetix.messenger.chat.EXTRA_THREAD_ID", 0))
		}

		if (intent.hasExtra("com.soltetix.messenger.chat.EXTRA_STICKER_SET_ID")) {
			findViewById<Toolbar>(R.id.toolbar).postDelayed({ setPanelMode(3) }, 100)
		}

		val shortcut = intent.getStringExtra("com.soltetix.messenger.chat.EXTRA_DEEPLINK_ACTION")
		// Deep-link actions run only on a fresh start, not on recreation. stickers opens panel 3,
		// animatedEmoji panel 2 and voice panel 5; walkingMode and secretChat open their intro
		// dialogs unless already active.
		if (savedInstanceState == null && shortcut != null) {
			when (shortcut) {
				"stickers" -> findViewById<Toolbar>(R.id.toolbar).postDelayed({ setPanelMode(3) }, 100)
				"gif" -> findViewById<Toolbar>(R.id.toolbar).postDelayed({ onDocumentClick() }, 100)
				"animatedEmoji" -> findViewById<Toolbar>(R.id.toolbar).postDelayed({ setPanelMode(2) }, 100)
				"walkingMode" -> if (!getApp().prefs.isWalkingMode) startActivityForResult(Intent(this, WalkingModeDialog::class.java), 7)
				"voice" -> findViewById<Toolbar>(R.id.toolbar).postDelayed({ setPanelMode(5) }, 100)
				"secretChat" -> if (!getApp().secretChat.isSecretThread(threadId)) startActivityForResult(Intent(this, SecretChatDialog::class.java), 8)
			}
		}
	}

	/**
	 * Loader 1 filters PhoneLookup by the address, sorted by display name. Loader 2 queries
	 * Provider.threadIdUri with the address appended. Any other id, used here as 3, counts the
	 * favourites of the current thread into a _count column.
	 */
	override fun onCreateLoader(loaderId: Int, args: Bundle?): Loader<Cursor> {
		return when (loaderId) {
			1 -> {
				val uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(address))
				CursorLoader(this, uri, null, null, null, PhoneLookup.DISPLAY_NAME)
			}
			2 -> {
				val uri = Uri.withAppendedPath(Provider.threadIdUri, address)
				CursorLoader(this, uri, null, null, null, null)
			}
			else -> {
				val uri = Provider.getFavouritesUri(threadId)
				CursorLoader(this, uri, arrayOf("COUNT(*) AS _count"), null, null, null)
			}
		}
	}

	/**
	 * Styles and wires the walking-mode and secret-chat action views on each build. The one-time
	 * hint is shown only on the first build, while walkingModeShown is unset and secret chat is
	 * either disabled or never used.
	 */
	override fun onCreateOptionsMenu(menu: Menu?): Boolean {
		menuInflater.inflate(R.menu.chat, menu)

		val visibleBefore: Boolean = walkingModeButton != null || secretChatButton != null

		walkingModeButton = styleMenuItem(menu?.findItem(R.id.action_walkingMode), R.drawable.ic_walkingmode)
		if (walkingModeButton != null) {
			walkingModeButton!!.setOnClickListener(MultiClickListener2(this, 0))
		}

		secretChatButton = styleMenuItem(menu?.findItem(R.id.action_secretchat), getApp().secretChat.offIcon)
		if (secretChatButton != null) {
			secretChatButton!!.setOnClickListener(SettingsClickListener2(this, 0))
		}

		if (!visibleBefore && !getApp().prefs.prefs.getBoolean("walkingModeShown", false) && (!getApp().secretChat.isEnabled || getApp().secretChat.prefs?.getBoolean("usedAtLeastOnce", false) != true)) {
			val handler = Handler(Looper.getMainLooper())
			handler.postDelayed(object : Runnable {
				override fun run() {
					if (walkingModeButton != null) {
						val coords = IntArray(2)
						walkingModeButton!!.getLocationInWindow(coords)

						// The centre of the action view in window coordinates; (0, 0) or less
						// means it has not been placed yet, so the check retries every 500 ms.
						val x: Int = coords[0] + walkingModeButton!!.width / 2
						val y: Int = coords[1] + walkingModeButton!!.height / 2
						// The action view is not laid out yet; try again later
						if (x < 1 || y < 1) {
							handler.postDelayed(this, 500)
						} else {
							val layout = findViewById<RelativeLayout>(R.id.layout_main)
							val v1 = View(this@ChatActivity)
							// A 10 × 10 px placeholder centred on the button (margins x − 5, y −
							// 5) serves as the TapTargetView target; it is removed when the hint
							// is dismissed.
							val layoutParams = RelativeLayout.LayoutParams(10, 10)
							layoutParams.leftMargin = x - 5
							layoutParams.topMargin = y - 5
							v1.layoutParams = layoutParams
							layout.addView(v1)

							TapTargetView.showFor(this@ChatActivity, TapTarget.forView(v1, "🙋🏼‍♂️ " + getString(R.string.walkingMode_action_walkingMode), getString(R.string.walkingMode_actionDescription)).textColor(android.R.color.white).outerCircleColor(R.color.accent1), object : TapTargetView.Listener() {
								override fun onTargetDismissed(view: TapTargetView, userInitiated: Boolean) {
									layout.removeView(v1)
								}
							})
						}
					}
				}
			}, 500)
		}

		return super.onCreateOptionsMenu(menu)
	}

	override fun onDestroy() {
		super.onDestroy()
		if (chatReceiver != null) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(chatReceiver!!)
			chatReceiver = null
		}
	}

	/**
	 * A null cursor is only logged. Loader 1 updates the contact and title and starts loader 2
	 * while no thread is open. Loader 2 opens the found thread and sends pending media. Loader 3
	 * refreshes the menu.
	 */
	override fun onLoadFinished(loader: Loader<Cursor>, cursor: Cursor?) {
		if (cursor == null) {
			App.logError("ChatActivity.onLoadFinished", Exception("Loader ${loader.id} returned no data"))
		} else {
			when (loader.id) {
				1 -> {
					if (cursor.moveToFirst()) {
						// Takes the first matching contact; a null display name becomes "".
						contactId = cursor.getLong(cursor.getColumnIndex(PhoneLookup._ID))
						contact = Contact(address, cursor.getString(cursor.getColumnIndex(PhoneLookup.DISPLAY_NAME)) ?: "", cursor.getString(cursor.getColumnIndex(PhoneLookup.PHOTO_URI)))

						val frag = messagesFragment
						frag?.setContact(contact)

						val support = supportActionBar
						support?.setTitle(contact.name)

						if (supportActionBar != null) supportActionBar!!.setSubtitle(PhoneFormatter.toInternational(this, address))
					}

					getApp().telegram
					if (threadId == 0.toLong()) {
						LoaderManager.getInstance(this).restartLoader(2, null, this)
					} else {
						getApp().prefs.invitedContactIds
						getApp().telegram
					}
				}

				2 -> {
					if (cursor.moveToFirst()) openThread(cursor.getLong(0))

					// The media is taken and cleared before sending, and is sent even when no
					// thread row was found.
					val pendingMedia = this.pendingMedia
					this.pendingMedia = null

					if (pendingMedia != null) {
						sendMultimedia(pendingMedia)

						val openKeyboard = intent.getIntExtra("com.soltetix.messenger.chat.EXTRA_OPEN_KEYBOARD", 0)
						// The sticker set is delivered only when EXTRA_OPEN_KEYBOARD is 3 and the
						// set id extra is present; -1 means none.
						val stickerSetId = if (openKeyboard == 3) intent.getLongExtra("com.soltetix.messenger.chat.EXTRA_STICKER_SET_ID", -1L) else -1L
						if (stickerSetId != -1L) {
							setPanelMode(3)
							Handler().postDelayed(DeliverTimeRunnable(this, stickerSetId), 100)
						}
					}
				}

				// On a fresh cursor, moveToNext moves to the first row, so the menu is only
				// invalidated when the count query returned a row.
				3 -> if (cursor.moveToNext()) {
					cursor.getInt(cursor.getColumnIndex("_count"))
					invalidateOptionsMenu()
				}
			}
		}
	}

	override fun onOptionsItemSelected(item: MenuItem): Boolean {
		when (item.itemId) {
			R.id.action_call -> {
				val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + address))
				startActivity(intent)
				App.logEvent(this, App.AnalyticsEvent.DialNumberToolbar)
				return true
			}

			R.id.action_flash -> {
				// Without an open camera the item is consumed and nothing changes.
				val camera = camera ?: return true
				try {
					val parameters = camera.parameters
					// Flips between torch and off; the menu is invalidated so onPrepareOptionsMenu
					// shows the matching icon.
					parameters.flashMode = if (parameters.flashMode == Camera.Parameters.FLASH_MODE_TORCH) Camera.Parameters.FLASH_MODE_OFF else Camera.Parameters.FLASH_MODE_TORCH
					camera.parameters = parameters
					if (parameters.flashMode == Camera.Parameters.FLASH_MODE_TORCH) {
						App.logEvent(this, App.AnalyticsEvent.WalkingModeFlash)
					}
					invalidateOptionsMenu()
				} catch (ex: Exception) {
					App.logError("ChatActivity.onOptionsItemSelected", ex)
				}

				return true
			}

			R.id.action_favourites -> {
				val intent = Intent(this, FavouritesActivity::class.java)
				intent.putExtra("thread_id", threadId)
				startActivity(intent)
				return true
			}

			R.id.action_secretchat_timeout -> {
				AlertDialog.Builder(this).setTitle(R.string.chat_secret_timeout).setSingleChoiceItems(
					arrayOf<String>(getString(R.string.chat_secret_timeout_time, 10), getString(R.string.chat_secret_timeout_time, 30), getString(R.string.chat_secret_timeout_time, 60)),
					when (getApp().secretChat.timeout) {
						10 -> 0
						60 -> 2
						else -> 1
					}, SecretChatTimerListener(this)).setNegativeButton(R.string.app_cancel, null).show()
				return true
			}

			R.id.action_toggle -> {
				toggleMenu()
				return true
			}

			else -> return super.onOptionsItemSelected(item)
		}
	}

	/**
	 * Both the camera and the player are freed whenever the screen pauses; onResume calls
	 * updateBackground to rebuild whichever is needed.
	 */
	override fun onPause() {
		super.onPause()
		releaseCamera()
		releaseVideo()
	}

	override fun onPrepareOptionsMenu(menu: Menu): Boolean {
		val secretChat = getApp().secretChat.isSecretThread(threadId)

		// Flash appears only in walking mode outside secret chat, and its icon follows the
		// camera's current flash mode.
		menu.findItem(R.id.action_flash).isVisible = getApp().prefs.isWalkingMode && !secretChat

		if (camera != null) {
			menu.findItem(R.id.action_flash).setIcon(if (camera!!.parameters.flashMode == Camera.Parameters.FLASH_MODE_TORCH) R.drawable.ic_flash_on else R.drawable.ic_flash_off)
		}

		menu.findItem(R.id.action_walkingMode).isVisible = !secretChat
		// The favourites and call items are always hidden here, whatever onCreateOptionsMenu set
		// up.
		menu.findItem(R.id.action_favourites).isVisible = false
		menu.findItem(R.id.action_secretchat_timeout).isVisible = getApp().secretChat.isEnabled && secretChat
		menu.findItem(R.id.action_secretchat).isVisible = getApp().secretChat.isEnabled

		if (getApp().secretChat.isEnabled) {
			val button = menu.findItem(R.id.action_secretchat).actionView
			if (button is ImageButton) {
				button.setImageResource(if (secretChat) getApp().secretChat.onIcon else getApp().secretChat.offIcon)
			}
		}

		menu.findItem(R.id.action_call).isVisible = false
		menu.findItem(R.id.action_toggle).isVisible = !secretChat
		menu.findItem(R.id.action_toggle).setIcon(if (isMenuOpen) R.drawable.ic_shrink else R.drawable.ic_expand)
		return super.onPrepareOptionsMenu(menu)
	}

	override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
		// For code 2 the loop breaks on the first result that is not 0 (granted), falling through
		// to super. Only when every result is granted does it start SaveImageTask with
		// pendingSaveMedia and return.
		if (requestCode == 2 && pendingSaveMedia != null && grantResults.isNotEmpty()) {
			var i = 0
			val size = grantResults.size
			while (true) {
				if (i < size) {
					if (grantResults[i] != 0) break
					++i
					continue
				}

				MessageViewHolder.SaveImageTask(findViewById<View>(R.id.textView_notification) as TextView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, pendingSaveMedia!!)
				return
			}
		} else if (requestCode == 3 && ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == 0) {
			toggleWalkingMode()
			return
		}

		super.onRequestPermissionsResult(requestCode, permissions, grantResults)
	}

	override fun onResume() {
		super.onResume()
		updateBackground()
	}

	override fun onSaveInstanceState(outState: Bundle) {
		super.onSaveInstanceState(outState)
		// Only Uri and VCard media survive recreation; a VCard is written as vCard 2.1 text, which
		// onCreate parses back.
		if (pendingMedia is Uri) {
			outState.putParcelable("ChatActivity.KEY_MMS_URI", pendingMedia as Uri)
		} else if (pendingMedia is VCard) {
			val vcards = arrayOf(pendingMedia as VCard)
			outState.putSerializable("ChatActivity.KEY_MMS_VCARD", Ezvcard.write(*vcards).version(VCardVersion.V2_1).go())
		}
	}

	/**
	 * Shares chatBackCount with onBackPressed, but here 4 mod 5 (e.g. 4, 9) triggers
	 * runAfterAd(null); otherwise it finishes. It always returns true.
	 */
	override fun onSupportNavigateUp(): Boolean {
		val prefs = getApp().prefs
		prefs.prefs.edit().putInt("chatBackCount", prefs.chatBackCount + 1).apply()

		if (getApp().prefs.chatBackCount % 5 == 4) {
			runAfterAd(null)
		} else {
			finish()
		}

		return true
	}

	override fun updateAttachButton(panelMode: Int) {
		super.updateAttachButton(panelMode)

		// Panel modes 2 and 3 tint their fragment's indicator with tintColor; both use !!, so the
		// fragment must exist in those modes.
		when (panelMode) {
			2 -> {
				val fragment = findFragment(panelMode) as EmojiKeyboardFragment?
				fragment!!.setIndicatorColor(tintColor)
			}

			3 -> {
				val fragment = findFragment(panelMode) as StickerFragment?
				fragment!!.setIndicatorColor(tintColor)
			}
		}

		// Opening any panel closes the chat menu, the counterpart of toggleMenu closing panels
		// when the menu opens.
		if (panelMode != 0) {
			if (isMenuOpen) toggleMenu()
		}

		updateQuickReply()
	}

	override fun onLoaderReset(loader: Loader<Cursor>) {}

	companion object {
		const val NO_INDEX = 0

		/**
		 * Does nothing without an open camera. Binds the preview to the holder and starts it; only
		 * an IOException is caught and logged.
		 */
		fun startCameraPreview(activity: ChatActivity, holder: SurfaceHolder?) {
			if (activity.camera != null) {
				try {
					activity.camera!!.setPreviewDisplay(holder)
					activity.camera!!.startPreview()
				} catch (ex: IOException) {
					App.logError("ChatActivity.startCameraPreview", ex)
				}
			}
		}
	}
}
