/*
 * Shows one chat held over the AirMsg link to a single device, and sends text and attachments
 * through that link. The device address comes from an sms, smsto or mmsto intent URI, and the
 * thread id comes from an extra or from a background lookup. Each send first inserts a pending row
 * under the thread, then writes to the connection, and sets status 2048 only if the write
 * succeeds. A local status broadcast, registered between onResume and onPause, drives
 * refreshAirMsgState, which shows or hides the input fragment, the turn-on layout and the menu
 * animation.
 */
package com.soltetix.messenger.airmsg

import android.content.BroadcastReceiver
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.provider.Telephony
import android.util.Base64
import android.view.Menu
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.airbnb.lottie.LottieProperty
import com.airbnb.lottie.model.KeyPath
import com.google.android.material.snackbar.Snackbar
import com.soltetix.messenger.App
import com.soltetix.messenger.airmsg.AirMsgComm.Companion.Msg
import com.soltetix.messenger.db.Provider
import app.emoji.EmojiKeyboardFragment
import app.sticker.StickerFragment
import com.soltetix.messenger.utils.ConversationContactCache
import app.chat.ui.ChatBaseActivity
import app.chat.ui.MessageViewHolder
import app.ui3.ActionClickListener
import app.ui3.ApiLevel
import app.ui3.LifecycleRunnable
import app.ui3.setBackgroundTintRes
import app.wifidirect.AirMsgManager
import app.wifidirect.ChatColorCallback
import app.wifidirect.ChatScrollRunnable
import messenger.messenger.messenger.messenger.R
import java.io.File

class AirMsgChatActivity : ChatBaseActivity(), MessageViewHolder.DeleteCallback {

