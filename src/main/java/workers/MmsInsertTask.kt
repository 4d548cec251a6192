package workers

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import app.messages.model.Message2
import com.soltetix.messenger.db.MmsHelper

/**
 * Runs MmsHelper.insertMms off the main thread and hands the new URI (or null) to the callback on
 * the main thread.
 */
class MmsInsertTask(val context: Context, val msg: Message2, val callback: (Uri?) -> Unit) : Runnable {
    override fun run() {
        val uri = MmsHelper.insertMms(context, msg, null)
        Handler(Looper.getMainLooper()).post { callback(uri) }
    }
}
