/*
 * doInBackground decodes, shrinks and writes the file off the main thread and returns whether
 * every step worked; onPostExecute acts on that flag on the main thread, so any failure leaves the
 * stored index and the list unchanged.
 */
package app.ui

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.AsyncTask
import androidx.recyclerview.widget.RecyclerView
import com.soltetix.messenger.App
import com.soltetix.messenger.main.ProfileActivity
import messenger.messenger.messenger.messenger.R
import java.io.File
import java.io.FileOutputStream
import kotlin.math.max

/**
 * Saves the picked or photographed image as filesDir/profile.png, the avatar at index 0, scaled
 * down to at most 512 px on its longer side. Then that avatar is selected and the list redrawn.
 */
class SaveAvatarTask(private val activity: ProfileActivity, private val uri: Uri) : AsyncTask<Unit, Unit, Boolean>() {

    override fun doInBackground(vararg params: Unit): Boolean {
        try {
            // A stream that can't be opened or bytes that can't be decoded give null here, so the
            // task ends with false.
            val bitmap = activity.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) } ?: return false
            // Example: 2048×1024 gives 0.25 and is saved as 512×256; 300×200 gives a scale above 1
            // and is kept unchanged, never enlarged.
            val scale = 512f / max(bitmap.width, bitmap.height)
            val scaled = if (scale < 1f) Bitmap.createScaledBitmap(bitmap, (bitmap.width * scale).toInt(), (bitmap.height * scale).toInt(), true) else bitmap
            FileOutputStream(File(activity.filesDir, "profile.png")).use { scaled.compress(Bitmap.CompressFormat.PNG, 100, it) }
            return true
        } catch (e: Exception) {
            App.logError("SaveAvatarTask.doInBackground", e)
            return false
        }
    }

    override fun onPostExecute(saved: Boolean) {
        // A finishing activity gets no preference or view updates.
        if (!saved || activity.isFinishing) return
        activity.getApp().prefs.prefs.edit().putInt("avatarIndex", 0).apply()
        activity.findViewById<RecyclerView>(R.id.recyclerView_avatars).adapter?.notifyDataSetChanged()
        activity.snapToAvatar(0)
    }
}