    /**
     * Registered only while the activity is resumed, so status changes that arrive in the
     * background are missed; onResume calls refreshAirMsgState directly to catch up.
     */
    private val statusReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            refreshAirMsgState()
        }
    }

    private var animationView: LottieAnimationView? = null

    /**
     * Empty text is dropped before any sound or insert. The input is cleared at once, before the
     * background task has stored or sent anything.
     */
    override fun sendText(text: String, callback: (() -> Unit)?) {
        if (text.isEmpty()) return
        playSound(R.raw.sentmessage)
        SendTextTask(text, this, callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
        inputFragment?.setMessageText("")
    }

    /**
     * True only when the link status is 3 and the connected device's address matches this chat's
     * address, ignoring case. With no connected device, the address is compared with "x" instead.
     */
    fun isAirMsgConnected(): Boolean {
        return getApp().airMsg.status == 3 &&
                AirMsgManager.Device(address).address.equals(getApp().airMsg.connectedDevice?.address ?: "x", false)
    }

    /**
     * Called on resume and on each status broadcast. The turn-on layout depends only on status 3,
     * not on which device is connected, so a link to a different device hides it while the input
     * also stays hidden. When disconnected with a panel open, a ChatScrollRunnable is posted 10 ms
     * later.
     */
    private fun refreshAirMsgState() {
        val connected = isAirMsgConnected()
        invalidateOptionsMenu()
        inputFragment?.also {
            if (connected) supportFragmentManager.beginTransaction().show(it).commit()
            else supportFragmentManager.beginTransaction().hide(it).commit()
        }
        findViewById<LinearLayout>(R.id.layout_turnOn).visibility =
            if (getApp().airMsg.status != 3) View.VISIBLE else View.GONE
        if (!connected && panelMode != 0) findViewById<LinearLayout>(R.id.layout_turnOn).postDelayed(ChatScrollRunnable(this), 10)
    }

    /**
     * Deletion runs on the thread pool; the task reports the total number of deleted rows back on
     * the main thread.
     */
    override fun onDelete(messageIds: List<Long>, deleteForAll: Boolean) {
        MessageDeleteTask(messageIds, this, deleteForAll).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
    }

    /**
     * Only position 4 gets showSchedule set to false; every other position keeps whatever the base
     * class returned.
     */
    override fun createFragment(position: Int): Fragment? {
        val fragment = super.createFragment(position)
        if (position == 4 && fragment != null) {
            fragment.arguments = Bundle().also { it.putBoolean("showSchedule", false) }
        }
        return fragment
    }

    override fun onAttachFragment(fragment: Fragment) {
        super.onAttachFragment(fragment)
        // Replaces any arguments the input fragment already had with a bundle holding only the
        // AirMsg hint.
        if (fragment.id == R.id.fragment_input) {
            val args = Bundle()
            args.putString("hint", getString(R.string.airmsg_freeMessage))
            fragment.arguments = args
        }
    }

    override fun onBackPressed() {
        // Back first closes an open panel (any panelMode other than 0) and leaves the screen only
        // from mode 0.
        if (panelMode == 0) super.onBackPressed() else setPanelMode(0)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_airmsg_chat)

        // Setting up toolbar
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Validating data input
        if (intent.data?.scheme != "sms" && intent.data?.scheme != "smsto" && intent.data?.scheme != "mmsto") {
            // Any URI without one of the three schemes, including a missing URI, ends the activity
            // before address, thread or views are set up.
            App.logDebug("ChatActivity.onCreate", "Intent missing address in URI ${intent.data ?: "null"}")
            finish()
            return
        }

        // Getting device
        address = intent.data?.schemeSpecificPart ?: ""
        val device = AirMsgManager.Device(address)

        // Getting thread ID
        if (intent.hasExtra("com.soltetix.messenger.chat.EXTRA_THREAD_ID")) threadId = intent.getLongExtra("com.soltetix.messenger.chat.EXTRA_THREAD_ID", 0L)
        else object : AsyncTask<Unit, Unit, Long>() {
            override fun doInBackground(vararg params: Unit) = Provider.getThreadId(this@AirMsgChatActivity, address)
            override fun onPostExecute(result: Long) {
                threadId = result
                messagesFragment?.refreshMessages(threadId)
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)

        // Customizing UI
        supportActionBar?.title = device.name
        supportActionBar?.subtitle = getString(R.string.airmsg_subtitle)
        messagesFragment?.setTintColor(ContextCompat.getColor(this, R.color.airmsg))
        inputFragment?.also {
            it.tintColor = ContextCompat.getColor(this, R.color.airmsg)
            it.updateButtonTints()
        }
        val color = ContextCompat.getColor(this, R.color.airmsg_toolbar)
        findViewById<Toolbar>(R.id.toolbar).background = ColorDrawable(color)
        // The status bar uses the toolbar color with each channel scaled by 4/5, so a red of 200
        // becomes 160 and one of 99 becomes 79 after integer division.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) window.statusBarColor =
            Color.argb(255, Color.red(color)*4/5, Color.green(color)*4/5, Color.blue(color)*4/5)
        findViewById<ConstraintLayout>(R.id.constraintLayout).setBackgroundColor(ContextCompat.getColor(this, R.color.airmsg_background))

        // Setting other view variables
        inputFragment?.let { messageInput = it.getMessageInput() }
        keyboardFrame = findViewById(R.id.frame_keyboard)

        // Creating dummy contact
        messagesFragment?.setContact(ConversationContactCache.Contact(address, device.name ?: ""))

        // Refresh messages now
        if (threadId != 0L) messagesFragment?.refreshMessages(threadId)

        // Initializing the AirMsg view
        findViewById<TextView>(R.id.textView_disconnected).text = getString(R.string.airmsg_disconnected, device.name)
        findViewById<Button>(R.id.button_turnOn).setBackgroundTintRes(R.color.airmsg)
        findViewById<Button>(R.id.button_turnOn).setOnClickListener { startActivity(Intent(this, AirMsgActivity::class.java).putExtra(AirMsgActivity.EXTRA_TURNON, true)) }

        // Sending any existing input
        if (savedInstanceState == null && getApp().airMsg.status == 3 && getApp().airMsg.connectedDevice == device) {
            (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).showSoftInput(inputFragment?.getMessageInput(), 0)
            val text = intent.getCharSequenceExtra(Intent.EXTRA_TEXT) ?: intent.getStringExtra("sms_body")
            // A single EXTRA_STREAM Uri wins; otherwise the first Uri of a list is taken.
            val attachment = intent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM) ?:
                    intent.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM)?.firstOrNull()
            if (ApiLevel.isApi21OrLater && attachment != null) sendMultimedia(attachment)
            else if (text != null) {
                inputFragment?.setMessageText(text.toString())
                findViewById<Toolbar>(R.id.toolbar).postDelayed(LifecycleRunnable(this, 1), 500)
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        super.onCreateOptionsMenu(menu)
        menuInflater.inflate(R.menu.airmsg_chat, menu)
        // The menu item's styled action view becomes the animation view. If it is not a
        // LottieAnimationView, the field is null and every later animation call is skipped.
        animationView = styleMenuItem(menu?.findItem(R.id.airmsg)) as? LottieAnimationView
        // Lottie 6 has no scale: the animation is shrunk to fit the menu-icon-sized action view.
        animationView?.scaleType = ImageView.ScaleType.FIT_CENTER
        animationView?.setAnimation(R.raw.airmsg_icon)
        animationView?.repeatCount = LottieDrawable.INFINITE
        animationView?.setOnClickListener(ActionClickListener(this, 1))
        return true
    }

    override fun onPause() {
        super.onPause()
        LocalBroadcastManager.getInstance(this).unregisterReceiver(statusReceiver)
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        val connected = isAirMsgConnected()
        // Runs after each invalidateOptionsMenu from refreshAirMsgState. The icon loops while
        // connected and stops otherwise, and the "**" key path applies a color filter for that
        // state to every layer.
        if (connected) animationView?.playAnimation() else animationView?.cancelAnimation()
        animationView?.addValueCallback(KeyPath("**"), LottieProperty.COLOR_FILTER, ChatColorCallback(this, connected))
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onResume() {
        super.onResume()
        refreshAirMsgState()
        LocalBroadcastManager.getInstance(this).registerReceiver(statusReceiver, IntentFilter("com.soltetix.messenger.airmsg.ACTION_STATUS_CHANGED"))
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    /**
     * Unlike sendText, there is no empty check here; the sound plays before the task is started.
     */
    override fun sendAttachment(name: String?, mimeType: String, data: ByteArray) {
        playSound(R.raw.sentmessage)
        SendMediaTask(mimeType, this, name, data).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
    }

    override fun updateAttachButton(position: Int) {
        super.updateAttachButton(position)
        // Positions 2 and 3 are cast to the emoji and sticker fragments to tint their indicators
        // with the AirMsg color.
        if (position == 2) (findFragment(2) as EmojiKeyboardFragment).setIndicatorColor(ContextCompat.getColor(this, R.color.airmsg))
        if (position == 3) (findFragment(3) as StickerFragment).setIndicatorColor(ContextCompat.getColor(this, R.color.airmsg))
    }

    /**
     * Keeps the activity for the task's whole life and reads its address, threadId and connection
     * from the background thread.
     */
    private class SendTextTask(val text: String, val activity: AirMsgChatActivity, val callback: (() -> Unit)?) : AsyncTask<Unit, Unit, Uri?>() {

        override fun doInBackground(vararg params: Unit): Uri? {
            App.logDebug("AirMsgChatActivity.sentTextMessage", "AIRMSG Sending ${text}")

            // Insert in SMS database
            val values = ContentValues(10)
            values.put(Telephony.Sms.TYPE, Telephony.Sms.MESSAGE_TYPE_SENT)
            values.put(Telephony.Sms.STATUS, Telephony.Sms.STATUS_PENDING)
            values.put(Telephony.Sms.ADDRESS, activity.address)
            values.put(Telephony.Sms.BODY, text)
            values.put("transport_type", 3)
            // If the insert returns null, nothing is sent. onPostExecute then receives null and
            // skips the scroll, but the callback still runs.
            val uri = activity.contentResolver.insert(ContentUris.withAppendedId(Provider.threadUri, activity.threadId), values)
                ?: return null
            App.logDebug("AirMsgChatActivity.sentTextMessage", "AIRMSG Msg saved as $uri")

            // Sending message
            val sent = activity.getApp().airMsg.connection?.sendMessage(Msg("getthis").also { it.message = text }) ?: false
            if (sent) {
                values.clear()
                // Only a successful send moves the row from pending to status 2048; on a failed
                // send it stays pending.
                values.put(Telephony.Sms.STATUS, 2048)
                activity.contentResolver.update(uri, values, null, null)
                App.logDebug("AirMsgChatActivity.sentTextMessage", "AIRMSG Msg $uri sent")
            }

            return uri
        }

        override fun onPostExecute(result: Uri?) {
            if (result != null) {
                activity.messagesFragment?.scheduleScrollToBottom(0L)
            }
            callback?.invoke()
            // The analytics event is logged whether or not the insert or the send succeeded.
            App.logEvent(activity, App.AnalyticsEvent.AirMsgSentText)
        }
    }

    private class MessageDeleteTask(private val ids: List<Long>, val activity: AirMsgChatActivity, private val forEveryone: Boolean) :
        AsyncTask<Unit, Unit, Int>() {

        /**
         * Each id is deleted through its own URI, with the for-everyone flag as a query parameter,
         * and the returned row counts are summed; three ids deleting 1, 0 and 1 rows give 2.
         */
        override fun doInBackground(vararg params: Unit) = ids.sumBy {
            activity.contentResolver.delete(ContentUris.withAppendedId(Provider.contentUri, it).buildUpon()
                .appendQueryParameter(Provider.deleteForEveryoneParam, forEveryone.toString()).build(), null, null)
        }

        override fun onPostExecute(result: Int) {
            // The snackbar appears only when at least one row was deleted and the activity is not
            // finishing.
            if (!activity.isFinishing && result > 0) Snackbar.make(activity.findViewById<Toolbar>(R.id.toolbar), R.string.chat_message_deleted, Snackbar.LENGTH_LONG).show()
        }
    }

    /**
     * Stores the attachment as a transport 3 row with its file in filesDir, then sends it as a
     * "file" message followed by a line with the Base64 bytes. The row moves to 2048 once sent.
     */
    private class SendMediaTask(val mimeType: String, val activity: AirMsgChatActivity, val name: String?, val data: ByteArray) : AsyncTask<Unit, Unit, Uri?>() {

        override fun doInBackground(vararg params: Unit): Uri? {
            val values = ContentValues(10)
            values.put(Telephony.Sms.TYPE, Telephony.Sms.MESSAGE_TYPE_SENT)
            values.put(Telephony.Sms.STATUS, Telephony.Sms.STATUS_PENDING)
            values.put(Telephony.Sms.ADDRESS, activity.address)
            values.put(Telephony.Sms.BODY, name)
            values.put("transport_type", 3)
            values.put("mms_type", mimeType)
            val uri = activity.contentResolver.insert(ContentUris.withAppendedId(Provider.threadUri, activity.threadId), values)
                ?: return null
            // The file is keyed by the new row's id, taken from the URI's last path segment, or 0
            // when there is none.
            File(activity.filesDir, AirMsgManager.mmsFileName(uri.lastPathSegment?.toLong() ?: 0L)).writeBytes(data)

            // Without a connection, the row and file are kept and the row stays pending.
            val connection = activity.getApp().airMsg.connection ?: return uri
            // Locking the writer keeps the header and its Base64 line together, so no other writer
            // holding the same lock can interleave. The data line is written only if the header
            // send returned true, and checkError flushes and reports any stream error.
            val sent = synchronized(connection.writer) {
                connection.sendMessage(Msg("file").also { it.message = name; it.mimeType = mimeType; it.filename = name; it.length = data.size }) &&
                        connection.writer.run { println(Base64.encodeToString(data, Base64.NO_WRAP)); flush(); !checkError() }
            }
            if (sent) {
                values.clear()
                values.put(Telephony.Sms.STATUS, 2048)
                activity.contentResolver.update(uri, values, null, null)
            }

            return uri
        }

        override fun onPostExecute(result: Uri?) {
            if (result != null) {
                activity.messagesFragment?.scheduleScrollToBottom(0L)
            }
        }
    }

    companion object {
        const val NO_ID = 0
    }
}
