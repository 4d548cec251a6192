/*
 * Loads the SMS conversation list through a CursorLoader. When the app's conversation contact
 * cache reports itself stale, the thread ids of the rows are collected and passed to
 * ConversationContactCache.ContactLoadTask on the shared thread pool.
 */
package app.ui3

import android.database.Cursor
import android.os.AsyncTask
import android.os.Bundle
import android.provider.Telephony
import androidx.loader.app.LoaderManager
import androidx.loader.content.CursorLoader
import androidx.loader.content.Loader
import com.soltetix.messenger.SplashActivity
import com.soltetix.messenger.utils.ConversationContactCache
import java.util.ArrayList

public class ConversationLoaderCallbacks(private val activity: SplashActivity): LoaderManager.LoaderCallbacks<Cursor> {
        override fun onCreateLoader(id: Int, args: Bundle?): Loader<Cursor>
                = CursorLoader(activity, Telephony.Sms.Conversations.CONTENT_URI, null, null, null, null)

        override fun onLoaderReset(loader: Loader<Cursor>) { }
        override fun onLoadFinished(loader: Loader<Cursor>, data: Cursor?) {
            data ?: return
            val contactCache = activity.getApp().getConversationContactCache()

            if (contactCache.isStale()) {
                val threadIds = ArrayList<Long>()
                // A fresh cursor sits at -1, so reading on from here visits every row.
                var i = data.position

                while (data.moveToNext()) {
                    threadIds.add(data.getLong(data.getColumnIndex("thread_id")))
                }

                // Restoring the position leaves the cursor where the loader delivered it for any
                // other reader.
                data.moveToPosition(i)
                ConversationContactCache.ContactLoadTask(contactCache)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, *threadIds.toTypedArray())
            }
        }
    }
