/*
 * Shows a four-symbol keypad that either unlocks the app or sets a new password, depending on the
 * EXTRA_UNLOCKING flag, with EXTRA_MODE 0 for digits and 1 for emojis. requestUnlockIfNeeded
 * decides whether to open this screen, the reset countdown, or nothing. Each keypad cell's click
 * goes to a NavigationClickListener, and updatePasswordInput redraws the four slots and checks the
 * code once four symbols are in. When unlocking, onResume starts IntruderSelfieTask and location
 * updates and onPause releases the camera and stops the updates, so showWrongPassword can take a
 * picture only while the screen is resumed.
 */
package com.soltetix.messenger.lock

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Paint
import android.hardware.Camera
import android.location.Location
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Looper
import android.os.VibrationEffect
import android.os.Vibrator
import android.view.LayoutInflater
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.ImageButton
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.chat.ui.MultiActionClickListener
import app.chat.ui.OptionClickListener
import app.intruder.IntruderPhotoCallback
import intruder.IntruderSelfieTask
import app.ui3.BaseAdActivity
import app.ui3.NavigationClickListener

import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.soltetix.messenger.App
import com.soltetix.messenger.emoji.EmojiTextView

import java.io.IOException

import messenger.messenger.messenger.messenger.R

class PasswordActivity : BaseAdActivity(), SurfaceHolder.Callback {
	
	companion object {
		
		/**
		 * Called with the activity that should be covered by the lock; it does nothing when no
		 * password is stored.
		 */
		fun requestUnlockIfNeeded(activity: Activity) {
			val app = App.getApp(activity)
			val prefs = app.prefs
			if (prefs.password == null) return
			
			// A passwordReset time still in the future means a reset countdown is running, so the
			// countdown screen is shown instead of the keypad.
			if (prefs.passwordReset > System.currentTimeMillis()) {
				activity.startActivity(Intent(activity, PasswordResetActivity::class.java)
						.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP))
				
			} else if (prefs.passwordReset != 0L) {
				// Countdown expired
				prefs.password = null
				// A nonzero passwordReset that has already passed removes the lock entirely, so no
				// screen is opened at all.
				prefs.passwordReset = 0
				
			} else {
				App.logDebug("PasswordActivity.onAppForegrounded", "Requesting password on top of ${activity.localClassName}")
				
				// CLEAR_TOP with SINGLE_TOP reuses an existing lock screen in the task instead of
				// stacking a second one, and the stored emoji flag becomes mode 1.
				activity.startActivity(Intent(activity, PasswordActivity::class.java)
						.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
						.putExtra("com.soltetix.messenger.EXTRA_MODE", if (prefs.isPasswordEmoji) 1 else 0)
						.putExtra("com.soltetix.messenger.EXTRA_UNLOCKING", true))
			}
		}
		
