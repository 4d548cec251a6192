/*
 * Runs as a started service that keeps at most one overlay window. Each start with a message id
 * reads that message from the app's provider and replaces any head already shown. A start with no
 * intent, no readable message or no permission ends the service only when no head is shown, and a
 * remove request also ends it when the head's thread matches. The companion methods check and
 * request the overlay permission and store the chat-head setting from the result. showHead fills
 * the public view and layout fields and removeHead clears them, so the touch and click listeners
 * can reach the current head.
 */
package com.soltetix.messenger

import android.app.Activity
import android.app.Service
import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.graphics.PixelFormat
import android.net.Uri
import android.os.Build
import android.os.IBinder
import android.provider.Settings
import android.view.Gravity
import android.view.View
import android.view.ViewConfiguration
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.app.NotificationCompat
import app.messages.model.Message2
import app.ui3.ChatHeadTouchListener
import app.ui3.DialogActionClickListener
import app.ui3.NoInternetClickListener
import app.ui3.QuickReplyClickListener
import com.soltetix.messenger.db.Provider
import kotlin.jvm.internal.Ref
import messenger.messenger.messenger.messenger.R

/**
 * Shows the newest incoming message as a chat head over other apps. Extras: "msgId" shows that
 * message; "remove" with "threadId" takes the head away when it belongs to that thread.
 */
class ChatHeadService : Service() {

