package com.google.firebase.crashlytics

import app.backup.DriveBackupHelper
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.tasks.OnSuccessListener
import com.soltetix.messenger.backup.BackupWorker
import com.soltetix.messenger.backup.SettingsBackupActivity

/**
 * Google sign-in for backups succeeded: a fresh helper picks up the signed-in account, the screen
 * shows it, and backups are scheduled with the stored frequency (the reverse of signing out).
 */
class BackupSignInListener(private val activity: SettingsBackupActivity) : OnSuccessListener<GoogleSignInAccount> {

    override fun onSuccess(account: GoogleSignInAccount) {
        activity.backup = DriveBackupHelper(activity)
        activity.updateBackupViews()
        BackupWorker.scheduleBackup(activity, activity.getApp().prefs.backupFrequency)
    }
}
