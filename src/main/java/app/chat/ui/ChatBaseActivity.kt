/*
 * Base chat screen that turns user picks into outgoing messages and leaves the actual sending to
 * subclasses through sendText and sendAttachment. Attach-keyboard clicks start the camera, contact
 * picker, image picker, location screen or Giphy dialog. Their results come back through
 * onActivityResult or onGifSelected and are funnelled into sendMultimedia or sendAttachment. The
 * camera output Uri is kept in cameraUri across recreation through the saved-instance bundle. A
 * broadcast receiver, live only between onResume and onPause, plays a sound when a message arrives
 * for the open thread. createFragment and updateAttachButton build the input panels and keep the
 * input bar in step with the active panel mode.
 */
package app.chat.ui

import android.Manifest
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.ContactsContract
import android.provider.MediaStore
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import app.emoji.EmojiKeyboardFragment
import app.sticker.StickerFragment
import app.ui3.ChatHost
import app.ui3.requestPermission
import app.messages.model.Message2
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.giphy.sdk.core.models.Media
import com.giphy.sdk.ui.GPHContentType
import com.giphy.sdk.ui.GPHSettings
import com.giphy.sdk.ui.Giphy
import com.giphy.sdk.ui.drawables.ImageFormat
import com.giphy.sdk.ui.themes.GPHTheme
import com.giphy.sdk.ui.views.GiphyDialogFragment
import com.soltetix.messenger.App
import com.soltetix.messenger.chat.ChatInputFragment
import com.soltetix.messenger.chat.ChatMessagesFragment
import com.soltetix.messenger.chat.LocationActivity
import ezvcard.Ezvcard
import ezvcard.VCard
import ezvcard.VCardVersion
import ezvcard.parameter.EmailType
import ezvcard.parameter.TelephoneType
import http.HttpRequest
import http.SyncTask
import messenger.messenger.messenger.messenger.R
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.UUID
import java.util.concurrent.Executors

abstract class ChatBaseActivity : ChatHost(), AttachKeyboardFragment.AttachListener, GiphyDialogFragment.GifSelectionListener {

    /**
     * Glide listener for resized images: it compresses the decoded bitmap (PNG for "image/png",
     * JPEG for every other type, quality 90) and posts the encoded stream to the main looper. Both
     * callbacks return false, so Glide continues its normal handling of the request.
     */
    private class BitmapCallback(private val mimeType: String, private val activity: ChatBaseActivity) : RequestListener<Bitmap> {
        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Bitmap>, isFirstResource: Boolean): Boolean {
            return false
        }

