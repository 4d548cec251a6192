/*
 * Bottom sheet that offers wallpaper sources: gallery, video, colour, gradient and, when
 * available, the default. Each button passes its WallpaperPreviewActivity result code to
 * onSelected, then dismisses the sheet. The activity must implement ChatHost, otherwise the
 * constructor's cast throws.
 */
package app.chat.ui

import android.app.Activity
import android.view.View
import android.widget.Button
import androidx.core.content.res.ResourcesCompat
import app.ui2.BottomSheetHelper
import app.ui3.ChatHost
import app.ui3.setBackgroundTint
import com.soltetix.messenger.chat.WallpaperPreviewActivity
import messenger.messenger.messenger.messenger.R

class WallpaperPickerDialog(activity: Activity, defaultWallpaperAvailable: Boolean, @JvmField val onSelected: (Int) -> Unit) : BottomSheetHelper(activity as ChatHost) {
	/**
	 * Inflated with no parent, so root layout params from the XML are not applied.
	 */
	@JvmField val view: View = activity.layoutInflater.inflate(R.layout.dialog_wallpaperpicker, null)

	init {
		val chooseFromGalleryButton = view.findViewById<Button>(R.id.button_gallery)
		val selectVideoButton = view.findViewById<Button>(R.id.button_video)
		val chooseColorButton = view.findViewById<Button>(R.id.button_colour)
		val chooseGradientButton = view.findViewById<Button>(R.id.button_walkingMode)
		val defaultButton = view.findViewById<Button>(R.id.button_default)

		// Every option reports its choice before dismissing, so onSelected always runs while the
		// sheet is still showing.
		chooseFromGalleryButton.setOnClickListener {
			onSelected(WallpaperPreviewActivity.RESULT_GALLERY)
			dismiss()
		}

		selectVideoButton.setOnClickListener {
			onSelected(WallpaperPreviewActivity.RESULT_VIDEO)
			dismiss()
		}

		chooseColorButton.setOnClickListener {
			onSelected(WallpaperPreviewActivity.RESULT_COLOUR)
			dismiss()
		}

		chooseGradientButton.setOnClickListener {
			onSelected(WallpaperPreviewActivity.RESULT_GRADIENT)
			dismiss()
		}

		// Tint and enable the default option only when the default wallpaper is available
		if (defaultWallpaperAvailable) {
			// The mask keeps the colour's RGB bits and cuts alpha to the bits of 0x33. For
			// example, opaque 0xFF0000FF becomes 0x330000FF, a faint tint.
			defaultButton.setBackgroundTint(ResourcesCompat.getColor(activity.resources, R.color.blue, null) and 0x33ffffff)
			defaultButton.setOnClickListener {
				onSelected(WallpaperPreviewActivity.RESULT_DEFAULT)
				dismiss()
			}
		} else {
			// Without a default wallpaper, the option is hidden entirely rather than just
			// disabled.
			defaultButton.visibility = View.GONE
		}
	}
}
