/*
 * Sends an SMS invitation, carrying the app link, to the first phone number of each contact
 * selected in the invite screen, then closes that screen with an OK result. The sending runs off
 * the main thread in doInBackground. There each contact's number is formatted, mapped to a
 * conversation thread and handed to a SendSmsTask, which is run inline rather than started. Once
 * all contacts are done, onPostExecute on the main thread grants a month of premium in reward mode
 * and finishes the activity.
 */
package app.premium

import android.app.Activity
import android.os.AsyncTask
import android.provider.ContactsContract
import app.ui2.PhoneFormatter
import com.soltetix.messenger.App
import com.soltetix.messenger.chat.SendSmsTask
import com.soltetix.messenger.db.Provider
import com.soltetix.messenger.premium.InviteFriendsActivity
import java.util.Calendar
import messenger.messenger.messenger.messenger.R

class InviteContactsTask(
    private val activity: InviteFriendsActivity
) : AsyncTask<Unit, Unit, Unit>() {
    override fun doInBackground(vararg params: Unit?) {
        val message = this.activity.getString(
            R.string.chat_invitation_message,
            this.activity.getString(R.string.app_url)
        )
        this.activity.selectedIds.forEach { contactId ->
            this.activity.contentResolver.query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                arrayOf(ContactsContract.CommonDataKinds.Phone.NUMBER),
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + contactId,
                null,
                null
            )?.use { cursor ->
                if (cursor.moveToFirst()) {
                    val number = PhoneFormatter.toE164(this.activity, cursor.getString(0))
                    val client = Provider.getThreadId(this.activity, number)
                    val task = SendSmsTask(
                        this.activity,
                        client,
                        number,
                        message,
                        -1
                    )
                    // Called synchronously, so each send call returns before the next contact is
                    // queried.
                    task.doInBackground()
                }
            }
        }
    }

    override fun onPostExecute(result: Unit) {
        // In reward mode it stores the previously invited ids followed by the newly selected ones.
        // It sets premium to expire one calendar month from the current moment, replacing the
        // stored expiry rather than extending it.
        if (this.activity.rewardMode) {
            val merged = this.activity.invitedBefore.toMutableList()
            merged.addAll(this.activity.selectedIds)
            this.activity.getApp().prefs.setInvitedContactIds(merged)
            val calendar = Calendar.getInstance()
            calendar.add(Calendar.MONTH, 1)
            this.activity.getApp().prefs.premiumExpires = calendar.getTimeInMillis()
            App.logEvent(this.activity, App.AnalyticsEvent.FreeMonthActivated)
        }
        // The result is set and the screen closed only if the user has not already left it.
        if (!this.activity.isFinishing) {
            this.activity.setResult(Activity.RESULT_OK)
            this.activity.finish()
        }
    }
}
