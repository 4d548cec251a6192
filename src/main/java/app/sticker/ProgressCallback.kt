/*
 * Adapts a one-argument progress callback so each reported percentage goes to the activity's
 * updateDownloadProgress.
 */
package app.sticker

import com.soltetix.messenger.sticker.StickerSetActivity
import kotlin.jvm.internal.Lambda

class ProgressCallback(val activity: StickerSetActivity): Lambda<Unit>(1), (Int) -> Unit {
    override fun invoke(progress: Int) {
        activity.updateDownloadProgress(progress)
    }
}
