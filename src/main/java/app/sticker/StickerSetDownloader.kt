/*
 * Downloads every image of a sticker set on a background thread, saves each under the app's files
 * directory, then records the outcome on the main thread. doInBackground walks the images in order
 * and publishes a percentage after each one. onProgressUpdate and onPostExecute pass progress to
 * the callback held in the manager's stickerProgress map under the set's id. On success the set is
 * marked unlocked and moved to the front of the order; on failure its price is refunded. Either
 * way the callback entry is removed at the end.
 */
package app.sticker

import android.os.AsyncTask
import com.soltetix.messenger.App
import com.soltetix.messenger.sticker.StickerSet
import http.HttpRequest
import java.io.File

class StickerSetDownloader(val set: StickerSet, val manager: StickerManager): AsyncTask<Unit, Int, Boolean>() {
    override fun doInBackground(vararg params: Unit?): Boolean {
        App.logDebug("StickerManager.unlockSet", "Downloading sticker set ${set.id}")

        // Every sticker has two images: even steps fetch the medium one, odd steps the large one
        val total = 2 * set.stickers.size
        for (i in 0 until total) {
            try {
                val uris = set.stickers[i/2]
                var imageUri = if (i%2 == 0) uris.mediumImageUri else uris.largeImageUri

                // Only images on the sticker server (http or https) are fetched. Other schemes are
                // skipped but still count toward progress.
                if (imageUri.scheme == "https" || imageUri.scheme == "http") {
                    val request = HttpRequest(imageUri.toString(), "GET")
                    request.execute()

                    // Any 2xx status counts as success; any other status aborts the whole set and
                    // leaves the images already saved in place.
                    if (request.responseCode / 100 == 2) {
                        request.save(File(manager.context.filesDir, if (i%2 == 0) set.getMediumFileName(i/2) else set.getLargeFileName(i/2)))
                    } else {
                        App.logDebug("StickerManager.unlockSet", "Failed to fetch $imageUri: ${request.responseCode} ${request.statusMessage}")
                        return false
                    }
                }

                // Progress is computed from the step just finished, so with 3 stickers (total 6)
                // the last value is 5*100/6 = 83; 100 comes only from onPostExecute.
                publishProgress(i * 100 / total)
            } catch (e: Exception) {
                App.logDebug("StickerManager.unlockSet", "Failed to download sticker set: $e")
                return false
            }
        }

        // Reached only after every image step finished without an error.
        set.init(manager.context)
        return true
    }

    override fun onPostExecute(result: Boolean?) {
        if (result == true) {
            // The unlock time is stored under a key built from the set id.
            manager.prefs.edit().putLong("setUnlocked${set.id}", System.currentTimeMillis()).apply()

            val list = manager.stickerSetsOrder.toMutableList()
            // Index 0 puts the newly unlocked set first in the saved order.
            list.add(0, set.id)
            manager.saveStickerSetsOrder(list)

            manager.stickerProgress[set.id]?.invoke(100)

            App.logEvent(manager.context, App.AnalyticsEvent.StickerSetUnlocked, "stickerSetId", set.id.toString())
        } else {
            manager.stickerProgress[set.id]?.invoke(-1)

            // Refund the coins spent on the set
            val prefs = App.getApp(manager.context).prefs
            prefs.coins += set.price
        }

        // Removed after the final 100 or -1 so this download no longer reaches the callback.
        manager.stickerProgress.remove(set.id)
    }

    override fun onProgressUpdate(vararg values: Int?) {
        val progress = values.firstOrNull()
        if (progress != null) {
            manager.stickerProgress[set.id]?.invoke(progress)
        }
    }
}
