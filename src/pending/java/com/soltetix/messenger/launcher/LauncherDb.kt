/*
 * Message provider that also lets messages sent through other apps pass its table selection, and
 * answers a stats URI with send counts per sending app.
 */
package com.soltetix.messenger.launcher

import android.database.Cursor
import android.database.DatabaseUtils
import android.net.Uri
import com.soltetix.messenger.AppLog
import com.soltetix.messenger.db.Database
import com.soltetix.messenger.db.MessageProvider

class LauncherDb : MessageProvider()
{
	/**
	 * Also selects messages sent through other apps (transport_type 2)
	 */
	override fun buildTableSelection(tableAlias: String): String
		   = "($tableAlias.transport_type=2 OR " + super.buildTableSelection(tableAlias) + ")"


	/**
	 * Code 20 returns one row per sender, ordered by largest _count first. Rows with
	 * transport_type 2 are grouped by their creator, and all other rows fall under this app's
	 * package name, quoted by sqlEscapeString.
	 */
	override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor? =
	try
	{
		when (MessagingUris.uriMatcher().match(uri))
		{
			20 -> Database
					.get(context!!)
					.db
					.query("message",
						   arrayOf("CASE transport_type WHEN 2 THEN creator ELSE "
								   + DatabaseUtils.sqlEscapeString(context!!.packageName) + " END AS creator", "COUNT(*) AS _count"),
						   selection, selectionArgs,
						   "CASE transport_type WHEN 2 THEN creator ELSE "
								   + DatabaseUtils.sqlEscapeString(context!!.packageName) + " END",
						   null,
						   "_count DESC")
					.apply {
						// Lets a cursor loader reload when a change is notified on this URI.
						setNotificationUri(context!!.contentResolver, MessagingUris.notificationUri())
					}
			else-> super.query(uri, projection, selection, selectionArgs, sortOrder)
		}
	}
	catch (e: Exception) {
		// Any failure is logged and returned as a null cursor instead of being thrown.
		AppLog.logError("LauncherDb.query", e)
		null
	}


	companion object
	{
		val statsUri: Uri = Uri.withAppendedPath(MessageProvider.MessagingUris.contentUri(), "stats")

		init
		{
			// Runs when the class loads and adds the message/stats path to the shared matcher
			// under code 20.
			MessageProvider.MessagingUris.uriMatcher().addURI("messenger.messenger.messenger.messenger.provider", "message/stats", 20)
		}
	}
}
