/*
 * Shows a full-screen preview of a chat wallpaper, which can be a bundled image, a downloaded
 * numbered image, or an image or looping muted video picked from the gallery. onCreate reads the
 * wallpaper index and, when it is -1, first launches a system picker under request code 1.
 * onActivityResult then fills either the ImageView or the SurfaceView and hides the other.
 * SaveBitmapTask writes a chosen bitmap to a wallpaper file off the main thread, holding the
 * activity only weakly. The two buttons hand control to external click listeners.
 */
package com.soltetix.messenger.chat

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.media.MediaPlayer
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import androidx.appcompat.widget.Toolbar
import com.bumptech.glide.Glide
import com.soltetix.messenger.App
import com.soltetix.messenger.ResourceDownloadService
import androidx.core.content.res.ResourcesCompat
import messenger.messenger.messenger.messenger.R
import app.ui3.BaseAdActivity
import app.ui3.ToolbarClickListener
import app.ui3.createSpinnerDrawable
import java.io.FileOutputStream
import java.lang.ref.WeakReference

class WallpaperPreviewActivity : BaseAdActivity() {
    /**
     * Read from the required phone-number extra in onCreate, which throws if the extra is absent.
     */
    var phoneNumber: String? = null
    /**
     * -1 means the user picks from the gallery, 0 means the bundled drawable, and any higher value
     * selects a downloaded numbered image.
     */
    var wallpaperIndex = -1
    /**
     * Set only after a video has been picked and its playback surface wired up.
     */
    var videoUri: Uri? = null

    /**
     * Writes the bitmap as a JPEG at quality 100 to the file returned by
     * getWallpaperFile(filename).
     */
    @SuppressLint("StaticFieldLeak")
    open class SaveBitmapTask(
        activity: BaseAdActivity,
        val bitmap: Bitmap,
        val filename: String
    ) : AsyncTask<Unit, Unit, Unit>() {
        /**
         * Held weakly so a pending task does not keep a finished activity alive; if the activity
         * is already collected, nothing is written.
         */
        val activityRef = WeakReference(activity)

        override fun doInBackground(vararg params: Unit): Unit {
            activityRef.get()?.let {
                // A null file from getWallpaperFile skips the write silently.
                it.getWallpaperFile(filename)?.let { file ->
                    FileOutputStream(file).use { fos ->
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)
                    }
                }
            }
            return Unit
        }

