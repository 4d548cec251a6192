/*
 * Acts on a chat menu option number after closing the menu if it is open. Options 1 to 3 start
 * wallpaper screens for a result, 4 toggles walking mode and 5 resets this chat's wallpaper; any
 * other number only closes the menu.
 */
package app.chat.ui

import android.content.Intent
import android.view.View
import com.soltetix.messenger.App
import com.soltetix.messenger.chat.ChatActivity
import com.soltetix.messenger.chat.ChatMenuFragment
import com.soltetix.messenger.chat.WallpaperColourActivity
import com.soltetix.messenger.chat.WallpaperPreviewActivity
import kotlin.jvm.internal.Lambda

public class WallpaperMenuHandler public constructor(public val activity: ChatActivity, public val fragment: ChatMenuFragment, public val app: App, public val view: View) : Lambda<Unit>(1), (Any?) -> Unit {
	override public fun invoke(option: Any?) {
		val option = (option as Number).toInt();run {
			if (activity.isMenuOpen) activity.toggleMenu()
						when (option) {
				1 -> {
					// Opens the image wallpaper preview for this chat; request code 1 matches the
					// option number.
					fragment.startActivityForResult(Intent(activity, WallpaperPreviewActivity::class.java).putExtra("com.soltetix.messenger.chat.EXTRA_PHONE_NUMBER", activity.address), 1)
				}
				2 -> {
					// Opens the same preview screen with the video extra set, using request code
					// 2.
					fragment.startActivityForResult(Intent(activity, WallpaperPreviewActivity::class.java).putExtra("com.soltetix.messenger.chat.EXTRA_VIDEO", true).putExtra("com.soltetix.messenger.chat.EXTRA_PHONE_NUMBER", activity.address), 2)
				}
				3 -> {
					// Starts the colour screen without the chat address, using request code 3.
					fragment.startActivityForResult(Intent(activity, WallpaperColourActivity::class.java), 3)
				}
				4 -> {
					activity.toggleWalkingMode()
				}
				// Reset: forget this chat's wallpaper and delete its file
				5 -> {
					// The file name is read before the preference is cleared, because it is still
					// needed to find the file to delete.
					val fileName = app.prefs.getWallpaper(activity.address)
					app.prefs.setWallpaperFileName(activity.address, null)
					val file = activity.getWallpaperFile(fileName)
					// A null file or a file that does not exist leaves nothing to delete.
					if (file != null) {
						if (file.exists()) {
      						file.delete()
						}
					}
					// In walking mode the reset also switches walking mode off; otherwise the
					// background is drawn again without this chat's wallpaper.
					if (app.prefs.isWalkingMode) {
						activity.toggleWalkingMode()
					}
					else {
						activity.updateBackground()
					}
					App.logEvent(view.context, App.AnalyticsEvent.WallpaperReset)
				}
			}
		}
	}

}