		/**
		 * Keypad cells in grid order, read three per row: null is an invisible gap and -1 is the
		 * erase cell, so 0 sits alone in the middle of the last row.
		 */
		val digits = arrayOf<Int?>(1, 2, 3, 4, 5, 6, 7, 8, 9, null, 0, -1)
		/**
		 * Indexed by digit 0 to 9, so an emoji password is stored as the same digit string, for
		 * example "0391", and only its display differs.
		 */
		val emojis = arrayOf(
				"\uD83C\uDF82",// Birthday cake

				"\uD83E\uDD29",// Star-struck
				"\uD83D\uDCA9",// Pile of poo

				"\uD83D\uDE0D",// Heart eyes
				"\uD83D\uDE39",// Cat with tears of joy
				"\uD83D\uDC96",// Sparkling heart

				"\uD83D\uDE0E",// Smiling face with sunglasses
				"\uD83D\uDE4A",// Speak no evil monkey
				"\uD83D\uDE02", 	// Face with tears of joy
				"\uD83D\uDC8D"		// Ring
		)
	}
	
	/**
	 * 0 means digits and any other value enlarges the symbols, while emoji text is picked only
	 * when mode is exactly 1.
	 */
	var mode = 0
	/**
	 * The symbols entered so far as digit characters; it is replaced, never appended to, through
	 * updatePasswordInput.
	 */
	var password = ""
	/**
	 * Holds the first entry while a new password is being set; null means the next four symbols
	 * are the first entry.
	 */
	var firstPassword: String? = null
	/**
	 * Stays null until something outside this class assigns it, and onResume starts
	 * IntruderSelfieTask only while it is null.
	 */
	var camera: Camera? = null
	
	/**
	 * Tracks the device location while unlocking
	 */
	var locationClient: FusedLocationProviderClient? = null
	/**
	 * Exposed as a plain public field for Java callers.
	 */
	@JvmField
	var lastLocation: Location? = null
	
	/**
	 * Registered in onResume and removed in onPause with this same instance, so it must not be
	 * replaced between those calls.
	 */
	val locationCallback = object : LocationCallback() {
		override fun onLocationResult(location: LocationResult) {
			// A result without a location returns early, so the previous lastLocation is kept.
			this@PasswordActivity.lastLocation = location.lastLocation ?: return
		}
	}


    override fun onBackPressed() {
	    // While unlocking, Back exits the app instead of revealing the locked screen underneath.
	    if (intent.getBooleanExtra("com.soltetix.messenger.EXTRA_UNLOCKING", false)) {
		    getApp().exitApp(this)
	    } else {
		    super.onBackPressed()
	    }
    }

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_password)
		
		mode = intent.getIntExtra("com.soltetix.messenger.EXTRA_MODE", 0)
		
		// The unlocking branch wires the hidden camera preview surface to this activity's
		// SurfaceHolder.Callback methods.
		val unlocking = intent.getBooleanExtra("com.soltetix.messenger.EXTRA_UNLOCKING", false)
		if (unlocking) {
			findViewById<TextView>(R.id.textView_title).setText(R.string.settings_lock_unlock)
			findViewById<TextView>(R.id.textView_hint).setText(R.string.settings_lock_enterPassword)
			val surfaceHolder = findViewById<SurfaceView>(R.id.surfaceView).holder
			surfaceHolder.addCallback(this)
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS)
			
			// The location client is created only when fine location is already granted, so
			// without it onResume requests no updates.
			if (locationClient == null && ContextCompat.checkSelfPermission(this,
					Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
				locationClient = LocationServices.getFusedLocationProviderClient(this)
			
		} else {
			findViewById<TextView>(R.id.textView_title).setText(R.string.settings_lock_password)
			findViewById<TextView>(R.id.textView_hint).setText(R.string.settings_lock_enterPassword)
		}
		
		// Draws the four empty slots; an empty string returns before any checking.
		updatePasswordInput("")
		
		// No close button while unlocking, so the lock can only be left by the right code or by
		// exiting.
		if (unlocking) {
			findViewById<ImageButton>(R.id.button_close).visibility = View.GONE
		} else {
			findViewById<ImageButton>(R.id.button_close)
					.setOnClickListener(MultiActionClickListener(this, 3))
		}
		
		findViewById<TextView>(R.id.textView_resetPassword).paintFlags =
		findViewById<TextView>(R.id.textView_resetPassword).paintFlags or Paint.UNDERLINE_TEXT_FLAG
	
		findViewById<TextView>(R.id.textView_resetPassword)
				.setOnClickListener(OptionClickListener(this, 3))
		
		// One TextView per entry in digits, bound by position.
		findViewById<RecyclerView>(R.id.recyclerView).adapter = object : RecyclerView.Adapter<DigitViewHolder>() {
			override fun getItemCount() = digits.size
			override fun onBindViewHolder(holder: DigitViewHolder, position: Int) {
				val digit = digits[position]
				
				val textView = holder.itemView as TextView
				textView.visibility = if (digit == null) View.INVISIBLE else View.VISIBLE
				// Example: in emoji mode the digit 5 gets 40sp, while the erase cell (-1) stays at
				// 28sp in every mode.
				textView.textSize = if (mode != 0
					&& (digit ?: 0) >= 0) 40f else 28f
				textView.text = if (digit == null) "" else if (digit == -1) "\u232B"
					else if (mode == 1) emojis[digit] else digit.toString()
				
				// The nullable digit, including null and -1, is handed to the listener unchanged.
				textView.setOnClickListener(NavigationClickListener(digit, this@PasswordActivity, 3))
			}
			
			override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DigitViewHolder {
				val v = LayoutInflater.from(parent.context).inflate(R.layout.view_password_digit, parent, false)
				return DigitViewHolder(v)
			}
		}
		// Three columns turn the twelve entries into a four-row keypad.
		findViewById<RecyclerView>(R.id.recyclerView).layoutManager = GridLayoutManager(this, 3)
	}
	
	class DigitViewHolder(v: View) : RecyclerView.ViewHolder(v)
	

	override fun onPause() {
		super.onPause()
		/**
		 * Releasing the camera and nulling it lets onResume start a new IntruderSelfieTask on the
		 * next resume.
		 */
		camera?.stopPreview()
		camera?.release()
		camera = null
		locationClient?.removeLocationUpdates(locationCallback)
	}

	override fun onResume() {
		super.onResume()
		// Camera capture and location updates run only in unlocking mode and only with the camera
		// permission, so location is not tracked without it.
		if (intent.getBooleanExtra("com.soltetix.messenger.EXTRA_UNLOCKING", false) &&
			ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
			
			if (camera == null)
				// Runs on the shared thread pool and receives the preview surface's holder.
				IntruderSelfieTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
				findViewById<SurfaceView>(R.id.surfaceView).holder)
			
			// Updates are requested about every 1000 ms at high accuracy and delivered on the main
			// thread to locationCallback.
			locationClient?.requestLocationUpdates(LocationRequest.create()
				.setInterval(1000).setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY),
				locationCallback, Looper.getMainLooper())
		}
	}
	
	/**
	 * Every symbol change funnels through here, and the checks below call it again with "" to
	 * clear the entry after a decision.
	 */
	fun updatePasswordInput(new: String) {
		password = new
		
		// Show input
		var passwordInput = ""
		// Example: "12" in digit mode draws two mask marks and then two placeholders, each
		// separated by two spaces; each character must be a digit 0 to 9 for the emoji lookup to
		// work.
		for (i in 0 until 4) {
			if (i > 0) passwordInput += "  "
			if (i >= password.length) passwordInput += "\u2013" else
				passwordInput += if (mode == 0) "\u25CF" else
					emojis[("" + password[i]).toInt()]
		}
		findViewById<EmojiTextView>(R.id.textView_password).setText(passwordInput)
	
		// Checking happens only at exactly four symbols.
		if (password.length != 4) return
		
		// Unlocking mode
		if (intent.getBooleanExtra("com.soltetix.messenger.EXTRA_UNLOCKING", false)) {
			// Intruders recorded by wrong codes are shown to the owner once unlocked.
			if (password == getApp().prefs.password && getApp().prefs.getIntruderRecords().isNotEmpty())
				// Started before finish so the owner sees recorded intruders right after a correct
				// code.
				startActivity(Intent(this, IntruderActivity::class.java))
			if (password == getApp().prefs.password)
				finish()
			else {
				// A wrong code clears the entry and reveals the reset link.
				showWrongPassword()
				findViewById<TextView>(R.id.textView_hint).setText(R.string.settings_lock_incorrectPassword)
				findViewById<TextView>(R.id.textView_resetPassword).visibility = View.VISIBLE
				updatePasswordInput("")
			}
			return
		}
		
		// Change password mode
		if (firstPassword == null) {
			// First entry accepted; the input is cleared so the same code can be typed again.
			firstPassword = password
			findViewById<TextView>(R.id.textView_hint).setText(R.string.settings_lock_reenterPassword)
			updatePasswordInput("")
			
		} else if (password != firstPassword) {
			// A mismatch drops the first entry as well, so both codes must be entered again.
			showWrongPassword()
			firstPassword = null
			findViewById<TextView>(R.id.textView_hint).setText(R.string.settings_lock_nonmatchingPassword)
			updatePasswordInput("")
			
		} else {
			// The mode and password are returned to the caller, which stores them.
			setResult(RESULT_OK, Intent()
					.putExtra("com.soltetix.messenger.EXTRA_MODE", mode)
					.putExtra("com.soltetix.messenger.EXTRA_PASSWORD", password))
			finish()
		}
	}
	
	/**
	 * Vibrates for 500 ms and shakes the password row, then takes an intruder picture when the
	 * setting is on.
	 */
	fun showWrongPassword() {
		val v = getSystemService(VIBRATOR_SERVICE) as Vibrator
		// VibrationEffect is available from API 26, and older versions use the duration-only call.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			v.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE))
		else v.vibrate(500)
		
		(findViewById<EmojiTextView>(R.id.textView_password).parent as View).startAnimation(
				TranslateAnimation(Animation.RELATIVE_TO_SELF, -.02f,
						Animation.RELATIVE_TO_SELF, .02f, Animation.RELATIVE_TO_SELF, 0f,
						Animation.RELATIVE_TO_SELF, 0f).apply {
					// Moves between -2% and +2% of its own width, and six reversing repeats give
					// seven 50 ms passes, about 350 ms.
					duration = 50
					repeatCount = 6
					repeatMode = Animation.REVERSE
				})
		
		if (getApp().prefs.isIntruderSelfie) {
			try {
				// Nothing is captured while camera is null, and capture errors are only logged so
				// the lock screen keeps working.
				camera?.takePicture(null, null, IntruderPhotoCallback(this))
			} catch (e: Exception) {
				App.logError("PasswordActivity.wrongPassword", e)
			}
		}
	}


	
	// Camera surfaceview
	
	override fun surfaceCreated(holder: SurfaceHolder) {
		try {
			// The preview starts here only if a camera was already assigned before the surface was
			// created.
			camera?.setPreviewDisplay(findViewById<SurfaceView>(R.id.surfaceView).holder)
			camera?.startPreview()
		} catch (e: IOException) {
			App.logError("PasswordActivity.surfaceCreated", e)
		}
	}
	
	override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {}
	
	override fun surfaceDestroyed(holder: SurfaceHolder) {}

}
