/*
 * Runs the chat compose bar: a message field plus send, microphone, emoji, sticker, attach,
 * translate and SIM buttons, whose visibility and tint follow the text and the host's panel mode.
 * onActivityCreated wires every listener and installs a TextWatcher that re-evaluates the bar on
 * each edit. When the field starts empty, a CursorLoader restores the oldest type-3 row for the
 * chat address, and onLoadFinished deletes that row. onPause writes non-blank text back as such a
 * row when the activity is finishing. subscriptionInfos is only assigned in onActivityCreated, so
 * the methods that read it must run after that.
 */
package com.soltetix.messenger.chat

import android.app.Activity
import android.content.ContentUris
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.os.Build
import android.os.Bundle
import android.speech.RecognizerIntent
import android.telephony.SmsMessage
import android.telephony.SubscriptionInfo
import android.text.Editable
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.loader.app.LoaderManager
import androidx.loader.content.CursorLoader
import androidx.loader.content.Loader

import app.wifidirect.ConnectOrInviteClickListener

import app.ui3.ApiLevel
import app.ui3.BaseAdActivity
import app.ui3.ChatHost

import com.soltetix.messenger.App
import com.soltetix.messenger.db.Provider
import com.soltetix.messenger.utils.ImeEditText

import app.chat.ui.ActionClickListener
import app.chat.ui.ChatBaseActivity
import app.chat.ui.FragmentClickListener
import app.chat.ui.MenuClickListener
import app.chat.ui.MultiActionClickListener
import app.chat.ui.MultiClickListener
import app.chat.ui.OptionClickListener
import app.chat.ui.PickerClickListener
import app.chat.ui.SendMessageClickListener

import app.messages.model.Message2

import settings.translation.TranslationHelper

import messenger.messenger.messenger.messenger.R

/**
 * Serves as the loader callback for its own type-3 query, started with loader id 1.
 */
