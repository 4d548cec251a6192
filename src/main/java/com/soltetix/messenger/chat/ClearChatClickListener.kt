package com.soltetix.messenger.chat

import android.content.ContentUris
import android.view.View
import com.soltetix.messenger.db.Provider

/**
 * The menu's clear-chat button: closes the menu, deletes every message of the open thread and
 * reloads the list.
 */
class ClearChatClickListener(val activity: ChatActivity, val fragment: ChatMenuFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        if (activity.isMenuOpen) activity.toggleMenu()
        activity.contentResolver.delete(ContentUris.withAppendedId(Provider.threadUri, activity.threadId), null, null)
        activity.messagesFragment?.refreshMessages(activity.threadId)
    }
}
