/*
 * Runs the profile screen, which has three parts: an avatar strip that scrolls endlessly, snaps to
 * the avatar nearest the screen center and saves its index; rotating banners with dot indicators;
 * and settings rows, each wired to a click listener in onCreate. onActivityResult handles results
 * by request code: code 3 saves a gallery image as the avatar, code 5 saves a camera photo and
 * code 7 completes sign-in. launchCamera sets cameraUri before the camera starts, and
 * onSaveInstanceState keeps it across recreation. The avatar download holder listens only between
 * onStart and onStop, and each finished download rebuilds the strip.
 */
package com.soltetix.messenger.main

import app.achievement.Achievement
import app.achievement.Level2
import android.Manifest
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.graphics.Point
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.hardware.Camera
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.provider.MediaStore
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Switch
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.core.content.res.ResourcesCompat
import androidx.core.text.HtmlCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.backup.BackupClickListener
import app.backup.SettingsClickListener as LockClickListener
import app.ui3.ActionClickListener2
import app.ui3.ActionClickListener3
import app.ui3.BaseAdActivity
import app.ui3.DialogActionClickListener
import app.ui3.ToolbarClickListener as InfoClickListener
import app.ui3.setBackgroundTint
import app.ui3.setBackgroundTintRes
import app.chat.ui.ChatActionClickListener
import app.chat.ui.DialogClickListener as CoinsClickListener
import app.chat.ui.FontSizeClickListener
import app.chat.ui.MenuClickListener
import app.chat.ui.MultiClickListener2
import app.chat.ui.NavClickListener
import chat.NotificationsClickListener
import app.chat.ui.OptionClickListener
import app.chat.ui.SettingsClickListener2
import app.chat.ui.SettingsClickListener3
import app.chat.ui.SettingsClickListener as TranslateClickListener
import com.google.android.datatransport.runtime.scheduling.jobscheduling.BannerRotator
import com.google.android.gms.auth.api.Auth
import com.google.android.gms.games.Games
import com.soltetix.messenger.App
import com.soltetix.messenger.ChatHeadService
import com.soltetix.messenger.db.SyncService
import conversation.NameClickListener
import app.wifidirect.ActionClickListener as RemoveAdsClickListener
import app.wifidirect.ViewClickListener
import app.ui2.DownloadItemHolder
import app.emoji.InviteClickListener
import app.emoji.ActionClickListener as SupportClickListener
import app.ui.ContactCountTask
import app.ui.ActionClickListener as DefaultSmsAppClickListener
import app.ui.DeliveryReportClickListener
import app.ui.InfoDialogLongClickListener
import ui.LeaderboardIntentListener
import app.ui.MultiActionClickListener
import app.ui.NavigationClickListener
import app.ui.ProfileAchievementsClickListener
import app.ui.SettingsClickListener as QuickReplyClickListener
import app.ui.SaveAvatarTask
import ui.SubscriptionClickListener
import java.io.File
import java.util.Locale
import java.util.UUID
import kotlin.math.abs
import messenger.messenger.messenger.messenger.R

/**
 * Shows the profile with the avatar picker and the app preferences
 */
class ProfileActivity : BaseAdActivity() {
	/**
	 * Display width in pixels. A value of 0 means it has not been measured yet, and
	 * setupAvatarList fills it in. It gives the screen center used for snapping and for sizing
	 * avatars.
	 */
	var screenWidth: Int = 0
	/**
	 * Holder for the avatar pack download. setupAvatarList replaces it on every run, onStart
	 * registers it and onStop unregisters it.
	 */
	var downloader: DownloadItemHolder? = null
	/**
	 * Content URI of the file the camera writes into. It is set before the capture intent starts
	 * and read back when request 5 returns.
	 */
	var cameraUri: Uri? = null
	/**
	 * Counts the default avatar plus one for each consecutive profileNN.png file, so a value of 1
	 * means only the default avatar exists.
	 */
	var avatarCount: Int = 1
	/**
	 * Runnable that restartBannerTimer posts on the banner pager.
	 */
	private val bannerRotator: Runnable = BannerRotator(this, 2)

