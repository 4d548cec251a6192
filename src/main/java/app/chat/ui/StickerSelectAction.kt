/*
 * Switches the panel to mode 3, selects the picked sticker's set, and sends its large image URI.
 */
package app.chat.ui

import app.sticker.StickerFragment
import app.sticker.StickerUris
import com.soltetix.messenger.chat.ChatActivity
import com.soltetix.messenger.sticker.StickerSet

class StickerSelectAction(private val activity: ChatActivity) : (StickerSet, Int) -> Unit {

    override fun invoke(set: StickerSet, pos: Int) {
        activity.setPanelMode(3)
        (activity.findFragment(3) as? StickerFragment)?.selectStickerSet(set.id)
        // pos must be within set.stickers and the item must be StickerUris, or this throws.
        activity.sendMultimedia((set.stickers[pos] as StickerUris).largeImageUri)
    }

}
