package com.soltetix.messenger.chat

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.AsyncTask
import com.soltetix.messenger.App
import java.lang.ref.WeakReference

/**
 * Decodes the picked image off the main thread and hands the bitmap, or null when it cannot be
 * read, to the callback on the main thread.
 */
class BitmapLoadTask(activity: Activity, val uri: Uri, val callback: (Bitmap?) -> Unit) : AsyncTask<Unit, Unit, Bitmap?>() {
    val activityRef = WeakReference(activity)

    override fun doInBackground(vararg params: Unit): Bitmap? {
        val activity = activityRef.get() ?: return null
        return try {
            activity.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) }
        } catch (ex: Exception) {
            App.logError("BitmapLoadTask.doInBackground", ex)
            null
        }
    }

    override fun onPostExecute(result: Bitmap?) {
        callback(result)
    }
}