class ChatInputFragment : Fragment(R.layout.fragment_chat_input), LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Reading this before onActivityCreated assigns it throws
     * UninitializedPropertyAccessException. The watcher and selectSubscription both read it.
     */
    lateinit var subscriptionInfos: List<SubscriptionInfo>

    /**
     * Colour passed to every setColorFilter call in updateButtonTints. Set it before that method
     * runs.
     */
    var tintColor = 0

    /**
     * Stays -1 unless selectSubscription runs. That happens at start only on API 22+ with more
     * than one subscription.
     */
    var currentSubscriptionId = -1

    fun getMessageInput(): ImeEditText = requireView().findViewById(R.id.editText_message)

    /**
     * The null-safe fallback yields "" when the field has no text.
     */
    val messageText: String
        get() = requireView().findViewById<EditText>(R.id.editText_message).text?.toString() ?: ""

    /**
     * The watcher clears this once the field matches neither its text nor its translatedText.
     */
    var draft: TranslationHelper? = null

    fun updateSendIcon(isScheduledMessage: Boolean) {
        requireView().findViewById<ImageButton>(R.id.button_send).setImageResource(if (isScheduledMessage) R.drawable.ic_send_scheduled else R.drawable.ic_send_grey)
    }

    fun selectSubscription(info: SubscriptionInfo, showToast: Boolean) {
        currentSubscriptionId = info.subscriptionId
        // one SIM icon per subscription, in list order
        requireView().findViewById<ImageButton>(R.id.button_sim).setImageResource(subscriptionInfos.indexOf(info) + R.drawable.ic_sim_1)
        if (showToast) Toast.makeText(requireContext(), info.displayName, Toast.LENGTH_LONG).show()
    }

    /**
     * Moves the caret to the end of the new text.
     */
    fun setMessageText(value: String) = requireView().findViewById<EditText>(R.id.editText_message).setText(value).also {
        requireView().findViewById<EditText>(R.id.editText_message).setSelection(requireView().findViewById<EditText>(R.id.editText_message).text.length)
    }

    fun updateButtonTints() {
        val activity = activity ?: return
        // Hosts that are not a ChatHost count as mode 0.
        val mode = if (activity is ChatHost) activity.panelMode else 0
        // Decides the tint for each button separately from the mode. For example, in mode 3 with
        // an empty field, only the sticker button and the four buttons below stay tinted. Emoji
        // and microphone are cleared, and so is attach.
        if (requireView().findViewById<EditText>(R.id.editText_message).text?.isNotEmpty() == true || mode == 0 || mode == 1 || mode == 2) {
            requireView().findViewById<ImageButton>(R.id.button_emoji).setColorFilter(tintColor)
        } else {
            requireView().findViewById<ImageButton>(R.id.button_emoji).clearColorFilter()
        }
        if (mode == 0 || mode == 1 || mode == 3) {
            requireView().findViewById<ImageButton>(R.id.button_sticker).setColorFilter(tintColor)
        } else {
            requireView().findViewById<ImageButton>(R.id.button_sticker).clearColorFilter()
        }
        if (mode == 0 || mode == 1 || mode == 4) {
            requireView().findViewById<ImageView>(R.id.imageView_attach).setColorFilter(tintColor)
        } else {
            requireView().findViewById<ImageView>(R.id.imageView_attach).clearColorFilter()
        }
        if (mode == 0 || mode == 1) {
            requireView().findViewById<ImageButton>(R.id.button_microphone).setColorFilter(tintColor)
        } else {
            requireView().findViewById<ImageButton>(R.id.button_microphone).clearColorFilter()
        }
        // Send, voice-send, translate and SIM are tinted in every mode.
        requireView().findViewById<ImageButton>(R.id.button_send).setColorFilter(tintColor)
        requireView().findViewById<ImageButton>(R.id.button_sendVoice).setColorFilter(tintColor)
        requireView().findViewById<ImageButton>(R.id.button_translate).setColorFilter(tintColor)
        requireView().findViewById<ImageButton>(R.id.button_sim).setColorFilter(tintColor)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val activity = activity ?: return

        if (activity is ChatHost) {
            requireView().findViewById<Button>(R.id.button_attach).setOnClickListener(PickerClickListener(activity, 0))
        }
        requireView().findViewById<EditText>(R.id.editText_message).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                // Nothing is updated when the activity is not a BaseAdActivity or getApp returns
                // null.
                if ((this@ChatInputFragment.activity as? BaseAdActivity)?.getApp()?.let { app ->
                        requireView().findViewById<ImageButton>(R.id.button_microphone).isVisible = s.isEmpty()
                        requireView().findViewById<ImageButton>(R.id.button_translate).isVisible = s.isNotEmpty() && app.prefs.isTranslate
                        requireView().findViewById<ImageButton>(R.id.button_sim).isVisible = s.isNotEmpty() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1 && subscriptionInfos.size > 1
                        requireView().findViewById<ImageButton>(R.id.button_send).isVisible = s.isNotEmpty()
                        // calculateLength returns the message count at index 0 and the remaining
                        // code units at index 2. The counter shows "remaining/count" only when
                        // text spans several messages or 20 or fewer units remain. For example,
                        // 150 GSM characters leave 10, showing "10/1". 100 characters leave 60, so
                        // the counter stays blank.
                        val parts = SmsMessage.calculateLength(s, false)
                        val counted = parts.size >= 4 && (parts[0] > 1 || parts[2] <= 20)
                        requireView().findViewById<TextView>(R.id.textView_counter).text = if (counted) "${parts[2]}/${parts[0]}" else ""
                        requireView().findViewById<ImageButton>(R.id.button_sticker).isVisible = s.isEmpty() && app.stickerManager.shouldImportAssets()
                        requireView().findViewById<FrameLayout>(R.id.layout_attach).isVisible = s.isEmpty() && ApiLevel.isApi21OrLater
                        app.emojiHelper.applyEmojiSpans(s)
                        // An empty field stays on one ellipsized line so a long hint is cut off.
                        // With text, it grows to four lines.
                        requireView().findViewById<EditText>(R.id.editText_message).maxLines = if (s.isEmpty()) 1 else 4
                        requireView().findViewById<EditText>(R.id.editText_message).ellipsize = if (s.isEmpty()) TextUtils.TruncateAt.END else null
                        updateButtonTints()

                        if (s.toString() != draft?.text && s.toString() != draft?.translatedText) draft = null
                    } == null) return
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })
        // The attach layout is kept hidden below API 21. The watcher applies the same API check.
        if (!ApiLevel.isApi21OrLater) requireView().findViewById<FrameLayout>(R.id.layout_attach).isVisible = false
        // Without a ChatActivity the list is empty, so every SIM size check fails and the SIM
        // button stays hidden.
        subscriptionInfos = (activity as? ChatActivity)?.getApp()?.subscriptions
            ?: emptyList()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1 && subscriptionInfos.size > 1) {
            // Prefers the subscription whose id matches the saved preference, otherwise the first
            // in the list.
            val info = subscriptionInfos.firstOrNull { info -> (activity as? ChatActivity)?.getApp()?.let { info.subscriptionId == it.prefs.subscriptionId } ?: false } ?: subscriptionInfos.first()
            selectSubscription(info, false)
            requireView().findViewById<ImageButton>(R.id.button_sim).setOnClickListener(MultiClickListener(this, 1))
        }
        // Translate and SIM start hidden even after a subscription is selected. The watcher shows
        // them once text is typed.
        requireView().findViewById<ImageButton>(R.id.button_translate).isVisible = false
        requireView().findViewById<ImageButton>(R.id.button_translate).setOnClickListener(ConnectOrInviteClickListener(this, activity, 1))
        requireView().findViewById<ImageButton>(R.id.button_sim).isVisible = false
        requireView().findViewById<ImageButton>(R.id.button_microphone).setOnClickListener(ActionClickListener(activity, this, 1))
        requireView().findViewById<ImageButton>(R.id.button_send).setOnClickListener(SendMessageClickListener(this, activity))
        requireView().findViewById<ImageButton>(R.id.button_closeVoice).setOnClickListener(app.ui3.ActionClickListener(activity, 3))
        requireView().findViewById<ImageButton>(R.id.button_sendVoice).setOnClickListener(FragmentClickListener(this, 1))
        requireView().findViewById<ImageButton>(R.id.button_emoji).setOnClickListener(MenuClickListener(activity, 1))
        // The sticker button is wired only when stickerManager.shouldImportAssets() is true,
        // otherwise it is hidden.
        if (App.get(activity).stickerManager.shouldImportAssets()) {
            requireView().findViewById<ImageButton>(R.id.button_sticker).setOnClickListener(MultiActionClickListener(activity, 1))
        } else {
            requireView().findViewById<ImageButton>(R.id.button_sticker).isVisible = false
        }
        // An optional "hint" argument replaces the layout's hint.
        arguments?.getString("hint")?.let { hint -> requireView().findViewById<EditText>(R.id.editText_message).hint = hint }
        requireView().findViewById<EditText>(R.id.editText_message).setOnClickListener(OptionClickListener(activity, 1))
        requireView().findViewById<ImeEditText>(R.id.editText_message).setImeListener { keyCode, _ ->
            // back key leaves any special input mode first
            val host = activity as? ChatHost
            // Returning true consumes the back key. Returning false leaves the key to default
            // handling.
            if (host != null && keyCode == KeyEvent.KEYCODE_BACK && host.panelMode != 0) {
                host.setPanelMode(0)
                true
            } else false
        }
        // Content committed through the keyboard goes straight to sendMultimedia as its content
        // URI.
        requireView().findViewById<ImeEditText>(R.id.editText_message).setRichContentListener { info ->
            (activity as? ChatBaseActivity)?.sendMultimedia(info.contentUri)
        }
        // These flags stop the keyboard from switching to full-screen extract mode.
        requireView().findViewById<ImeEditText>(R.id.editText_message).imeOptions = EditorInfo.IME_FLAG_NO_EXTRACT_UI or EditorInfo.IME_FLAG_NO_FULLSCREEN
        requireView().findViewById<ImeEditText>(R.id.editText_message).setRawInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES)
        // Loading only into an empty field keeps restored or retained text from being overwritten.
        // The chat address is passed as "number".
        if (messageText.isEmpty() && activity is ChatBaseActivity) LoaderManager.getInstance(this).initLoader(1, bundleOf("number" to activity.address), this)
    }

    /**
     * Request code 1 is the speech result. The first recognized phrase replaces the field text.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // speech recognition result
            1 -> if (resultCode == Activity.RESULT_OK) data?.let { result ->
                result.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)?.takeIf { it.size > 0 }?.let { setMessageText(it[0]) }

                // Logged for every OK result carrying data, even when the result list is empty.
                context?.let { App.logEvent(it, App.AnalyticsEvent.SpeechToText) }
            }
        }
        // super runs for every request code, including 1.
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreateLoader(id: Int, args: Bundle?): Loader<Cursor> {
        // "LIMIT 1" rides on the sort order, so only the row with the earliest date comes back. A
        // missing "number" argument binds an empty address.
        return CursorLoader(
            requireContext(),
            Provider.contentUri,
            null,
            "address=? AND type=3",
            arrayOf(args?.getString("number").orEmpty()),
            "date LIMIT 1"
        )
    }

    override fun onLoaderReset(loader: Loader<Cursor>) {
    }

    override fun onLoadFinished(loader: Loader<Cursor>, data: Cursor?) {
        // An empty cursor leaves the field unchanged.
        if (data?.moveToNext() != true) return
        val message = Message2(data)
        setMessageText(message.body.orEmpty())

        activity?.let { activity ->
            activity.contentResolver.delete(ContentUris.withAppendedId(Provider.contentUri, message.messageId), null, null)

            // Switches the host to panel mode 1 after a 500 ms delay.
            if (activity is ChatBaseActivity) requireView().findViewById<EditText>(R.id.editText_message).postDelayed({ activity.setPanelMode(1) }, 500L)
        }
    }

    override fun onPause() {
        super.onPause()
        val activity = activity as? ChatBaseActivity ?: return
        // Saves only non-blank text, only while the activity is finishing, and only for a known
        // thread (threadId not 0).
        if (messageText.isBlank() || !activity.isFinishing || activity.threadId == 0L) return
        // Inserts a type-3 row under the thread URI with read=1 and the current time. This is the
        // row the loader query matches on the next open.
        activity.contentResolver.insert(ContentUris.withAppendedId(Provider.threadUri, activity.threadId), ContentValues(10).apply {
            put("address", activity.address)
            put("date", System.currentTimeMillis())
            put("read", 1)
            put("body", messageText)
            put("type", 3)
            put("transport_type", 0)
        })
    }

    companion object {
        const val NO_FLAGS = 0
    }
}
