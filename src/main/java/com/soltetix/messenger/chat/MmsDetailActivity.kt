/*
 * Shows the detail view of one message for a given number and needs the MESSAGE_ID and
 * EXTRA_NUMBER intent extras; without either, it logs an error and finishes. Two loaders run.
 * LOADER_DISPLAY_NAME looks up the contact name for the number to set the toolbar title and
 * subtitle. LOADER_MESSAGE reads the message row by id from the provider and passes a Message2 to
 * MmsLoadTask on the thread pool. The download menu item calls saveImage, which acts only when
 * attachment is set and asks for storage permission with code 1; onRequestPermissionsResult
 * retries after a grant. updatePlaybackProgress refreshes the video controls and posts a delayed
 * ActionRunnable every 100 ms while the video plays.
 */
package com.soltetix.messenger.chat

import android.Manifest
import android.content.ContentUris
import android.content.pm.PackageManager
import android.database.Cursor
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.provider.ContactsContract
import android.view.Menu
import android.view.MenuItem
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.VideoView
import androidx.loader.app.LoaderManager.LoaderCallbacks
import androidx.loader.content.CursorLoader
import androidx.loader.content.Loader
import app.ui3.BaseAdActivity
import app.ui3.requestPermission
import app.chat.ui.ChatActionClickListener
import app.chat.ui.MessageViewHolder
import app.chat.ui.MmsLoadTask
import com.soltetix.messenger.App
import com.soltetix.messenger.db.Provider
import com.ortiz.touch.TouchImageView
import app.chat.dispatch.ActionRunnable
import app.ui2.PhoneFormatter
import messenger.messenger.messenger.messenger.R
import app.messages.model.Message2

