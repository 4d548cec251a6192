/*
 * Shows a countdown until a pending password reset ends, then removes the password and closes.
 * updateCountdown reschedules itself once a second on the countdown view until the time in
 * prefs.passwordReset has passed or the activity is finishing, and Back exits the app so the
 * locked content is never shown.
 */
package com.soltetix.messenger.lock

import android.os.Bundle
import android.widget.Button
import android.widget.TextView

import app.chat.ui.SettingsClickListener2
import app.ui3.BaseAdActivity

import messenger.messenger.messenger.messenger.R

class PasswordResetActivity : BaseAdActivity() {
	
	companion object {
		@JvmField
		val DEFAULT_MODE = 0
	}
	
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_password_reset)
		
		findViewById<Button>(R.id.button_cancel).setOnClickListener(
				SettingsClickListener2(this, 2))
		
		updateCountdown()
	}
	
	override fun onBackPressed() {
		getApp().exitApp(this)
	}
	
	fun updateCountdown() {
		// Stops the once-a-second loop after the activity has been closed.
		if (isFinishing) return
		
		// Whole seconds left; integer division means a final partial second counts as zero.
		val remaining = (getApp().prefs.passwordReset - System.currentTimeMillis()) / 1000
		if (remaining > 0) {
			// Example: 125 seconds left is shown as "2:05".
			findViewById<TextView>(R.id.textView_countdown).text = "%d:%02d".format(
					remaining / 60, remaining % 60)
			findViewById<TextView>(R.id.textView_countdown).postDelayed(
					{ updateCountdown() }, 1000)
		} else {
			// Same clearing as requestUnlockIfNeeded does for an expired countdown.
			getApp().prefs.password = null
			getApp().prefs.passwordReset = 0
			finish()
		}
	}
	
}
