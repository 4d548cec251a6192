/*
 * Saves a bitmap wallpaper through the activity's SaveBitmapTask, then stores the activity's
 * wallpaperIndex in app prefs before calling onSaved.
 */
package app.chat.ui

import android.graphics.Bitmap
import com.soltetix.messenger.chat.WallpaperPreviewActivity

class WallpaperSaveTask2(
		private val previewActivity: WallpaperPreviewActivity,
		source: Bitmap,
		wallpaperFileName: String
) : WallpaperPreviewActivity.SaveBitmapTask(previewActivity, source, wallpaperFileName) {
	override fun onPostExecute(result: Unit) {
		previewActivity.getApp().prefs.wallpaperIndex = previewActivity.wallpaperIndex
		// The index is written first, so prefs are already updated when onSaved runs.
		super.onSaved(result)
	}
}