    companion object {
        /**
         * requestPermission and handleActivityResult share this code, so it must not clash with
         * other request codes that the same activity uses.
         */
        const val REQUEST_CODE = 11

        /**
         * On API 26 and up, overlays must use TYPE_APPLICATION_OVERLAY; older versions use
         * TYPE_PHONE.
         */
        @JvmField
        val FLAG: Int = if (Build.VERSION.SDK_INT >= 26) WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                else @Suppress("DEPRECATION") WindowManager.LayoutParams.TYPE_PHONE

        /**
         * Below API 23 the overlay permission is granted at install, so this is always true there
         * and start never asks.
         */
        @JvmStatic
        fun hasPermission(context: Context): Boolean = Build.VERSION.SDK_INT < 23 || Settings.canDrawOverlays(context)

        @JvmStatic
        fun requestPermission(activity: Activity) {
            if (Build.VERSION.SDK_INT >= 23) activity.startActivityForResult(Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + activity.packageName)), REQUEST_CODE)
        }

        /**
         * Turns chat heads on, asking for the overlay permission first when it is missing.
         */
        @JvmStatic
        fun start(activity: Activity) {
            if (hasPermission(activity)) App.getApp(activity).prefs.setChatHeadEnabled(true)
            else requestPermission(activity)
        }

        /**
         * Returns true when the result belongs to requestPermission; chat heads are then on only if
         * the permission was granted.
         */
        @JvmStatic
        fun handleActivityResult(activity: Activity, requestCode: Int): Boolean {
            if (requestCode != REQUEST_CODE) return false
            // The permission is checked again here instead of reading the result code, so the
            // setting matches what the user actually chose.
            App.getApp(activity).prefs.setChatHeadEnabled(hasPermission(activity))
            return true
        }
    }

    /**
     * The view fields are public so that listeners in other classes can reach them; each is null
     * while no head is shown.
     */
    @JvmField
    var leftLabel: TextView? = null
    @JvmField
    var rightLabel: TextView? = null
    @JvmField
    var hintLabel: TextView? = null
    @JvmField
    var chatHeadView: View? = null
    @JvmField
    var layoutParams: WindowManager.LayoutParams? = null
    /**
     * The thread of the head on screen, which a "remove" request is compared with.
     */
    private var threadId = 0L

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (Build.VERSION.SDK_INT >= 26) {
            // On API 26 and up the service runs in the foreground under the quiet "persistent"
            // channel, which App creates at start-up.
            startForeground(5, NotificationCompat.Builder(this, "persistent")
                    .setSmallIcon(R.drawable.ic_notification)
                    .setContentTitle(getString(R.string.app_name))
                    .setPriority(NotificationCompat.PRIORITY_MIN)
                    .build())
        }
        if (intent == null) {
            if (chatHeadView == null) stopSelf()
            return START_NOT_STICKY
        }
        if (intent.getBooleanExtra("remove", false)) {
            // A head for thread 7 stays on screen when the request names thread 9; a request with
            // no threadId reads as 0.
            if (chatHeadView == null || intent.getLongExtra("threadId", 0) == threadId) stopSelf()
            return START_NOT_STICKY
        }
        // A missing msgId reads as row 0; no matching row gives null, and use closes the cursor
        // either way.
        val message = contentResolver.query(ContentUris.withAppendedId(Provider.contentUri, intent.getLongExtra("msgId", 0)),
                null, null, null, null)?.use { if (it.moveToNext()) Message2(it) else null }
        // The permission is checked again because it can be revoked after the service starts, and
        // addView needs it.
        if (message == null || !hasPermission(this)) {
            if (chatHeadView == null) stopSelf()
            return START_NOT_STICKY
        }
        showHead(message)
        return START_NOT_STICKY
    }

    private fun showHead(message: Message2) {
        // The old head is removed first, so there is never more than one overlay window.
        removeHead()
        threadId = message.threadId
        val app = App.getApp(this)
        // Falls back from the contact's name to the message address, then to an empty string.
        val name = app.getConversationContactCache().getContact(message.threadId)?.name ?: message.address ?: ""
        val text = name + "\n" + message.getPreviewText(this)
        // A stored X of 0 means the head sits at the left edge.
        val onLeft = app.prefs.getChatHeadX() == 0

        val root = LinearLayout(this)
        root.orientation = LinearLayout.VERTICAL
        val row = LinearLayout(this)
        row.orientation = LinearLayout.HORIZONTAL
        row.gravity = Gravity.CENTER_VERTICAL
        // 56 dp turned into pixels; at density 2.0 this is 112 px.
        val size = (56 * resources.displayMetrics.density).toInt()
        val avatar = ImageView(this)
        avatar.setImageResource(R.drawable.avatar)
        avatar.setOnClickListener(QuickReplyClickListener(app, this, 0))
        val left = newLabel(text)
        val right = newLabel(text)
        left.setOnClickListener(NoInternetClickListener(this, message, 0))
        right.setOnClickListener(NoInternetClickListener(this, message, 0))
        // The label sits on the side away from the head's edge of the screen.
        left.visibility = if (onLeft) View.GONE else View.VISIBLE
        right.visibility = if (onLeft) View.VISIBLE else View.GONE
        row.addView(left)
        row.addView(avatar, LinearLayout.LayoutParams(size, size))
        row.addView(right)
        val hint = newLabel(getString(R.string.chatHead_close))
        hint.visibility = View.GONE
        hint.setOnClickListener(DialogActionClickListener(this, 0))
        root.addView(row)
        root.addView(hint)
        leftLabel = left
        rightLabel = right
        hintLabel = hint

        // FLAG_NOT_FOCUSABLE lets keys and the keyboard go to the app underneath, and TRANSLUCENT
        // keeps the transparent areas see-through.
        val params = WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                FLAG, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT)
        // START or END gravity places the window against the edge that the head belongs to.
        params.gravity = Gravity.TOP or (if (onLeft) Gravity.START else Gravity.END)
        // Read straight from the shared preferences under "chatHeadY", as pixels from the top; 100
        // when nothing is stored.
        params.y = app.prefs.prefs.getInt("chatHeadY", 100)
        val windowManager = getSystemService(Context.WINDOW_SERVICE) as WindowManager
        // Dragging the head moves it; letting go snaps it to the nearer side; a tap toggles the label.
        avatar.setOnTouchListener(ChatHeadTouchListener(Ref.FloatRef(), Ref.FloatRef(), Ref.BooleanRef(),
                ViewConfiguration.get(this).scaledTouchSlop, this, app, windowManager, resources.displayMetrics))
        windowManager.addView(root, params)
        chatHeadView = root
        layoutParams = params
    }

    private fun newLabel(text: String): TextView {
        val label = TextView(this)
        label.text = text
        // Three lines fit the name plus two lines of the preview.
        label.maxLines = 3
        label.setBackgroundResource(R.drawable.bg_dialog)
        val padding = (8 * resources.displayMetrics.density).toInt()
        label.setPadding(padding, padding, padding, padding)
        return label
    }

    private fun removeHead() {
        // The window is removed from WindowManager before the fields are cleared, because an
        // overlay stays on screen until it is removed.
        chatHeadView?.let { (getSystemService(Context.WINDOW_SERVICE) as WindowManager).removeView(it) }
        chatHeadView = null
        layoutParams = null
        leftLabel = null
        rightLabel = null
        hintLabel = null
    }

    /**
     * Removing the head here keeps the overlay from outliving the service.
     */
    override fun onDestroy() {
        removeHead()
        super.onDestroy()
    }
}
