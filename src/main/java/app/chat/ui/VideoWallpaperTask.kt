/*
 * Copies a picked video into the activity's wallpaper file for its phone number off the main
 * thread. It then records the name "video:" plus that number in prefs. Back on the main thread, it
 * marks the result OK and calls runAfterAd, unless the activity is finishing.
 */
package app.chat.ui

import android.app.Activity
import android.net.Uri
import android.os.AsyncTask
import com.soltetix.messenger.chat.WallpaperPreviewActivity
import java.io.FileOutputStream

class VideoWallpaperTask(private val activity: WallpaperPreviewActivity) : AsyncTask<Uri?, Unit?, Unit?>() {
	override fun doInBackground(vararg params: Uri?) {
		val uri = params[0]
		// A null uri throws here. A null stream or null file skips the copy, but the prefs name
		// below is still written.
		activity.contentResolver.openInputStream(uri!!)?.use { inputStream ->
			activity.getWallpaperFile(activity.phoneNumber)?.let { file ->
				FileOutputStream(file).use { outputStream ->
					inputStream.copyTo(outputStream)
				}
			}
		}

		// Store the video wallpaper name for this number
		activity.getApp().prefs.setWallpaperFileName(
				activity.phoneNumber!!,
				"video:" + activity.phoneNumber
		)
	}

	override fun onPostExecute(result: Unit?) {
		// A finishing activity gets no result and no runAfterAd call.
		if (!activity.isFinishing) {
			// Let the calling activity know the wallpaper has been setup
			activity.setResult(Activity.RESULT_OK)

			activity.runAfterAd()
		}
	}
}
