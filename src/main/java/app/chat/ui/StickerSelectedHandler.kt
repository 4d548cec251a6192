/*
 * Handles a pick from the sticker-set dialog. It dismisses the dialog, switches the panel to mode
 * 3, selects the set if that fragment is a StickerFragment, then sends the chosen sticker's large
 * image.
 */
package app.chat.ui

import androidx.appcompat.app.AlertDialog
import app.sticker.StickerFragment
import com.soltetix.messenger.chat.ChatActivity
import com.soltetix.messenger.sticker.StickerSet
import kotlin.jvm.internal.Lambda

public class StickerSelectedHandler public constructor(public val dialog: AlertDialog, public val activity: ChatActivity) : Lambda<Unit>(2), (Any?, Any?) -> Unit {
	override public fun invoke(stickerSet: Any?, res: Any?) {
		val stickerSet = stickerSet as StickerSet;val res = (res as Number).toInt();run {
			dialog.dismiss()
			activity.setPanelMode(3)
			(activity.findFragment(3) as? StickerFragment)?.selectStickerSet(stickerSet.id)
			// res must be a valid index into stickers, or this throws.
			activity.sendMultimedia(stickerSet.stickers[res].largeImageUri)
		}
	}

}
