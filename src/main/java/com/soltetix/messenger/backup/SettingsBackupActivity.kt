/*
 * Settings screen for Drive backup: a sign-in switch, a frequency picker, backup and restore
 * buttons, and a line showing the last backup. onCreate wires the views to listener classes and
 * creates the DriveBackupHelper. updateBackupViews then sets every view from the helper's sign-in
 * state, and when signed in it looks up the latest backup off the main thread. Sign-in results
 * return through onActivityResult with request code 1. A visible progress bar blocks back
 * navigation.
 */
package com.soltetix.messenger.backup

import android.app.Activity
import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import app.backup.BackupClickListener
import app.backup.DriveBackupHelper
import app.backup.LastBackupLookupTask
import app.backup.SettingsClickListener
import app.backup.BackupHelpers
import app.ui3.BaseAdActivity
import app.wifidirect.ButtonClickListener
import app.wifidirect.ViewClickListener
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.tasks.Tasks
import com.google.api.services.drive.model.File
import com.google.firebase.crashlytics.BackupSignInListener
import com.soltetix.messenger.App
import messenger.messenger.messenger.messenger.R
import java.text.DateFormat
import java.util.Date

class SettingsBackupActivity : BaseAdActivity() {

  companion object {

    val DEFAULT_FLAG = 0

    @JvmStatic
    fun refreshBackupView(activity: SettingsBackupActivity) {
      activity.updateBackupViews()
    }
  }

  /**
   * Assigned in onCreate unless already set; every updateBackupViews call reads its sign-in state,
   * account and Drive client.
   */
  lateinit var backup: DriveBackupHelper
  /**
   * The index order (0 never, 1 daily, 2 weekly, 3 monthly) matches the values
   * BackupWorker.scheduleBackup interprets.
   */
  lateinit var frequencies: Array<String>

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_settings_backup)

    val toolbar: Toolbar = findViewById(R.id.toolbar)
    setSupportActionBar(toolbar)

    supportActionBar?.setDisplayHomeAsUpEnabled(true)

    // The switch stays disabled until updateBackupViews enables it at the end of onCreate.
    findViewById<SwitchCompat>(R.id.switch_backup).isEnabled = false
    findViewById<SwitchCompat>(R.id.switch_backup).setOnClickListener(SettingsClickListener(this, 0))

    frequencies = arrayOf(
        getString(R.string.settings_backup_frequency_never),
        getString(R.string.settings_backup_frequency_daily),
        getString(R.string.settings_backup_frequency_weekly),
        getString(R.string.settings_backup_frequency_monthly))
    findViewById<LinearLayoutCompat>(R.id.layout_frequency).setOnClickListener(ButtonClickListener(this, 1))
    // The stored backup frequency is used as an index here, so it must be 0 to 3.
    findViewById<TextView>(R.id.textView_frequency).text = frequencies[getApp().prefs.backupFrequency]

    findViewById<Button>(R.id.button_restore).setOnClickListener(ViewClickListener(this, 1))
    findViewById<Button>(R.id.button_backup).setOnClickListener(BackupClickListener(this, 0))

    // Keeps a helper that is already assigned instead of replacing it.
    if(!::backup.isInitialized) {
      backup = DriveBackupHelper(this)
    }

    // Must run after backup is assigned, because it reads that lateinit field.
    updateBackupViews()
  }

  override fun onBackPressed() {
    val progressBarView = findViewById<ProgressBar>(R.id.progressBar)
    // While the progress bar is visible, back presses are ignored so a running operation is not
    // left behind.
    if(progressBarView.visibility != View.VISIBLE) {
      super.onBackPressed()
    }
  }

  override fun onOptionsItemSelected(menuItem: MenuItem) = when(menuItem.itemId) {
    android.R.id.home -> {
      // The up arrow goes through the same progress-bar check as the back button.
      onBackPressed()
      true
    }
    else -> super.onOptionsItemSelected(menuItem)
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    // Request code 1 is the sign-in result; any other code goes to the superclass.
    if(requestCode == 1) {
      if(resultCode == Activity.RESULT_OK && data != null) {
        val accountTask = GoogleSignIn.getSignedInAccountFromIntent(data)
        // On success, BackupSignInListener handles the account; on failure, the shared listener
        // from BackupHelpers runs.
        accountTask.addOnSuccessListener(BackupSignInListener(this)).addOnFailureListener(BackupHelpers.listenerInstance)
      } else {
        // When sign-in is cancelled or returns no data, the extras are logged as key=value pairs
        // and the switch is unchecked.
        val hintString = StringBuilder()

        if(data != null && data.extras != null) {
          for (key in data.extras!!.keySet()) {
            hintString.append(key).append("=").append(data.extras?.get(key)).append(" ")
          }
        }

        App.logDebug("SettingsBackupActivity.onActivityResult", "Sign in failed: $hintString")

        findViewById<SwitchCompat>(R.id.switch_backup).isChecked = false
      }
    } else {
      super.onActivityResult(requestCode, resultCode, data)
    }
  }

  fun updateBackupViews() {
    findViewById<TextView>(R.id.textView_title).setText(R.string.settings_backup_title)
    findViewById<SwitchCompat>(R.id.switch_backup).isEnabled = true
    findViewById<SwitchCompat>(R.id.switch_backup).isChecked = backup.isLoggedIn()

    findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
    // Restore stays disabled until the lookup reports a backup date.
    findViewById<Button>(R.id.button_restore).isEnabled = false

    if(backup.isLoggedIn()) {
      findViewById<TextView>(R.id.textView_text).visibility = View.GONE
      findViewById<TextView>(R.id.textView_status).visibility = View.VISIBLE
      // "..." is a placeholder until the lookup callback fills in the date.
      findViewById<TextView>(R.id.textView_status).text = getString(R.string.settings_backup_last, "...")

      findViewById<LinearLayoutCompat>(R.id.layout_frequency).visibility = View.VISIBLE
      findViewById<LinearLayoutCompat>(R.id.layout_account).visibility = View.VISIBLE

      findViewById<TextView>(R.id.textView_account).text = backup.account?.email
      // A null date shows the "none" text and leaves restore disabled. Otherwise the date is shown
      // in short date-time format, restore is enabled and the backup file is stored in the restore
      // button's tag.
      val onLatestBackup: (File?, Date?) -> Unit = { backupFile, dateTime ->
        findViewById<TextView>(R.id.textView_status).text = getString(R.string.settings_backup_last, if (dateTime == null) getString(R.string.settings_backup_last_none) else DateFormat.getDateTimeInstance(
            DateFormat.SHORT, DateFormat.SHORT).format(dateTime))
        findViewById<Button>(R.id.button_restore).isEnabled = dateTime != null
        findViewById<Button>(R.id.button_restore).tag = backupFile
      }
      // Without a Drive client there is no backup to look up
      val drive = backup.drive
      if (drive == null) {
        onLatestBackup(null, null)
      } else {
        // Runs the lookup on AsyncTask's shared thread pool, so the Drive request stays off the
        // main thread.
        Tasks.call(AsyncTask.THREAD_POOL_EXECUTOR, LastBackupLookupTask(drive, onLatestBackup))
      }
    } else {
      // When signed out, the explanatory text is shown and the status, frequency and account rows
      // are hidden.
      findViewById<TextView>(R.id.textView_text).visibility = View.VISIBLE
      findViewById<TextView>(R.id.textView_status).visibility = View.GONE

      findViewById<LinearLayoutCompat>(R.id.layout_frequency).visibility = View.GONE
      findViewById<LinearLayoutCompat>(R.id.layout_account).visibility = View.GONE
    }
  }
}
