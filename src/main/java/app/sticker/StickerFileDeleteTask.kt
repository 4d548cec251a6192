/*
 * Deletes the medium and large image files of each sticker in a set from the app's internal files
 * directory, on a background thread.
 */
package app.sticker

import android.os.AsyncTask
import com.soltetix.messenger.sticker.StickerSet
import java.io.File

class StickerFileDeleteTask(
    @JvmField val stickerSet: StickerSet,
    @JvmField val manager: StickerManager
) : AsyncTask<Unit, Unit, Unit>() {

    override fun doInBackground(vararg params: Unit): Unit {
        var j = 0
        val count = stickerSet.stickers.size
        // An empty set skips the do-while loop, which would otherwise run once for index 0.
        if (count > 0) {
            var i = 0
            do {
                j = i + 1
                File(manager.context.filesDir, stickerSet.getMediumFileName(i)).delete()
                File(manager.context.filesDir, stickerSet.getLargeFileName(i)).delete()
                i = j
            } while (j < count)
        }
        return Unit
    }
}
