/*
 * Chat screen that can send the typed text through another installed app. A loader over the stats
 * URI supplies per-app send counts, and onLoadFinished turns them into an ordered share-target
 * list. showShareDialog offers that list, fires a send intent to the chosen package and stores the
 * text in the thread as a transport_type 2 message created by that package, which feeds the same
 * counts.
 */
package com.soltetix.messenger.launcher

import android.content.ContentUris
import android.content.ContentValues
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.database.Cursor
import android.os.Bundle
import android.text.Editable
import android.view.View
import android.widget.ImageButton
import androidx.loader.content.CursorLoader
import androidx.loader.content.Loader
import com.google.android.material.snackbar.Snackbar
import com.soltetix.messenger.AppLog
import com.soltetix.messenger.ViewIds
import com.soltetix.messenger.chat.ChatActivity
import com.soltetix.messenger.db.MessageProvider
import com.soltetix.messenger.utils.ImeEditText

class LauncherChatActivity : ChatActivity()
{
    private val shareTargets = ArrayList<ApplicationInfo>()


    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)

        // Loader id 10 is the one handled by onCreateLoader and onLoadFinished here; other ids go
        // to the base class.
        supportLoaderManager.initLoader(10, null, this)
    }

    override fun updateShareButton(s: Editable)
    {
        super.updateShareButton(s)
        findViewById<ImageButton>(ViewIds.button_share).visibility = if (s.length == 0) View.GONE else View.VISIBLE
    }

    override fun showShareDialog()
    {
        setSelectionCount(0)

        val dialog = AppPickerDialog(this, shareTargets.toList(), selectedId)
        dialog.setOnDismissListener {
            // Nothing happens if the dialog is dismissed without a package chosen.
            dialog.selectedPackage?.let { packageName ->
            val et = findViewById<ImeEditText>(ViewIds.editText_message)
                val messageText = et.text.toString()
                // If anything in this block throws, the catch shows a snackbar instead; for
                // example, no activity may handle the intent, or the address may be empty for the
                // special-cased package. When the throw comes from building or starting the
                // intent, no row is inserted and the text stays in the box.
                try { startActivity(buildShareIntent(packageName, messageText))
                      selectedIndex = -1
                      val values = ContentValues(3)
                      values.put("address",        address())
                      values.put("body",           messageText)
                      // transport_type 2 with creator set to the chosen package is exactly what
                      // LauncherDb groups and counts.
                      values.put("transport_type", 2)
                      values.put("creator",        packageName)

                    contentResolver.insert(ContentUris.withAppendedId(
                            MessageProvider.MessagingUris.messagesUri(), threadId()), values)
                    findViewById<ImeEditText>(ViewIds.editText_message).setText("")
                    AppLog.logEvent(this, AppLog.AppEvent.LauncherSmsSent, "app", packageName)
                }
                catch (e: Exception) {
                    Snackbar.make(findViewById<ImeEditText>(ViewIds.editText_message),
                            "Failed to send message to $packageName",
                            Snackbar.LENGTH_LONG).show()
                }
            }
        }
        dialog.show()
    }


    private fun buildShareIntent(packageName: String, body: String) : Intent
    {
        when(packageName)
        {
            "com.whatsapp" ->
                 {
                     val number = address()
                     // For example, an address of +15551234 becomes 15551234 before the suffix is
                     // appended.
                     val to = if (number[0] == '+') number.substring(1) else number
                     return Intent(Intent.ACTION_SEND)
                            .setType("text/plain")
                            .putExtra(Intent.EXTRA_TEXT, body)
                            .putExtra("jid", to + "@s.whatsapp.net") //phone number without "+" prefix
                            .setPackage("com.whatsapp")
                 }
            else -> return Intent(Intent.ACTION_SEND)
                           .setType("text/plain")
                           .setPackage(packageName)
                           .putExtra(Intent.EXTRA_TEXT, body)
        }
    }


    override fun onCreateLoader(id: Int, args: Bundle?): Loader<Cursor>
    {
        return when(id)
               {
                   // The selection leaves out rows whose creator equals this app's own package
                   // name.
                   10 -> CursorLoader(this, LauncherDb.statsUri,  null,
                                      "creator<>?", arrayOf(packageName), null)
                   else -> super.onCreateLoader(id, args)
               }
    }

    override fun onLoadFinished(loader: Loader<Cursor>, cursor: Cursor?)
    {
        if (loader.id == 10)
        {
            // Rebuilt on every load: first apps with send counts, highest first, then the
            // remaining known apps in launcher_apps order; inactive apps and creators missing from
            // appInfos are skipped. For example, counts A=5 and B=2 with appInfos [C, B, A] give
            // [A, B, C].
            shareTargets.clear()
            val app = LauncherApp.get(this)
            while (cursor != null && cursor.moveToNext())
            {
                cursor.getString(cursor.getColumnIndex("creator"))?.let { app.appInfos[it] }?.let {
                    if (app.isLauncherAppActive(it.packageName)) shareTargets.add(it)
                }
            }
            app.appInfos.forEach { (_, appInfo) ->
                if (!shareTargets.contains(appInfo)) {
                    if (app.isLauncherAppActive(appInfo.packageName)) shareTargets.add(appInfo)
                }
            }

        }
        else  super.onLoadFinished(loader, cursor)
    }


    companion object
}