	/**
	 * Branches are tried in order. A code whose condition fails, for example a cancelled result,
	 * falls through to ChatHeadService and then to the superclass.
	 */
	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		if(requestCode == 1 && resultCode == Activity.RESULT_OK) {
			// Rebuilds the banners, because which ones appear depends on preferences such as
			// premium and lock state.
			setupBanners()
		}
		else if(requestCode == 2 && resultCode == Activity.RESULT_OK) {
			startService(Intent(this, SyncService::class.java))
		}
		else if(requestCode == 3 && resultCode == Activity.RESULT_OK && data != null && data.data != null) {
			// Saves the picked image as an avatar on the thread pool rather than the main thread.
			SaveAvatarTask(this, data.data!!).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
		}
		else if(requestCode == 5 && resultCode == Activity.RESULT_OK && cameraUri != null) {
			// With EXTRA_OUTPUT the camera writes into cameraUri, so the stored field supplies the
			// image rather than data.
			SaveAvatarTask(this, cameraUri!!).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
		}
		else if(ChatHeadService.handleActivityResult(this, requestCode)) {
			(findViewById<Switch>(R.id.switch_chatHeads)).isChecked = getApp().prefs.isChatHead
			// The preference is read after handleActivityResult, so the switch and the logged
			// event both show the state it left.
			App.logEvent(this, if(getApp().prefs.isChatHead) App.AnalyticsEvent.ChatHeadActivated else App.AnalyticsEvent.ChatHeadDeactivated)
		}
		else if(requestCode == 7 && data != null) {
			// On a successful sign-in, other components are told through a local broadcast. The
			// leaderboard intent for the signed-in account is then requested and passed to
			// LeaderboardIntentListener.
			val result = Auth.GoogleSignInApi.getSignInResultFromIntent(data)

			if(result != null && result.isSuccess) {
				LocalBroadcastManager.getInstance(this).sendBroadcast(Intent("com.soltetix.messenger.ACTION_SIGNED_IN"))

				Games.getLeaderboardsClient(this, result.signInAccount!!)
						.getLeaderboardIntent("YOUR_LEADERBOARD_ID")
						.addOnSuccessListener(LeaderboardIntentListener(this))
			}
		}
		else {
			super.onActivityResult(requestCode, resultCode, data)
		}
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		// Restores cameraUri first, so a photo taken while the activity was recreated can still be
		// saved when request 5 returns.
		cameraUri = savedInstanceState?.getParcelable("ProfileActivity.KEY_CAMERA_URI")
		setContentView(R.layout.activity_profile)
		setSupportActionBar(findViewById(R.id.toolbar))
		supportActionBar?.setDisplayHomeAsUpEnabled(true)

		// Resetting to 0 makes setupAvatarList measure the display again for this instance.
		screenWidth = 0
		setupAvatarList()

		(findViewById<Button>(R.id.button_download)).setBackgroundTint(ResourcesCompat.getColor(resources, R.color.blue, null) and 0x22ffffff)
		(findViewById<TextView>(R.id.textView_name)).text = getApp().prefs.profileName ?: getString(R.string.settings_addName)
		(findViewById<TextView>(R.id.textView_name)).setOnClickListener(NameClickListener(this, 2))

		if("messagesLauncher" != "messagesGamify") {
			setupBanners()
			(findViewById<TextView>(R.id.textView_statsSent)).text = getApp().prefs.prefs.getInt("statsSent", 0).toString()
			(findViewById<TextView>(R.id.textView_statsReceived)).text = getApp().prefs.statsReceived.toString()
			// Counts contacts on the thread pool so the main thread stays free.
			ContactCountTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
		}
		else {
			(findViewById<ViewPager>(R.id.viewPager_banners)).visibility = View.GONE
			(findViewById<RecyclerView>(R.id.recyclerView_bannerDots)).visibility = View.GONE
			(findViewById<LinearLayout>(R.id.layout_stats)).visibility = View.GONE
			layoutInflater.inflate(R.layout.view_g10n_level, findViewById(R.id.layout_g10nLevel), true)
			(findViewById<LinearLayout>(R.id.layout_achievements)).visibility = View.VISIBLE
			(findViewById<LinearLayout>(R.id.layout_achievements)).setOnClickListener(ProfileAchievementsClickListener(this))
			(findViewById<LinearLayout>(R.id.layout_leaderboard)).visibility = View.VISIBLE
			(findViewById<LinearLayout>(R.id.layout_leaderboard)).setOnClickListener(MultiActionClickListener(this, 1))
		}

