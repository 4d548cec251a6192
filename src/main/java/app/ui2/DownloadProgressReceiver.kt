/*
 * Refreshes the quick-reply emoji panel once either emoji resource finishes downloading.
 */
package app.ui2

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.soltetix.messenger.utils.QuickReplyView

class DownloadProgressReceiver(
    private val quickReplyView: QuickReplyView
) : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        // All three checks must pass: the progress action, one of the two resource names, and
        // progress exactly 100. A missing progress extra reads as -1, so it never matches.
        if (
            intent?.action == "com.soltetix.messenger.ResourceDownloadService.ACTION_DOWNLOAD_PROGRESS"
            && (intent.getStringExtra("com.soltetix.messenger.EXTRA_RES") == "emojione_android.ttf"
                || intent.getStringExtra("com.soltetix.messenger.EXTRA_RES") == "animated.zip")
            && intent.getIntExtra("com.soltetix.messenger.EXTRA_PROGRESS", -1) == 100
        ) {
            quickReplyView.populateEmojis()
        }
    }
}
