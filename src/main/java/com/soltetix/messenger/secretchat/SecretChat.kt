package com.soltetix.messenger.secretchat

import android.content.ContentUris
import android.content.Context
import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper
import com.soltetix.messenger.db.Provider
import messenger.messenger.messenger.messenger.R
import timing.TimeRange
import java.util.concurrent.ConcurrentHashMap

/**
 * Secret threads: a thread is secret while "chatSecret<threadId>" is set in [prefs]. Each message
 * sent in one is deleted through the Provider [timeout] seconds after sending.
 */
class SecretChat(@JvmField val context: Context) {
    @JvmField val prefs: SharedPreferences? = context.getSharedPreferences("secretChat", Context.MODE_PRIVATE)

    /**
     * Pending deletions by message id: rangeStart is the message's thread id, rangeEnd the time
     * (ms) it is deleted at.
     */
    @JvmField var timeRanges: MutableMap<Long, TimeRange>? = ConcurrentHashMap()

    private val handler = Handler(Looper.getMainLooper())

    /** Secret chats are offered in the chat menu. */
    val isEnabled: Boolean = true

    val onIcon: Int = R.drawable.ic_secretchat_on
    val offIcon: Int = R.drawable.ic_secretchat_off

    /** Seconds a sent message lives in a secret thread (10, 30 or 60; 30 until one is chosen). */
    val timeout: Int
        get() = prefs?.getInt("secretChat_deleteInSeconds", 30) ?: 30

    fun isSecretThread(threadId: Long): Boolean {
        return prefs?.getBoolean("chatSecret$threadId", false) == true
    }

    /**
     * Called once a message has been stored as sent. In a secret thread its deletion is scheduled
     * after [timeout] seconds; in other threads nothing happens.
     */
    fun addMessage(threadId: Long, messageId: Long) {
        if (!isSecretThread(threadId)) return

        val delay = timeout * 1000L
        timeRanges?.put(messageId, TimeRange().apply {
            rangeStart = threadId
            rangeEnd = System.currentTimeMillis() + delay
        })

        handler.postDelayed({
            // A timer dropped meanwhile (secret chat turned off) has deleted its message already.
            if (timeRanges?.remove(messageId) != null) {
                context.contentResolver.delete(ContentUris.withAppendedId(Provider.contentUri, messageId), null, null)
            }
        }, delay)
    }
}
