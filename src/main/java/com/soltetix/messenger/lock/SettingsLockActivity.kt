/*
 * Settings screen for the app lock with switches for an emoji password, a numeric password and
 * intruder selfies. Switch clicks go to separate listeners, and the results come back to
 * onActivityResult by request code: 1 from PasswordActivity with the new password, 2 and 3 as a
 * step before opening PasswordActivity in emoji or numeric mode, and 4 from IntruderSelfieDialog.
 * The permission request with code 5 finishes in onRequestPermissionsResult. After every result
 * updateSwitches rereads prefs, so a cancelled flow resets the switches.
 */
package com.soltetix.messenger.lock

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.hardware.Camera
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.Switch

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import app.chat.ui.LockClickListener
import app.chat.ui.LockClickListener2
import intruder.IntruderPermissionListener
import app.intruder.IntruderSwitchClickListener
import app.dialog.MessageDialog
import app.ui3.AppPreferences
import app.ui3.BaseAdActivity

import com.soltetix.messenger.App
import com.soltetix.messenger.db.SyncService

import messenger.messenger.messenger.messenger.R

class SettingsLockActivity : BaseAdActivity() {
	
	companion object {
		@JvmField
		val DEFAULT_MODE = 0
		
		/**
		 * Returns true at the first front-facing camera and false when there is none, including a
		 * device with zero cameras.
		 */
		fun hasFrontCamera(): Boolean {
			val cameraInfo = Camera.CameraInfo()
			val cameraCount = Camera.getNumberOfCameras()
			(0 until cameraCount).forEach { i ->
				Camera.getCameraInfo(i, cameraInfo)
				if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) return true
			}
			return false
		}
	}
	
	
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_settings_lock)
		setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
		supportActionBar?.setDisplayHomeAsUpEnabled(true)

		val prefs = getApp().prefs
		updateSwitches(prefs)
		findViewById<Switch>(R.id.switch_emoji).setOnClickListener(LockClickListener2(this, prefs, 1))
		findViewById<Switch>(R.id.switch_numeric).setOnClickListener(LockClickListener(this, prefs, 1))
		// Without a front camera the intruder switch is hidden and gets no listener.
		if (hasFrontCamera())
			findViewById<Switch>(R.id.switch_intruder).setOnClickListener(
				IntruderSwitchClickListener(prefs, this))
		else
			findViewById<Switch>(R.id.switch_intruder).visibility = View.GONE
		
		attachAdContainer(findViewById<FrameLayout>(R.id.adViewContainer))
	}
	

	
	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		val prefs = getApp().prefs
		
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				// A missing result intent stores null here, which removes the lock.
				prefs.password = data?.getStringExtra("com.soltetix.messenger.EXTRA_PASSWORD")
				val emoji = data != null && data.getIntExtra("com.soltetix.messenger.EXTRA_MODE", 0) == 1
				// The emoji flag is stored only as true, and numeric mode removes the key instead
				// of writing false.
				if (emoji) prefs.prefs.edit().putBoolean("passwordEmoji", emoji).apply()
				else prefs.prefs.edit().remove("passwordEmoji").apply()
				prefs.prefs.edit().putBoolean("passwordUsed", true).apply()
				
				// Intruder selfies are offered only with a front camera: with camera and both
				// location permissions granted they are turned on at once with an info dialog,
				// otherwise IntruderSelfieDialog is opened with request code 4.
				if (hasFrontCamera()) {
					if (listOf(Manifest.permission.CAMERA,
							Manifest.permission.ACCESS_FINE_LOCATION,
							Manifest.permission.ACCESS_COARSE_LOCATION)
							.all { ContextCompat.checkSelfPermission(this, it) == PackageManager.PERMISSION_GRANTED }) {
						
						setIntruderSelfieEnabled(true)
						val dialog = MessageDialog(this, R.drawable.password,
								getString(R.string.settings_lock_passwordActive),
								getString(R.string.settings_lock_passwordActiveDesc))
						dialog.setPositiveButton(getString(R.string.app_ok))
						dialog.show()
						
					} else {
						startActivityForResult(Intent(this, IntruderSelfieDialog::class.java), 4)
					}
				}
				
				App.logEvent(this, if (prefs.isPasswordEmoji) App.AnalyticsEvent.LockEmoji else
					App.AnalyticsEvent.LockNumeric)
			}
			// Runs for cancelled results too, so the switch the user flipped goes back to the
			// stored state.
			updateSwitches(prefs)
			
		} else if (requestCode == 2) {
			if (resultCode == RESULT_OK) {
				// Both flows start SyncService before opening PasswordActivity without the
				// unlocking flag, so it works in set-password mode and replies with request code
				// 1.
				startService(Intent(this, SyncService::class.java))
				// Continue with the emoji password
				startActivityForResult(Intent(this, PasswordActivity::class.java)
						.putExtra("com.soltetix.messenger.EXTRA_MODE", 1), 1)
			} else {
				// A cancelled emoji step unchecks the switch the user just flipped.
				findViewById<Switch>(R.id.switch_emoji).isChecked = false
			}
				
		} else if (requestCode == 3) {
			if (resultCode == RESULT_OK) {
				startService(Intent(this, SyncService::class.java))
				// Continue with the numeric password
				startActivityForResult(Intent(this, PasswordActivity::class.java)
						.putExtra("com.soltetix.messenger.EXTRA_MODE", 0), 1)
			} else {
				findViewById<Switch>(R.id.switch_numeric).isChecked = false
			}
			
		} else if (requestCode == 4) {
			if (resultCode == RESULT_OK) {
				
				// The feature is turned on only when hasPermissions also reports true for the
				// stricter true argument.
				if (IntruderSelfieDialog.hasPermissions(this, false)) {
					if (IntruderSelfieDialog.hasPermissions(this, true))
						setIntruderSelfieEnabled(true)
					
				} else {
					// Need permission
					if (IntruderSelfieDialog.getPermissions(false).any { ActivityCompat.shouldShowRequestPermissionRationale(this, it) }) {
						// Shows why the permissions are needed
						val message = StringBuilder()
						// The message names only the permissions the system says need a rationale,
						// each followed by a symbol and a blank line, and trim removes the
						// trailing blank lines.
						if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
							message.append(getString(R.string.app_permissionRationale_camera_intruder)).append(" \uD83D\uDCF7\n\n")
						}
						if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
							message.append(getString(R.string.app_permissionRationale_location)).append(" \uD83D\uDE0E\n\n")
						}
						AlertDialog.Builder(this).setMessage(message.trim())
								.setPositiveButton(R.string.app_ok, IntruderPermissionListener(this))
								.show()
						
					} else {
						// Without a rationale, camera and both location permissions are requested
						// directly, and the answer arrives in onRequestPermissionsResult with code
						// 5.
						val permissions = mutableListOf(Manifest.permission.CAMERA)
						permissions.add(Manifest.permission.ACCESS_FINE_LOCATION)
						permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION)
						ActivityCompat.requestPermissions(this, permissions.toTypedArray(), 5)
					}
				}
			}
			updateSwitches(prefs)
			
		} else {
			super.onActivityResult(requestCode, resultCode, data)
		}
	}
	
	
	
	// Set intruder selfie possible after permission grant dialog
	
	override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
		if (requestCode == 5) {
			// Only the camera grant is required here, so intruder selfies are enabled even when
			// location is refused.
			if (listOf(Manifest.permission.CAMERA)
				.all { ContextCompat.checkSelfPermission(this, it) == PackageManager.PERMISSION_GRANTED }) {
				
				setIntruderSelfieEnabled(true)
				updateSwitches(getApp().prefs)
			}
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults)
	}
	
	
	
	// UI
	
	fun setIntruderSelfieEnabled(enable: Boolean) {
		val prefs = getApp().prefs
		if (enable)
			// Enabling writes the key and disabling removes it, and only enabling is logged as an
			// analytics event.
			prefs.prefs.edit().putBoolean("intruderSelfie", enable).apply()
		else
			prefs.prefs.edit().remove("intruderSelfie").apply()
		if (enable)
			App.logEvent(this, App.AnalyticsEvent.LockIntruder)
	}
	
	fun updateSwitches(prefs: AppPreferences) {
		// All three switches are off when no password is stored, and emoji and numeric can never
		// both be on.
		findViewById<Switch>(R.id.switch_emoji).isChecked = prefs.password != null && prefs.isPasswordEmoji
		findViewById<Switch>(R.id.switch_numeric).isChecked = prefs.password != null && !prefs.isPasswordEmoji
		findViewById<Switch>(R.id.switch_intruder).isChecked = prefs.password != null && prefs.isIntruderSelfie
	}
	
}