		(findViewById<LinearLayout>(R.id.layout_defaultSmsApp)).setOnClickListener(DefaultSmsAppClickListener(this, 1))
		(findViewById<LinearLayout>(R.id.layout_phoneQuickReply)).visibility = View.GONE

		// Premium users do not get the remove-ads row.
		if(!getApp().prefs.isPremium) {
			(findViewById<LinearLayout>(R.id.layout_removeAds)).setOnClickListener(RemoveAdsClickListener(this, 3))
		}
		else {
			(findViewById<LinearLayout>(R.id.layout_removeAds)).visibility = View.GONE
		}

		(findViewById<LinearLayout>(R.id.layout_lock)).setOnClickListener(LockClickListener(this, 4))
		(findViewById<LinearLayout>(R.id.layout_telegram)).visibility = View.GONE
		(findViewById<LinearLayout>(R.id.layout_wallpaper)).setOnClickListener(ViewClickListener(this, 3))

		(findViewById<LinearLayout>(R.id.layout_backup)).setOnClickListener(BackupClickListener(this, 3))
		(findViewById<LinearLayout>(R.id.layout_translate)).setOnClickListener(TranslateClickListener(this, 2))

		(findViewById<Switch>(R.id.switch_chatHeads)).isChecked = getApp().prefs.isChatHead
		(findViewById<LinearLayout>(R.id.layout_chatHeads)).setOnClickListener(MultiClickListener2(this, 2))

		(findViewById<LinearLayout>(R.id.layout_ringtone)).setOnClickListener(SettingsClickListener2(this, 3))
		(findViewById<LinearLayout>(R.id.layout_fontSize)).setOnClickListener(FontSizeClickListener(this, 1))
		(findViewById<LinearLayout>(R.id.layout_avatar)).setOnClickListener(SettingsClickListener3(this, 1))

		// The SIM chooser appears only when more than one subscription exists.
		if(getApp().subscriptions.size > 1) {
			(findViewById<LinearLayout>(R.id.layout_sim)).setOnClickListener(ActionClickListener2(this, 3))
		}
		else {
			(findViewById<LinearLayout>(R.id.layout_sim)).visibility = View.GONE
		}

		(findViewById<LinearLayout>(R.id.layout_notifications)).setOnClickListener(NotificationsClickListener(this, 1))

		(findViewById<LinearLayout>(R.id.layout_persistentNotification)).setOnClickListener(InfoClickListener(this, 2))
		(findViewById<Switch>(R.id.switch_persistentNotification)).isChecked = getApp().prefs.isPersistentNotification
		(findViewById<LinearLayout>(R.id.layout_nightMode)).setOnClickListener(ActionClickListener3(this, 1))
		(findViewById<LinearLayout>(R.id.layout_quickReply)).setOnClickListener(QuickReplyClickListener(this, 0))
		(findViewById<Switch>(R.id.switch_quickReply)).isChecked = getApp().prefs.isQuickReply
		(findViewById<LinearLayout>(R.id.layout_deliveryReport)).setOnClickListener(DeliveryReportClickListener(this))
		(findViewById<Switch>(R.id.switch_deliveryReport)).isChecked = getApp().prefs.isDeliveryReport
		(findViewById<LinearLayout>(R.id.layout_support)).setOnClickListener(SupportClickListener(this, 1))
		(findViewById<LinearLayout>(R.id.layout_invite)).setOnClickListener(InviteClickListener(this, 1))
		(findViewById<LinearLayout>(R.id.layout_rate)).setOnClickListener(NavClickListener(this, 2))
		(findViewById<LinearLayout>(R.id.layout_rate)).setOnLongClickListener(InfoDialogLongClickListener(this))
		(findViewById<LinearLayout>(R.id.layout_wipe)).setOnClickListener(ChatActionClickListener(this, 2))
		(findViewById<LinearLayout>(R.id.layout_subscription)).setOnClickListener(SubscriptionClickListener(this, 0))

		// The same shouldImportAssets check also decides whether the coin menu item shows.
		if(getApp().stickerManager.shouldImportAssets()) {
			(findViewById<LinearLayout>(R.id.layout_sticker)).setOnClickListener(NavigationClickListener(this, 1))
		}
		else {
			findViewById<LinearLayout>(R.id.layout_sticker).visibility = View.GONE
		}