        /**
         * Acts only while the activity is still resumed, reporting RESULT_OK and then running
         * runAfterAd with no follow-up action.
         */
        fun onSaved(unit: Unit) {
            activityRef.get()?.let {
                if (it.resumed) {
                    it.setResult(Activity.RESULT_OK)
                    it.runAfterAd(null)
                }
            }
        }
    }

    /**
     * The intent parameter shadows the activity's own intent, so this.intent below reads the
     * launch extras while intent is the picker's reply.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        val uri = intent?.data
        // Only request code 1, the picker launched from onCreate, is handled; other codes go
        // straight to super.
        when (requestCode) {
            1 -> when (resultCode) {
                Activity.RESULT_OK -> {
                    if (intent != null && uri != null) {
                        if (this.intent.getBooleanExtra("com.soltetix.messenger.chat.EXTRA_VIDEO", false)) {
                            findViewById<ImageView>(R.id.imageView_preview).visibility = View.GONE
                            val selectedUri = uri
                            // The player lives only as long as the surface: it is built in
                            // surfaceCreated and released in surfaceDestroyed, so returning to the
                            // screen recreates it from selectedUri.
                            findViewById<SurfaceView>(R.id.surfaceView_preview).holder.addCallback(object :
                                SurfaceHolder.Callback {
                                var player: MediaPlayer? = null

                                override fun surfaceCreated(holder: SurfaceHolder) {
                                    // Any failure in setup or prepare is swallowed, leaving the
                                    // surface blank rather than crashing.
                                    try {
                                        player = MediaPlayer()
                                        player?.apply {
                                            setDataSource(this@WallpaperPreviewActivity, selectedUri)
                                            setDisplay(holder)
                                            prepare()
                                            // Scaling mode is set after prepare and crops the
                                            // video to fill the surface; it loops with the volume
                                            // at zero, as a background should.
                                            setVideoScalingMode(
                                                MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING
                                            )
                                            isLooping = true
                                            setVolume(0.0f, 0.0f)
                                            start()
                                        }
                                    } catch (ignored: Exception) {
                                    }
                                }

                                override fun surfaceChanged(
                                    holder: SurfaceHolder,
                                    format: Int,
                                    width: Int,
                                    height: Int
                                ) {
                                    App.logDebug("SurfaceHolder.Callback.surfaceChanged", "")
                                }

                                override fun surfaceDestroyed(holder: SurfaceHolder) {
                                    App.logDebug("SurfaceHolder.Callback.surfaceDestroyed", "")
                                    player?.release()
                                    player = null
                                }
                            })
                            videoUri = uri
                        } else {
                            findViewById<SurfaceView>(R.id.surfaceView_preview).visibility = View.GONE
                            // Decodes the picked image on the thread pool, and the callback sets
                            // it only when decoding produced a bitmap, so a null result leaves the
                            // preview empty.
                            BitmapLoadTask(this, uri) {
                                if (it != null) {
                                    findViewById<ImageView>(R.id.imageView_preview).setImageBitmap(it)
                                }
                            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
                        }
                    }
                }
                // Backing out of the picker closes the preview, since there is nothing to show.
                Activity.RESULT_CANCELED -> finish()
            }
        }
        super.onActivityResult(requestCode, resultCode, intent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra defaults to -1, which takes the gallery path.
        wallpaperIndex = intent.getIntExtra("com.soltetix.messenger.chat.EXTRA_WALLPAPER_INDEX", -1)
        if (wallpaperIndex == -1) {
            // Launched before the layout is set; the result arrives after onCreate finishes, so
            // the views exist by then. The extra that selects video also decides the MIME filter.
            startActivityForResult(
                Intent("android.intent.action.PICK").addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    .addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION)
                    .setType(
                        if (intent.getBooleanExtra("com.soltetix.messenger.chat.EXTRA_VIDEO", false)) "video/*"
                        else "image/*"
                    ),
                1
            )
        }
        setContentView(R.layout.activity_wallpaper_preview)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        phoneNumber = intent.getStringExtra("com.soltetix.messenger.chat.EXTRA_PHONE_NUMBER")
            ?: throw IllegalArgumentException("Missing extra com.soltetix.messenger.chat.EXTRA_PHONE_NUMBER")
        // Preset wallpapers never use the video surface.
        if (wallpaperIndex >= 0) {
            findViewById<SurfaceView>(R.id.surfaceView_preview).visibility = View.GONE
            if (wallpaperIndex == 0) {
                Glide.with(findViewById<ImageView>(R.id.imageView_preview))
                    .load(ResourcesCompat.getDrawable(resources, R.drawable.wallpaper, null))
                    .into(findViewById<ImageView>(R.id.imageView_preview))
            } else {
                // The index is zero-padded to two digits, so index 7 loads baseUrl followed by
                // "wallpapers/wallpaper07.png".
                val format = String.format(
                    "%swallpapers/wallpaper%02d.png",
                    ResourceDownloadService.baseUrl,
                    wallpaperIndex
                )
                // A spinner shows until Glide finishes the download.
                Glide.with(findViewById<ImageView>(R.id.imageView_preview)).load(Uri.parse(format))
                    .placeholder(createSpinnerDrawable(this))
                    .into(findViewById<ImageView>(R.id.imageView_preview))
            }
        }
        findViewById<ImageButton>(R.id.imageButton_cancel).setOnClickListener(CancelClickListener(this, 0))
        findViewById<ImageButton>(R.id.imageButton_ok).setOnClickListener(ToolbarClickListener(this, 1))
    }

    companion object {
        const val DEFAULT_INDEX = 0
        const val RESULT_GALLERY = 1
        const val RESULT_VIDEO = 2
        const val RESULT_COLOUR = 3
        const val RESULT_GRADIENT = 4
        const val RESULT_DEFAULT = 5
    }
}
