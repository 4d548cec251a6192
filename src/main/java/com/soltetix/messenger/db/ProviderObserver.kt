/*
 * Forwards each change reported on the observed URI as a change on Provider.threadsUri, so
 * thread-list cursors re-query.
 */
package com.soltetix.messenger.db

import android.content.Context
import android.database.ContentObserver
import android.os.Handler

class ProviderObserver(private val context: Context, handler: Handler) :
    ContentObserver(handler) {

    override fun onChange(selfChange: Boolean) {
        context.contentResolver.notifyChange(Provider.threadsUri, null)
    }
}