		// Tint the icon of every settings row with a rotating color
		val count = (findViewById<LinearLayout>(R.id.layout_root)).childCount

		if(count > 0) {
			for(i in 0 until count) {
				val layout = findViewById<LinearLayout>(R.id.layout_root).getChildAt(i)

				// Only LinearLayout rows whose first child is an ImageView get tinted. Skipped
				// children still advance i, so a row's color follows its child position.
				if(layout is LinearLayout && layout.childCount > 0 && layout.getChildAt(0) is ImageView) {
					val view = layout.getChildAt(0)
					// Adds i % 15 to the resource id of mtrl_logoColor1, so the code relies on 15
					// consecutive color ids. Child 15 gets the same color as child 0.
					view.setBackgroundTintRes(i % 15 + R.color.mtrl_logoColor1)
				}
			}
		}

		// The write uses apply, so it is stored asynchronously.
		getApp().prefs.prefs.edit().putBoolean("profileShown", true).apply()

		// Only on a fresh start, so recreating the activity does not repeat the requested action.
		if(savedInstanceState == null) {
			// An EXTRA_OPEN of settingsDarkMode opens the night mode setting by clicking its row.
			// Any other value does nothing.
			val open = intent.getStringExtra("com.soltetix.messenger.EXTRA_OPEN")

			if(open != null) {
				when(open) {
					"settingsDarkMode" -> {
						(findViewById<LinearLayout>(R.id.layout_nightMode)).performClick()
					}
				}
			}
		}
	}

	override fun onCreateOptionsMenu(menu: Menu?): Boolean {
		super.onCreateOptionsMenu(menu)
		menuInflater.inflate(R.menu.profile, menu)
		val item = menu?.findItem(R.id.action_coins)

		if(getApp().stickerManager.shouldImportAssets()) {
			// The view returned for the menu item may be null, and then it gets no listener and no
			// animation.
			val view = styleMenuItem(item, R.drawable.ic_coin, getApp().prefs.coins.toString())
			view?.setOnClickListener(CoinsClickListener(this, 2))

			if(view != null) {
				view.scaleX = 1f
				view.scaleY = 1f
				// Scale is reset first so the pulse starts from normal size. With repeatCount 5
				// and REVERSE, the 300 ms pass runs six times and ends back at scale 1 after 1.8
				// s.
				val animation = ObjectAnimator.ofPropertyValuesHolder(view, PropertyValuesHolder.ofFloat("scaleX", 1.3f), PropertyValuesHolder.ofFloat("scaleY", 1.3f))
				animation.apply { duration = 300; repeatMode = ValueAnimator.REVERSE; repeatCount = 5 }.start()
			}
		}
		else {
			if(item != null) {
				item.isVisible = false
			}
		}

		return true
	}

	/**
	 * Runs again after every invalidateOptionsMenu, such as the one in onResume, so the coin count
	 * shown stays current.
	 */
	override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
		val item = menu?.findItem(R.id.action_coins)

		if(getApp().stickerManager.shouldImportAssets()) {
			styleMenuItem(item, R.drawable.ic_coin, App.getApp(this).prefs.coins.toString())
		}

		return super.onPrepareOptionsMenu(menu)
	}

	/**
	 * Request 4 needs the camera permission. Request 6 needs both phone state and call log before
	 * it turns on phone quick reply. Each branch checks the current grant directly rather than
	 * reading grantResults.
	 */
	override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
		if(requestCode == 4 && ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
			launchCamera()
		}
		else if(requestCode == 6
				&& ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
				&& ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CALL_LOG) == PackageManager.PERMISSION_GRANTED) {

			// The switch below is then set from the value just stored.
			getApp().prefs.prefs.edit().putBoolean("phoneQuickReply", true).apply()
			(findViewById<Switch>(R.id.switch_phoneQuickReply)).isChecked = getApp().prefs.prefs.getBoolean("phoneQuickReply", false)
			App.logEvent(this, App.AnalyticsEvent.PhoneQuickReplyActivated)
		}
		else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults)
		}
	}

	override fun onResume() {
		super.onResume()
		invalidateOptionsMenu() // Refresh the coin count

		if("messagesLauncher" != "messagesGamify") {
			setupBanners()
		}
		else {
			val achievements = getApp().gamification.countFor(Achievement.AchievementType.OVERALL)
			var level = Level2.ROOKIE

			for(value in Level2.values()) {
				if(value == Level2.ROOKIE)
					continue

				findViewById<FrameLayout>(R.id.layout_g10nLevel).findViewById<View>(value.ordinal + R.id.imageView_level0 - 1).alpha = if(achievements >= value.limit) 1.0f else 0.4f;

				if(achievements >= value.limit) {
					level = value
				}
			}

			findViewById<FrameLayout>(R.id.layout_g10nLevel).findViewById<TextView>(R.id.textView_levelStatus).text = getString(level.ordinal + R.string.g10n_level1 - 1)
			val progressBar = findViewById<FrameLayout>(R.id.layout_g10nLevel).findViewById<ProgressBar>(R.id.progressBar)
			val max = Level2.values().last().limit
			val step = (max - 64) / (Level2.values().size - 2)

			progressBar.max = max

			val progress = when(level) {
				Level2.ROOKIE ->{
					0
				}

				Level2.ROYALTY ->{
					if(achievements == max) {
						max - 32
					}
					else {
						max
					}
				}

				else -> {
					32 + (level.ordinal - 1) * step + (achievements - level.limit) * step / (Level2.values()[level.ordinal + 1].limit - level.limit)
				}
			}

			progressBar.progress = 0
			val animator = ObjectAnimator.ofInt(progressBar, "progress", progress)
			animator.duration = 1000
			animator.interpolator = DecelerateInterpolator()
			animator.start()

			findViewById<FrameLayout>(R.id.layout_g10nLevel).findViewById<TextView>(R.id.textView_levelCountToReach).text = HtmlCompat.fromHtml(if(level == Level2.ROYALTY) {
				""
			}
			else {
				getString(R.string.g10n_reachNextLevel, Level2.values()[level.ordinal + 1].limit - achievements)
			}, HtmlCompat.FROM_HTML_MODE_LEGACY)
		}

		(findViewById<LinearLayout>(R.id.layout_defaultSmsApp)).visibility = if(getApp().isDefaultSmsApp) View.GONE else View.VISIBLE
		(findViewById<TextView>(R.id.textView_wallpaper_new)).visibility = if(getApp().prefs.isFeatureSeen("wallpaper")) View.GONE else View.VISIBLE
		(findViewById<TextView>(R.id.textView_nightMode_new)).visibility = if(getApp().prefs.isFeatureSeen("nightMode")) View.GONE else View.VISIBLE
		(findViewById<LinearLayout>(R.id.layout_subscription)).visibility = if(getApp().prefs.isPremium && getApp().prefs.premiumExpires < 4102444800000) View.VISIBLE else View.GONE
	}

	/**
	 * Keeps cameraUri so it survives if the activity is destroyed while the camera app is open.
	 */
	override fun onSaveInstanceState(outState: Bundle) {
		super.onSaveInstanceState(outState)
		outState.putParcelable("ProfileActivity.KEY_CAMERA_URI", cameraUri)
	}

	override fun onStart() {
		super.onStart()
		// Download updates are received only while the screen is visible; onStop removes the
		// registration.
		downloader?.register()
	}

	override fun onStop() {
		super.onStop()
		downloader?.unregister()
	}

	fun setupAvatarList() {
		// Measures the display only once. onCreate resets screenWidth to 0 to force a new
		// measurement.
		if(screenWidth == 0) {
			val size = Point()
			windowManager.defaultDisplay.getSize(size)
			screenWidth = size.x
		}

		// Counting starts at 1 and goes up while profile00.png, profile01.png and so on exist in
		// order, and the first gap stops it. For example, profile00 and profile01 give avatarCount
		// 3.
		this.avatarCount = 1

		while(File(filesDir, String.format(Locale.US, "profile%02d.png", this.avatarCount - 1)).exists()) {
			this.avatarCount++
		}

		// mutate gives this drawable its own state, so the color filter does not tint other uses
		// of the avatar drawable.
		val icon = ResourcesCompat.getDrawable(resources, R.drawable.avatar, null)!!.mutate()
		icon.colorFilter = PorterDuffColorFilter(ResourcesCompat.getColor(resources, R.color.primaryDark, null), PorterDuff.Mode.SRC_ATOP)
		// Unregisters the previous holder before replacing it, because this method runs again
		// after each download.
		downloader?.unregister()
		downloader = DownloadItemHolder(findViewById(R.id.view_download), "avatars.{packageName}.zip", icon, "", 0)
		// A finished download rebuilds the list so the new profile files get counted.
		downloader!!.onDownloaded = { setupAvatarList() }
		val downloadButton = findViewById<FrameLayout>(R.id.view_download).findViewById<View>(R.id.button_download)

		if(downloadButton != null) {
			downloadButton.scaleX = 1f
			downloadButton.scaleY = 1f
			// Pulses the download button between 1 and 1.1 times its size without end, 1 s each
			// way. Scale is reset first so a repeated setup starts from normal size.
			ObjectAnimator.ofPropertyValuesHolder(downloadButton, PropertyValuesHolder.ofFloat("scaleX", 1.1f), PropertyValuesHolder.ofFloat("scaleY", 1.1f)).apply { duration = 1000; repeatMode = ValueAnimator.REVERSE; repeatCount = ValueAnimator.INFINITE }.start()
		}

		(findViewById<ImageButton>(R.id.button_camera)).setOnClickListener(MenuClickListener(this, 5))

		// Several avatars give avatarCount * 200 items so the strip can scroll far both ways, for
		// example 800 items for 4 avatars. A single avatar gets one cell.
		val count = when(this.avatarCount) {
			1 -> {
				1
			}

			else -> {
				this.avatarCount * 200
			}
		}

		val size = resources.getDimension(R.dimen.avatarSize)
		(findViewById<RecyclerView>(R.id.recyclerView_avatars)).setHasFixedSize(true)
		val layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
		(findViewById<RecyclerView>(R.id.recyclerView_avatars)).layoutManager = layoutManager
		(findViewById<RecyclerView>(R.id.recyclerView_avatars)).adapter = AvatarAdapter(count, this, size)

		// Snapping and resizing apply only to a strip that scrolls. Earlier scroll listeners are
		// cleared first because this method can run again.
		if(this.avatarCount > 1) {
			(findViewById<RecyclerView>(R.id.recyclerView_avatars)).clearOnScrollListeners()
			(findViewById<RecyclerView>(R.id.recyclerView_avatars)).addOnScrollListener(object : RecyclerView.OnScrollListener() {
				// A state of 0 is SCROLL_STATE_IDLE, so when scrolling stops the strip snaps to
				// the avatar nearest the center and saves it.
				override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
					if(newState == 0) {
						snapToAvatar(-1)
					}
				}

				// Resizes each visible cell on every scroll step, so cells grow as they near the
				// center.
				override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
					val first = layoutManager.findFirstVisibleItemPosition()
					val last = layoutManager.findLastVisibleItemPosition()
					for(i in first..last) {
						layoutManager.findViewByPosition(i)?.let { updateAvatarSize(this@ProfileActivity, it, size) }
					}
				}
			})
			// Starts mid-range at position avatarCount * 100 plus the saved index, offset so that
			// cell is centered. For example, 4 avatars, index 2, width 1080 and size 200 give
			// position 402 at offset 440.
			val index = getApp().prefs.avatarIndex
			(findViewById<RecyclerView>(R.id.recyclerView_avatars)).layoutManager.let { (it as? LinearLayoutManager)?.scrollToPositionWithOffset(this.avatarCount * 100 + index, ((screenWidth - size) / 2).toInt()) }
		}
	}

	fun setupBanners() {
		val banners = ArrayList<View>()
		// Both banners come from one layout. Each is detached from that parent so the pager can
		// add it on its own.
		val inflater = layoutInflater.inflate(R.layout.view_profile_banners, null) as ViewGroup
		val intruderBanner = inflater.findViewById<ViewGroup>(R.id.layout_intruder)
		inflater.removeView(intruderBanner)
		val info = Camera.CameraInfo()
		val cameraCount = Camera.getNumberOfCameras()
		var b = false

		// Looks for a front-facing camera and stops at the first one found.
		if(cameraCount > 0) {
			for(i in 0 until cameraCount) {
				Camera.getCameraInfo(i, info)

				if(info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
					b = true
					break
				}
			}
		}

		// The intruder banner shows only with a front camera, no password used yet and the lock
		// feature not yet seen.
		if(b && !getApp().prefs.prefs.getBoolean("passwordUsed", false) && !getApp().prefs.isFeatureSeen("lock")) {
			banners.add(intruderBanner)
			intruderBanner.setOnClickListener(OptionClickListener(this, 4))
		}

		val premiumBanner = inflater.findViewById<ViewGroup>(R.id.layout_premium)
		inflater.removeView(premiumBanner)

		// The premium banner is offered only to users who are not premium.
		if(!getApp().prefs.isPremium) {
			banners.add(premiumBanner)
			premiumBanner.setOnClickListener(DialogActionClickListener(this, 4))
		}

		(findViewById<ViewPager>(R.id.viewPager_banners)).visibility = if(banners.isNotEmpty()) View.VISIBLE else View.GONE
		(findViewById<ViewPager>(R.id.viewPager_banners)).adapter = BannerPagerAdapter(banners)
		(findViewById<ViewPager>(R.id.viewPager_banners)).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
			override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

			// Refreshes the dots for the new page and restarts the delay, so a manual swipe also
			// gets a full 5 s before rotation.
			override fun onPageSelected(position: Int) {
				(findViewById<RecyclerView>(R.id.recyclerView_bannerDots)).adapter?.notifyDataSetChanged()
				restartBannerTimer()
			}

			override fun onPageScrollStateChanged(state: Int) {}
		})
		(findViewById<RecyclerView>(R.id.recyclerView_bannerDots)).layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
		(findViewById<RecyclerView>(R.id.recyclerView_bannerDots)).adapter = BannerDotsAdapter(banners, this)
		// Starts rotation for the new set of banners.
		restartBannerTimer()
	}

	fun launchCamera() {
		val dir = File(filesDir, "images")

		// The images folder must exist before the camera is asked to write into it.
		if(!dir.exists()) {
			dir.mkdirs()
		}

		val expected = ".jpg"
		val extension = if(expected.startsWith(".")) expected else ".$expected"
		// A random UUID name gives each capture a new file.
		val file = File(dir, UUID.randomUUID().toString() + extension)
		// Shares the file through FileProvider so the camera app can write to it. The URI is kept
		// for when request 5 returns.
		cameraUri = FileProvider.getUriForFile(this, "messenger.messenger.messenger.messenger.fileprovider", file)
		// The result comes back to onActivityResult as request 5. The extra asks the camera for
		// portrait orientation.
		startActivityForResult(Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra("android.intent.extra.screenOrientation", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT).putExtra(MediaStore.EXTRA_OUTPUT, cameraUri), 5)
	}

	/**
	 * Removes any pending rotation so only one is queued, and returns early if the pager has no
	 * adapter yet. It schedules the next rotation 5 s later only when at least two banners exist.
	 */
	fun restartBannerTimer() {
		(findViewById<ViewPager>(R.id.viewPager_banners)).removeCallbacks(bannerRotator)
		val size = (findViewById<ViewPager>(R.id.viewPager_banners)).adapter?.count ?: return

		if(size >= 2) {
			(findViewById<ViewPager>(R.id.viewPager_banners)).postDelayed(bannerRotator, 5000)
		}
	}

	/**
	 * An index of -1 snaps to the visible avatar nearest the center. Any other index moves to that
	 * avatar within the current cycle of avatarCount items.
	 */
	fun snapToAvatar(index: Int) {
		val layoutManager = (findViewById<RecyclerView>(R.id.recyclerView_avatars)).layoutManager as LinearLayoutManager
		val width = resources.getDimension(R.dimen.avatarSize)
		var closest: View? = null
		// Starts at screenWidth, so the first cell closer to the center than that replaces it.
		var minDist = screenWidth
		val first = layoutManager.findFirstVisibleItemPosition()
		val last = layoutManager.findLastVisibleItemPosition()
		var item = -1

		// Find the visible avatar closest to the center of the screen
		for(i in first..last) {
			layoutManager.findViewByPosition(i)?.let {
				// Signed distance from the cell center to the screen center, negative when the
				// cell is left of center. For example, width 200, left 400 and screen 1080 give
				// 500 - 540 = -40.
				val dist = (width / 2 + it.left).toInt() - screenWidth / 2

				if(abs(dist) < abs(minDist)) {
					item = i
					closest = it
					minDist = dist
				}
			}
		}

		val target = if(index == -1) {
			item
		}
		else {
			// Stays in the same cycle as item. For example, avatarCount 4, item 402 and index 1
			// give 400 + 1 = 401.
			item / avatarCount * avatarCount + index
		}

		// Take the shorter way around the endless list
		val direction = when {
			// A target more than half a cycle away is shifted one cycle the other way. For
			// example, with 5 avatars, item 400 and target 404, the target becomes 399, one step
			// left instead of four right.
			target - item > avatarCount / 2 -> {
				-avatarCount
			}

			item - target > avatarCount / 2 -> {
				avatarCount
			}

			else -> {
				0
			}
		}

		val targetIndex = target + direction

		if(item != -1) {
			// Stores targetIndex % avatarCount. When item is -1 no visible cell was found, so
			// nothing is stored.
			getApp().prefs.prefs.edit().putInt("avatarIndex", targetIndex % avatarCount).apply()
			App.logEvent(this, App.AnalyticsEvent.ProfileImageChanged, "index", getApp().prefs.avatarIndex.toString())
		}

		// Scrolls by the offset of the nearest cell plus one avatar width per item up to the
		// target. For example, minDist -40, item 400, target 399 and width 200 give -240.
		if(closest != null) {
			(findViewById<RecyclerView>(R.id.recyclerView_avatars)).smoothScrollBy(minDist + ((targetIndex - item) * width).toInt(), 0)
		}
	}

	companion object {
		@JvmStatic
		fun updateAvatarSize(activity: ProfileActivity, view: View, size: Float) {
			val image = view.findViewById<ImageView>(R.id.imageView_avatar)
			val layoutParams = image.layoutParams
			val distance = abs((activity.screenWidth / 2) - (view.left + size / 2))

			if(distance >= size) {
				layoutParams.width = (size * 2 / 3).toInt()
				layoutParams.height = (size * 2 / 3).toInt()
			}
			else {
				layoutParams.width = (((size - distance) / size + 2) * size / 3).toInt()
				layoutParams.height = (((size - distance) / size + 2) * size / 3).toInt()
			}

			// Assigning layoutParams again requests a new layout so the new size is drawn.
			image.layoutParams = layoutParams
		}

		/**
		 * An index of -1 means the saved avatarIndex. Index 0 maps to profile.png and index n to
		 * profile(n-1) with two digits, so 3 gives profile02.png, matching how setupAvatarList
		 * counts files.
		 */
		fun loadAvatar(view: ImageView, index: Int) {
			val _index = (if(index != -1) index else App.getApp(view.context).prefs.avatarIndex)
			val dir = view.context.filesDir!!
			val asset = if(_index > 0) String.format(Locale.US, "profile%02d.png", _index - 1) else "profile.png"
			val file = File(dir, asset)

			if(file.exists()) {
				// Clear the previous image first so the same URI is loaded again
				view.setImageResource(0)
				view.setImageURI(Uri.fromFile(file))
				// Clears any tint left from the fallback, since the adapter reuses views.
				view.colorFilter = null
			}
			else {
				view.setImageResource(R.drawable.avatar)
				// The fallback color uses the raw argument rather than _index. Indexes 0 and -1
				// get primaryDark, and others add index % 20 to the id of mtrl_logoColor1, so 23
				// uses offset 3.
				val originalIndex = index
				view.setColorFilter(ResourcesCompat.getColor(
						view.resources,
						when(originalIndex) {
							0, -1 -> { R.color.primaryDark }
							else -> { originalIndex % 20 + R.color.mtrl_logoColor1 }
						}, null), PorterDuff.Mode.SRC_ATOP)
			}
		}

		/**
		 * Opens the store page through the market: scheme and falls back to the web page when no
		 * app handles that scheme. The flags open it as a separate document task with no history
		 * entry.
		 */
		fun rateApp(context: Context) {
			try {
				context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=${context.packageName}")).addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_MULTIPLE_TASK or Intent.FLAG_ACTIVITY_NEW_DOCUMENT))
			}
			catch(e: ActivityNotFoundException) {
				context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=${context.packageName}")))
			}

			// Reached only after one of the two intents has started without throwing.
			App.getApp(context).prefs.prefs.edit().putBoolean("ratedApp", true).apply()
		}
	}
}
