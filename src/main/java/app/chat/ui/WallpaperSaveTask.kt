/*
 * After the bitmap save finishes, records the wallpaper file name preference for the preview's
 * phone number, then calls onSaved. A null phone number makes the !! throw.
 */
package app.chat.ui

import android.graphics.Bitmap
import com.soltetix.messenger.chat.WallpaperPreviewActivity

public class WallpaperSaveTask public constructor(public val activity: WallpaperPreviewActivity, bitmap: Bitmap, fileName: String) : WallpaperPreviewActivity.SaveBitmapTask(activity, bitmap, fileName) {
	override public fun onPostExecute(result: Unit) {
		activity.getApp().prefs.setWallpaperFileName(activity.phoneNumber!!, activity.phoneNumber)
		onSaved(result)
	}

}
