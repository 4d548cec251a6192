/*
 * Counts the device's phone contacts in the background and shows the number in the profile
 * screen's friends statistic. doInBackground returns 0 when the app lacks its required permissions
 * or the query yields no cursor. Otherwise it queries phone rows that have a number, passes them
 * through ContactCursorHelper.deduplicateContacts and counts the resulting rows. onPostExecute
 * then writes that count into the friends text view on the main thread.
 */
package app.ui

import android.database.MatrixCursor
import android.os.AsyncTask
import android.provider.ContactsContract
import android.widget.TextView
import app.ui2.ContactCursorHelper
import com.soltetix.messenger.main.ProfileActivity
import messenger.messenger.messenger.messenger.R

class ContactCountTask(val profileActivity: ProfileActivity): AsyncTask<Unit, Unit, Int>() {

    override fun doInBackground(vararg params: Unit): Int {
        if(!profileActivity.getApp().hasRequiredPermissions())
            return 0

        profileActivity.contentResolver.query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                arrayOf(ContactsContract.CommonDataKinds.Phone.CONTACT_ID, ContactsContract.Contacts.DISPLAY_NAME,
                        ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.Contacts.PHOTO_URI),
                "${ContactsContract.Contacts.HAS_PHONE_NUMBER} = 1",
                null,
                "lower(${ContactsContract.Contacts.DISPLAY_NAME}) ASC").use { cursor ->
                    if(cursor != null)
                        return (ContactCursorHelper.deduplicateContacts(cursor, null) as MatrixCursor).count
                }

        return 0
    }

    override fun onPostExecute(result: Int?) {
        val color = profileActivity.findViewById<TextView>(R.id.textView_statsFriends)
        // A null result leaves the text empty instead of showing "null".
        color.text = result?.toString() ?: ""
    }

}