class MmsDetailActivity : BaseAdActivity(), LoaderCallbacks<Cursor> {
    /**
     * Set from EXTRA_NUMBER in onCreate before either loader starts, because onCreateLoader and
     * onLoadFinished both read it.
     */
    lateinit var number: String
    /**
     * saveImage does nothing while this is null.
     */
    var attachment: Message2.Media2? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mms_detail)
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // Both extras are required. If either is missing, the error is logged and the activity
        // finishes before any loader or listener is set up.
        if (!intent.hasExtra("com.soltetix.messenger.chat.MmsDetailActivity.MESSAGE_ID") || !intent.hasExtra(
                "com.soltetix.messenger.chat.MmsDetailActivity.EXTRA_NUMBER"
            )
        ) {
            App.logError(
                "MmsDetailActivity.onCreate",
                IllegalArgumentException("Intent missing extra data")
            )
            finish()
            return
        } else {
            number = intent.getStringExtra("com.soltetix.messenger.chat.MmsDetailActivity.EXTRA_NUMBER") ?: return
            supportActionBar?.title = PhoneFormatter.toInternational(this, number)
            // restartLoader runs the name lookup again on every creation, while initLoader keeps
            // an existing message loader and its result across configuration changes.
            supportLoaderManager.restartLoader(LOADER_DISPLAY_NAME, null, this)
            supportLoaderManager.initLoader(LOADER_MESSAGE, null, this)

            findViewById<ImageButton>(R.id.button_play).setOnClickListener(
                ChatActionClickListener(
                    this,
                    1
                )
            )
        }
    }

    override fun onCreateLoader(id: Int, args: Bundle?): Loader<Cursor> {
        return if (id == LOADER_DISPLAY_NAME) {
            CursorLoader(
                this,
                Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                    Uri.encode(number)),
                null, null, null,
                ContactsContract.PhoneLookup.DISPLAY_NAME
            )
        } else {
            // Any id other than LOADER_DISPLAY_NAME loads the message row. The id default of 0 is
            // not reached, because onCreate already checked that the extra exists.
            CursorLoader(
                this,
                ContentUris.withAppendedId(
                    Provider.contentUri,
                    intent.getLongExtra(
                        "com.soltetix.messenger.chat.MmsDetailActivity.MESSAGE_ID",
                        0
                    )
                ),
                null, null, null, null
            )
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.mms_detail, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onLoadFinished(loader: Loader<Cursor>, data: Cursor?) {
        if (loader.id == LOADER_DISPLAY_NAME) {
            if (data != null && data.moveToFirst()) {
                var displayName =
                    data.getString(
                        data.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME)
                    )
                // A contact row with no name gives an empty title, and the formatted number still
                // shows as the subtitle.
                if (displayName == null) {
                    displayName = ""
                }
                supportActionBar?.title = displayName
                supportActionBar?.subtitle = PhoneFormatter.toInternational(this, number)
            }
        } else if (loader.id == LOADER_MESSAGE) {
            if (data != null && data.moveToFirst()) {
                val message = Message2(data)
                // An address with no ';' clears the title. The two loaders finish in no fixed
                // order, so for this type whichever one finishes last decides the title.
                if (message.transportType == 3) {
                    // The title is the part of the address after the first ';', if there is one
                    val parts = message.address?.split(";", limit = 2)
                    supportActionBar?.title = if (parts?.size == 2) parts[1] else null
                }
                MmsLoadTask(message, this).executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR
                )
            } else {
                // When no row matches the message id, a placeholder image is shown instead.
                findViewById<TouchImageView>(R.id.image_detail)
                    .setImageResource(R.drawable.ic_image_circle)
            }
        }
    }

    override fun onLoaderReset(loader: Loader<Cursor>) {}

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == R.id.action_download) {
            saveImage()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // granted starts true only for code 1 and stays true only if every result is a grant. An
        // empty grantResults array leaves it true.
        var granted = requestCode == 1
        for (result in grantResults) {
            granted = granted and (result == PackageManager.PERMISSION_GRANTED)
        }
        if (granted and (requestCode == 1)) {
            saveImage()
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    fun formatDuration(duration: Long): String {
        // Splits milliseconds into whole minutes and remaining seconds, each padded to two digits.
        // For example, 125000 gives "02:05". Minutes are not wrapped into hours, so 3720000 gives
        // "62:00".
        return (duration / 60000).toString().padStart(2, '0') +
                ":" + (((duration / 1000) % 60)).toString().padStart(2, '0')
    }

    fun saveImage() {
        val attachment = attachment
        if (attachment != null) {
            // Code 1 is the one onRequestPermissionsResult checks before calling saveImage again.
            requestPermission(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                1,
                getString(R.string.app_permissionRationale_storage) + " \uD83D\uDE18"
            ) {
                // The save runs on the thread pool, with the local attachment copy as its input.
                MessageViewHolder.SaveImageTask(findViewById<TouchImageView>(R.id.image_detail)).executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR, attachment
                )
            }
        }
    }


    fun updatePlaybackProgress() {
        // Stops early once the activity is finishing, so no views that are being torn down are
        // updated.
        if (isFinishing) {
            return
        }
        findViewById<ImageButton>(R.id.button_play).setImageResource(
            if (findViewById<VideoView>(R.id.videoView).isPlaying) {
                R.drawable.ic_pause_white
            } else {
                R.drawable.ic_play_white
            }
        )
        // Progress is a whole-number percentage of the duration. For example, position 30000 of
        // 120000 ms gives 25.
        findViewById<ProgressBar>(R.id.progressBar).progress =
            (findViewById<VideoView>(R.id.videoView).currentPosition * 100) / findViewById<VideoView>(R.id.videoView).duration
        findViewById<TextView>(R.id.textView_progress).text =
            formatDuration(findViewById<VideoView>(R.id.videoView).currentPosition.toLong()) + "/" + formatDuration(
                findViewById<VideoView>(R.id.videoView).duration.toLong()
            )
        // The next delayed post is made only while the video is playing, so nothing more is
        // scheduled from here once playback pauses or ends.
        if (findViewById<VideoView>(R.id.videoView).isPlaying) {
            findViewById<VideoView>(R.id.videoView).postDelayed(
                ActionRunnable(
                    this,
                    3
                ), 100
            )
        }
    }

    companion object {
        const val DEFAULT_VALUE: Int = 0
        private const val LOADER_DISPLAY_NAME: Int = 0
        private const val LOADER_MESSAGE: Int = 1
    }
}
