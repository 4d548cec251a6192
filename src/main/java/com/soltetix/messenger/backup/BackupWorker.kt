/*
 * Runs Drive backups as periodic WorkManager work. scheduleBackup turns the stored frequency
 * setting into a period, then enqueues or cancels the unique work named "backup". doWork runs on
 * WorkManager's background thread and shows foreground notification 7 with a progress bar. It
 * fails at once if DriveBackupHelper is not signed in, and otherwise feeds the helper's progress
 * callback into the same notification. The run succeeds only when backup returns no error.
 */
package com.soltetix.messenger.backup

import android.content.Context
import androidx.core.app.NotificationCompat
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ForegroundInfo
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import app.backup.DriveBackupHelper
import java.util.concurrent.TimeUnit
import messenger.messenger.messenger.messenger.R

class BackupWorker(context: Context, workerParameters: WorkerParameters) : Worker(context, workerParameters) {

  companion object {

    @JvmStatic
    fun scheduleBackup(context: Context, frequency: Int) {
      // Frequency 0 cancels the "backup" work entirely.
      if(frequency == 0) {
        WorkManager.getInstance(context).cancelUniqueWork("backup")
      } else {
        // 1 maps to 1 day, 3 to 30 days, and any other nonzero value (for example 2) to 7 days.
        // These values line up with the never, daily, weekly, monthly order in
        // SettingsBackupActivity.
        val duration = when(frequency) {
          1 -> 1L
          3 -> 30L
          else -> 7L
        }
        // Each run needs a network connection and a battery that is not low, and the first run
        // waits one day.
        val request = PeriodicWorkRequest.Builder(BackupWorker::class.java, duration, TimeUnit.DAYS)
            .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).setRequiresBatteryNotLow(true).build())
            .setInitialDelay(1, TimeUnit.DAYS)
            .build()
        // REPLACE swaps any existing "backup" schedule for this one, so changing the frequency
        // never stacks schedules.
        WorkManager.getInstance(context).enqueueUniquePeriodicWork("backup", ExistingPeriodicWorkPolicy.REPLACE, request)
      }
    }
  }

  override fun doWork(): Result {
    val notificationBuilder = NotificationCompat.Builder(applicationContext, "persistent")
    notificationBuilder.setSmallIcon(R.drawable.ic_notification)
    notificationBuilder.setContentTitle(applicationContext.getString(R.string.settings_backup))
    notificationBuilder.setContentText(applicationContext.getString(R.string.settings_backup_progress))
    // A determinate bar with a maximum of 100, starting at 0.
    notificationBuilder.setProgress(100, 0, false)
    notificationBuilder.setPriority(NotificationCompat.PRIORITY_LOW)
    notificationBuilder.setOngoing(true)
    val foregroundInfo = ForegroundInfo(7, notificationBuilder.build())

    // Moves the worker to the foreground before the long backup starts.
    setForegroundAsync(foregroundInfo)

    val backupHelper = DriveBackupHelper(applicationContext)
    if(!backupHelper.isLoggedIn()) {
      return Result.failure()
    }

    // Each progress value is drawn on the 0 to 100 scale set above and reposted as notification 7;
    // for example, 40 fills the bar to 40%.
    val error = backupHelper.backup { progress ->
      notificationBuilder.setProgress(100, progress, false)
      val foregroundInfo = ForegroundInfo(7, notificationBuilder.build())

      setForegroundAsync(foregroundInfo)
    }

    // Any non-null error returned from backup marks the run as failed.
    return if (error == null) Result.success() else Result.failure()
  }
}