        override fun onResourceReady(resource: Bitmap, model: Any, target: Target<Bitmap>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
            val bitmap = resource as Bitmap
            ByteArrayOutputStream().use { output ->
                val format = when (mimeType) {
                    "image/png" ->
                        Bitmap.CompressFormat.PNG
                    else ->
                        Bitmap.CompressFormat.JPEG
                }

                // Quality 90 affects only JPEG, because PNG is lossless and ignores the quality
                // value.
                bitmap.compress(format, 90, output)
                // The work is posted to the main thread because Glide may call onResourceReady off
                // the UI thread, and the activity must be touched on the main thread.
                Handler(Looper.getMainLooper()).post(MimeBytesRunnable(activity, mimeType, output))
            }

            return false
        }
    }

    /**
     * Reacts only to broadcasts whose thread_id extra equals the open thread. A missing extra
     * reads as 0, so with threadId still 0 any broadcast without the extra also matches. The
     * receiver sets the broadcast result code to RESULT_CANCELED and plays the received-message
     * sound.
     */
    private val messageReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.getLongExtra(EXTRA_THREAD_ID, 0) == threadId) {
                resultCode = Activity.RESULT_CANCELED
                playSound(R.raw.receivedmessage)
            }
        }
    }

    /**
     * Id of the open conversation, matched against incoming ACTION_NOTIFY_MESSAGE broadcasts. It
     * stays 0 until something sets it.
     */
    @JvmField var threadId: Long = 0
    val messagesFragment: ChatMessagesFragment?
        get() = supportFragmentManager.findFragmentById(R.id.fragment_messages) as? ChatMessagesFragment

    val inputFragment: ChatInputFragment?
        get() = supportFragmentManager.findFragmentById(R.id.fragment_input) as? ChatInputFragment

    /**
     * Created lazily by playSound and reused across sounds, then released and cleared in
     * onDestroy.
     */
    private var mediaPlayer: MediaPlayer? = null
    /**
     * Content Uri the camera app writes into. It has to outlive the camera round trip and a
     * possible recreation, so onSaveInstanceState saves it and onCreate restores it.
     */
    private var cameraUri: Uri? = null
    @JvmField var address = ""

    /**
     * Creates an empty target file under filesDir/images with a random UUID name and exposes it
     * through the FileProvider authority. The camera app can write only through that content Uri,
     * not through the private path.
     */
    private fun launchCamera() {
        val directory = File(filesDir, "images")
        if (!directory.exists()) {
            directory.mkdirs()
        }

        // Generate unique filename with correct extension
        var fileExt = ".jpg"
        if (!fileExt.contains(".")) {
            fileExt = "." + fileExt
        }
        val imagePath = UUID.randomUUID().toString() + fileExt
        val imageFile = File(directory, imagePath)
        // This is set before the camera starts because EXTRA_OUTPUT makes the camera write to this
        // Uri, and onActivityResult reads the result back from this field.
        cameraUri = FileProvider.getUriForFile(this, FILE_PROVIDER_AUTHORITY, imageFile)

        // Launch camera
        //  Force portrait mode
        startActivityForResult(Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra("android.intent.extra.screenOrientation", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                .putExtra(MediaStore.EXTRA_OUTPUT, cameraUri), REQUEST_CODE_CAMERA)
    }

    abstract fun sendText(message: String, callback: (() -> Unit)? = null)
    abstract fun sendAttachment(filename: String?, mimeType: String, bytes: ByteArray)

    /**
     * Plays a raw resource only while the in-app sounds preference is on. The first call uses
     * MediaPlayer.create, which returns an already prepared player. Later calls reset the same
     * player and load the new resource through its asset file descriptor, then prepare it
     * synchronously before start().
     */
    fun playSound(path: Int) {
        if (getApp().prefs.isInappSounds) {
            val player = mediaPlayer
            if (player == null) {
                mediaPlayer = MediaPlayer.create(this, path)
            } else {
                player.reset()
                val fd = resources.openRawResourceFd(path)
                fd.use {
                    mediaPlayer?.setDataSource(it.fileDescriptor, it.startOffset, it.length)
                    mediaPlayer?.prepare()
                }
            }

            mediaPlayer?.start()
        }
    }

    /**
     * Sends one attachment chosen by runtime type. A VCard is written as version 2.1 UTF-8 text
     * and named by its formatted name. A Uri is read or resized as described below.
     * Message2.Media2 is passed through unchanged. Any other type is only logged.
     */
    open fun sendMultimedia(data: Any) {
        if (data is VCard) {
            // MMS contact
            val body = Ezvcard.write(data)
                    .version(VCardVersion.V2_1)
                    .go().toByteArray(Charsets.UTF_8)
            sendAttachment(data.formattedName.value, MIME_XCARD, body)
        } else if (data is Uri) {
            val uri = data
            val scheme = uri.scheme
            // The MIME type comes from the Uri scheme: content Uris ask the resolver and fall back
            // to "image/xyz", resource Uris are treated as PNG, and other schemes take the path
            // extension. For example, a path ending in photo.jpeg gives "image/jpeg".
            val mimeType = when (scheme) {
                ContentResolver.SCHEME_CONTENT ->
                    contentResolver.getType(uri) ?: "image/xyz"

                ContentResolver.SCHEME_ANDROID_RESOURCE ->
                    "image/png"

                else ->
                    "image/${File(uri.path!!).extension}"
            }

            // Every image type except GIF is decoded and re-encoded at no more than 1024x1024
            // through BitmapCallback. GIFs skip this step because decoding to a Bitmap would drop
            // their animation frames.
            if (mimeType.contains("image/") && mimeType != MIME_GIF) {
                // Resize image
                val image2 = RequestOptions()
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .override(1024, 1024)
                        .downsample(DownsampleStrategy.AT_MOST)
                // preload() runs the load without a view, so the only output is the listener
                // callback. If the load fails, nothing is sent.
                Glide.with(this).asBitmap()
                        .load(uri)
                        .apply(image2)
                        .listener(BitmapCallback(mimeType, this)).preload()
            } else {
                // Send file as-is
                contentResolver.openAssetFileDescriptor(uri, "r")?.use {
                    // Non-image files and GIFs are read fully into memory and sent with no
                    // filename. If the resolver returns no descriptor or stream, nothing is sent.
                    it.createInputStream()?.use { input -> sendAttachment(null, mimeType, input.readBytes())}
                }
            }
        } else if (data is Message2.Media2) {
            sendAttachment(null, data.mimeType, data.data)
        } else {
            App.log("ChatBaseActivity.sendMultimediaMessage", "Unsupported data type ${data::class.simpleName}")
        }
    }

    /**
     * Asks for the CAMERA permission with a rationale. The lambda runs launchCamera when the
     * permission is already held, and a later grant comes back through onRequestPermissionsResult.
     */
    override fun onGalleryClick() {
        requestPermission(Manifest.permission.CAMERA, REQUEST_CODE_PERMISSION_CAMERA_MMS,
                getString(R.string.app_permissionRationale_camera_mms) + " \uD83D\uDCF7") {
            launchCamera()
        }
    }

    override fun onContactClick() {
        val intent = Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI)
        startActivityForResult(intent, REQUEST_CODE_PICK_CONTACT)
    }

    /**
     * Opens the Giphy picker limited to GIF content. Its theme follows the nightMode preference: 0
     * selects Dark, 1 selects Light, and any other value selects Automatic. The picker's result
     * arrives in onGifSelected.
     */
    override fun onDocumentClick() {
        val settings = GPHSettings()
        val pref = getApp().prefs.nightMode
        settings.theme = when(pref) {
            0 -> GPHTheme.Dark

            1 -> GPHTheme.Light

            else -> GPHTheme.Automatic
        }
        settings.mediaTypeConfig = arrayOf(GPHContentType.gif)
        settings.imageFormat = ImageFormat.GIF
        val dialog = GiphyDialogFragment.newInstance(settings)
        dialog.show(supportFragmentManager, GIFY_DIALOG_TAG)
    }

    override fun onScheduleClick() {
        val intent = Intent(Intent.ACTION_PICK).setType("image/*")
        startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE)
    }

    override fun onCameraClick() {
        val intent = Intent(this, LocationActivity::class.java)
        startActivityForResult(intent, REQUEST_CODE_PICK_LOCATION)
    }

    override fun onGifClick() {
    }

    override fun onLocationClick() {
    }

    /**
     * Each request code maps to one picker. Only RESULT_OK with usable data leads to sending, and
     * codes this class does not handle go to super.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            REQUEST_CODE_PICK_IMAGE -> {
                val uri = data?.data
                if (resultCode == Activity.RESULT_OK && uri != null) {
                    sendMultimedia(uri)
                }
            }

            // The camera result is read from cameraUri, not from the intent, because EXTRA_OUTPUT
            // captures often return no data Uri. The field is cleared only after a successful
            // capture, so a cancelled capture leaves the old Uri in place.
            REQUEST_CODE_CAMERA -> {
                val uri = cameraUri
                if (uri != null && (resultCode == Activity.RESULT_OK)) {
                    sendMultimedia(uri)
                    cameraUri = null
                }
            }

            // Builds a vCard from the picked contact's first row: the display name, then every
            // phone number and every email found by contact id. The card is then sent through
            // sendMultimedia. Any exception is logged and nothing is sent.
            REQUEST_CODE_PICK_CONTACT -> {
                val uri = data?.data
                if (resultCode == Activity.RESULT_OK && uri != null) {
                    try {
                        // Get name
                        contentResolver.query(uri,
                                arrayOf(ContactsContract.Contacts._ID,
                                        ContactsContract.Contacts.DISPLAY_NAME),
                                null, null, null)?.use { cursor ->
                            if (cursor.moveToFirst()) {
                                val vCard = VCard()
                                val name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME))
                                vCard.setFormattedName(name)

                                // Get contact ID
                                val id = cursor.getLong(cursor.getColumnIndex(ContactsContract.Contacts._ID))

                                // Get Phone
                                contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                        arrayOf(ContactsContract.CommonDataKinds.Phone.NUMBER,
                                                ContactsContract.CommonDataKinds.Phone.TYPE),
                                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?",
                                        arrayOf(id.toString()), null)?.use { cursor2 ->
                                    while (cursor2.moveToNext()) {
                                        var number = cursor2.getString(cursor2.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER))
                                        val type = cursor2.getInt(cursor2.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE))
                                        // Phone types other than home and work, such as mobile or
                                        // fax, are all mapped to CELL.
                                        val numberType = when (type) {
                                            ContactsContract.CommonDataKinds.Phone.TYPE_HOME ->
                                                TelephoneType.HOME

                                            ContactsContract.CommonDataKinds.Phone.TYPE_WORK ->
                                                TelephoneType.WORK

                                            else ->
                                                TelephoneType.CELL
                                        }
                                        vCard.addTelephoneNumber(number, numberType)
                                    }
                                }

                                // Get Email
                                contentResolver.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                                        arrayOf(ContactsContract.CommonDataKinds.Email.ADDRESS,
                                                ContactsContract.CommonDataKinds.Email.TYPE),
                                        ContactsContract.CommonDataKinds.Email.CONTACT_ID + "=?",
                                        arrayOf(id.toString()), null)?.use { cursor2 ->
                                    while (cursor2.moveToNext()) {
                                        var email = cursor2.getString(cursor2.getColumnIndex(ContactsContract.CommonDataKinds.Email.ADDRESS))
                                        val type = cursor2.getInt(cursor2.getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE))
                                        // Email types other than home and work are all mapped to
                                        // INTERNET.
                                        val emailType = when (type) {
                                            ContactsContract.CommonDataKinds.Email.TYPE_HOME ->
                                                EmailType.HOME

                                            ContactsContract.CommonDataKinds.Email.TYPE_WORK ->
                                                EmailType.WORK

                                            else ->
                                                EmailType.INTERNET
                                        }
                                        vCard.addEmail(email, emailType)
                                    }
                                }

                                // Send the contact card
                                sendMultimedia(vCard)
                            }
                        }
                    } catch (ex: Exception) {
                        App.logException("ChatActivity.sendMmsContact", ex)
                    }
                }
            }

            // The coordinates are formatted into the app_locationUrl string and sent as plain
            // text. A missing extra becomes 0.0.
            REQUEST_CODE_PICK_LOCATION -> {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    val url = getString(R.string.app_locationUrl,
                            data.getDoubleExtra(LocationActivity.EXTRA_LAT, 0.0),
                            data.getDoubleExtra(LocationActivity.EXTRA_LNG, 0.0))
                    sendText(url)
                }
            }

            else -> {
                super.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)

        // Restores the pending camera Uri, so a capture still arrives if the activity was
        // recreated while the camera app was in front.
        cameraUri = bundle?.getParcelable(KEY_CAMERA_URI)

        Giphy.configure(this, "YOUR_GIPHY_API_KEY")
    }

    /**
     * Releases the shared player so its native resources do not outlive the activity. Setting the
     * field to null makes a later playSound create a fresh player.
     */
    override fun onDestroy() {
        super.onDestroy()

        mediaPlayer?.release()
        mediaPlayer = null
    }

    override fun onDismissed(selectedContentType: GPHContentType) { }

    /**
     * Chooses the first rendition under 500 * 1024 = 512000 bytes, in this order: small MP4,
     * original GIF, fixed-height GIF, then downsampled fixed-height GIF. A missing rendition or
     * size counts as Int.MAX_VALUE and is skipped. For example, mp4Size 600000, original 2000000
     * and fixedHeight 400000 yield the fixedHeight GIF URL with type image/gif. If no rendition
     * fits, nothing is sent.
     */
    override fun onGifSelected(media: Media, searchTerm: String?, selectedContentType: GPHContentType) {
        var url: String? = null
        var mime: String? = null
        val maxSize = 500 * 1024
        if ((media.images.downsizedSmall?.mp4Size ?: Int.MAX_VALUE) < maxSize) {
            url = media.images.downsizedSmall?.mp4Url
            mime = MIME_VIDEO
        } else if ((media.images.original?.gifSize ?: Int.MAX_VALUE) < maxSize) {
            url = media.images.original?.gifUrl
            mime = MIME_GIF
        } else if ((media.images.fixedHeight?.gifSize ?: Int.MAX_VALUE) < maxSize) {
            url = media.images.fixedHeight?.gifUrl
            mime = MIME_GIF
        } else if ((media.images.fixedHeightDownsampled?.gifSize ?: Int.MAX_VALUE) < maxSize) {
            url = media.images.fixedHeightDownsampled?.gifUrl
            mime = MIME_GIF
        }

        if (url != null && mime != null) {
            // Handler() binds to the looper of the thread calling onGifSelected, so the download
            // result is delivered back on that thread.
            val handler = Handler()
            val req = HttpRequest(url, "GET")
            // Deliver the downloaded bytes on the UI thread
            val callback: (ByteArray?) -> Unit = { bytes ->
                handler.post {
                    if (bytes != null) {
                        sendAttachment(null, mime!!, bytes)
                    }
                }
            }
            // The shared HttpRequest executor is created lazily as a cached thread pool the first
            // time it is needed.
            if (HttpRequest.executor == null) {
                HttpRequest.executor = Executors.newCachedThreadPool()
            }
            HttpRequest.executor.execute(SyncTask(req, callback))
        }
    }

    override fun didSearchTerm(term: String) { }

    /**
     * Unregistering here pairs with the registration in onResume, so the receiver is active only
     * while the activity is in the foreground.
     */
    override fun onPause() {
        unregisterReceiver(messageReceiver)

        super.onPause()
    }

    /**
     * This callback only rechecks that CAMERA is now granted before launching the camera;
     * grantResults is not read. It runs on a different callback from onActivityResult, so sharing
     * the number 1 with REQUEST_CODE_PICK_IMAGE does not clash.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        when (requestCode) {
            REQUEST_CODE_PERMISSION_CAMERA_MMS -> {
                // Launch camera
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    launchCamera()
                }
            }

            else -> {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults)
            }
        }
    }

    override fun onResume() {
        super.onResume()

        // From API 33 the flag RECEIVER_NOT_EXPORTED is passed so the receiver gets only this
        // app's broadcasts. Older versions use the two-argument overload.
        if (android.os.Build.VERSION.SDK_INT >= 33) registerReceiver(messageReceiver, IntentFilter(ACTION_NOTIFY_MESSAGE), Context.RECEIVER_NOT_EXPORTED) else registerReceiver(messageReceiver, IntentFilter(ACTION_NOTIFY_MESSAGE))
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        outState.putParcelable(KEY_CAMERA_URI, cameraUri)
    }

    /**
     * Builds the input panel for a FRAGMENT_* mode and returns null for unknown modes. The emoji
     * panel is told to show animated emoji when the launching intent's deeplink action is
     * "animatedEmoji".
     */
    override fun createFragment(mode: Int): Fragment? {
        return when (mode) {
            FRAGMENT_EMOJI -> {
                val action = intent.getStringExtra(EXTRA_DEEPLINK_ACTION)
                EmojiKeyboardFragment().apply {
                    arguments = Bundle().apply {
                        putBoolean(ARG_ANIMATED_EMOJI, action == DEEPLINK_EMOJI_ANIMATED)
                    }
                }
            }

            FRAGMENT_AUDIO -> AudioFragment()
            FRAGMENT_ATTACH -> AttachKeyboardFragment()
            FRAGMENT_STICKER -> StickerFragment()
            else -> null
        }
    }

    /**
     * Syncs the input bar with the active panel. The attach icon is rotated 45 degrees in attach
     * mode, and the voice layout is shown only in audio mode. It does nothing before the input
     * fragment exists and finishes by refreshing the button tints.
     */
    override fun updateAttachButton(mode: Int) {
        val fragment = inputFragment ?: return
        val imageAttach = fragment.view?.findViewById<ImageView>(R.id.imageView_attach)
        val layoutVoice = fragment.view?.findViewById<ConstraintLayout>(R.id.layout_voice)

        if (imageAttach != null) {
            imageAttach.rotation = if (mode == FRAGMENT_ATTACH) 45f else 0f
        }

        if (mode == FRAGMENT_AUDIO) {
            layoutVoice?.visibility = View.VISIBLE

            // Update voice status
            val host = fragment.activity as? ChatHost
            val audioFragment = host?.findFragment(mode) as? AudioFragment
            if (audioFragment != null) {
                val textStatus = fragment.view?.findViewById<TextView>(R.id.textView_voiceStatus)
                val imageRecording = fragment.view?.findViewById<ImageView>(R.id.imageView_recording)
                val buttonSend = fragment.view?.findViewById<ImageButton>(R.id.button_sendVoice)

                // A pending recording takes priority over an ongoing recording, so its "send
                // voice" text wins when both are true.
                textStatus?.text = fragment.getString(when {
                    audioFragment.hasPendingRecording() ->
                        R.string.chat_voicerecord_sendVoice

                    audioFragment.isRecording() ->
                        R.string.chat_voicerecord_recording

                    else ->
                        R.string.chat_voicerecord_pressToRecord
                })

                imageRecording?.visibility = if (audioFragment.isRecording()) View.VISIBLE else View.GONE
                // INVISIBLE, unlike the GONE used for the recording image, keeps the send button's
                // space in the layout when it is hidden.
                buttonSend?.visibility = if (audioFragment.hasPendingRecording()) View.VISIBLE else View.INVISIBLE
            }
        } else {
            layoutVoice?.visibility = View.GONE
        }

        fragment.updateButtonTints()
    }

    companion object {
        private const val GIFY_DIALOG_TAG = "giphy_dialog"
        private const val MIME_VIDEO = "video/mp4"
        private const val MIME_GIF = "image/gif"
        private const val MIME_XCARD = "text/x-vcard"

        /**
         * This must match the authority of the FileProvider declared in the manifest, or
         * getUriForFile in launchCamera throws.
         */
        private const val FILE_PROVIDER_AUTHORITY = "messenger.messenger.messenger.messenger.fileprovider"

        /**
         * Request codes for startActivityForResult, each handled by one branch of
         * onActivityResult.
         */
        private const val REQUEST_CODE_PICK_IMAGE = 1
        private const val REQUEST_CODE_CAMERA = 2
        private const val REQUEST_CODE_PICK_CONTACT = 3
        private const val REQUEST_CODE_PICK_LOCATION = 4
        private const val REQUEST_CODE_PERMISSION_CAMERA_MMS = 1

        /**
         * Panel mode values that createFragment and updateAttachButton switch on.
         */
        private const val FRAGMENT_EMOJI = 2
        private const val FRAGMENT_STICKER = 3
        private const val FRAGMENT_ATTACH = 4
        private const val FRAGMENT_AUDIO = 5

        private const val KEY_CAMERA_URI = "ChatBaseActivity.KEY_CAMERA_URI"

        private const val ACTION_NOTIFY_MESSAGE = "com.soltetix.messenger.ACTION_NOTIFY_MESSAGE"
        private const val EXTRA_THREAD_ID = "thread_id"
        private const val EXTRA_DEEPLINK_ACTION = "com.soltetix.messenger.chat.EXTRA_DEEPLINK_ACTION"
        private const val DEEPLINK_EMOJI_ANIMATED = "animatedEmoji"
        private const val ARG_ANIMATED_EMOJI = "showAnimated"

    }
}
