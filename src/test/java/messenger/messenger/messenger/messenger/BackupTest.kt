/*
 * Runs the backup settings screen end to end against a local HTTP server that DriveBackupHelper is
 * pointed at, using the seeded telephony provider and the app's own message store. setUp registers
 * a Google account and wipes the app's message table. It installs a WorkManager and seeds five SMS
 * and one MMS, then syncs them so the store holds six rows. Each test clicks views on a
 * SettingsBackupActivity. The helpers signIn, backUp, restore and chooseFrequency end by polling
 * with waitFor, which runs the main looper between checks because uploads, listings and restores
 * finish on other threads. messages() snapshots the store as a set, so before/after comparisons
 * ignore row order.
 */
package messenger.messenger.messenger.messenger

import android.accounts.Account
import android.accounts.AccountManager
import android.app.Activity
import android.app.Dialog
import android.content.ContentValues
import android.net.Uri
import android.os.Looper
import android.provider.Telephony
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import androidx.work.Configuration
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import app.backup.DriveBackupHelper
import app.messages.model.DatabaseHelper
import com.android.providers.telephony.SystemMessageStore
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.api.services.drive.model.File as DriveFile
import com.google.gson.Gson
import com.soltetix.messenger.App
import com.soltetix.messenger.backup.SettingsBackupActivity
import com.soltetix.messenger.db.Provider
import com.soltetix.messenger.db.SyncService
import drive.StandInDriveServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.text.DateFormat
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class BackupTest {
    /**
     * The application instance Robolectric creates for each test; it is used for content resolver,
     * account and WorkManager access.
     */
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Started in setUp and stopped in tearDown; its files list records every upload, and add lets
     * a test place files there directly.
     */
    private val drive = StandInDriveServer()
    /**
     * Bytes written into the MMS image part; the backup test expects them Base64-encoded in the
     * JSON, and the restore test compares the restored part with them byte for byte.
     */
    private val image = byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte(), 1, 2, 3)

    @Before
    fun setUp() {
        // Registers one provider for the sms, mms and mms-sms authorities so the Telephony URIs
        // below resolve in the test process.
        Robolectric.setupContentProvider(SystemMessageStore::class.java, "sms;mms;mms-sms")
        // Must be set before any Drive request, so every call the helper makes goes to the local
        // server.
        DriveBackupHelper.rootUrl = drive.start()
        shadowOf(AccountManager.get(app)).addAccount(Account(EMAIL, "com.google")) // the device's Google account
        DatabaseHelper.getInstance(app).db.delete("message", null, null) // the app's store outlives a test
        // WorkManager's initializer runs from a startup provider at process start, which Robolectric does not start
        val configuration = Configuration.Builder().build()
        // setDelegate makes WorkManager.getInstance(app) return this instance, which the frequency
        // test queries for the unique "backup" work.
        WorkManagerImpl.setDelegate(WorkManagerImpl(app, configuration, WorkManagerTaskExecutor(configuration.taskExecutor)))
        // Five SMS in two threads and one MMS (text and image parts), synced into the app's store as the app does
        val resolver = app.contentResolver
        // i 0..2 come from ALICE and i 3..4 from BOB; type alternates 1, 2, 1, 2, 1 via 1 + i % 2;
        // dates are a minute apart, e.g. i = 4 gives 1_700_000_240_000.
        for (i in 0 until 5) {
            resolver.insert(Telephony.Sms.CONTENT_URI, ContentValues().apply {
                put("address", if (i < 3) ALICE else BOB); put("body", "sms $i"); put("date", 1_700_000_000_000L + i * 60_000)
                put("type", 1 + i % 2); put("read", 1)
            })
        }
        // Resolving ALICE's thread after the SMS inserts lets the MMS land in the same thread as
        // her three texts.
        val aliceThread = Telephony.Threads.getOrCreateThreadId(app, ALICE)
        // MMS dates are in seconds, unlike the millisecond SMS dates above; lastPathSegment is the
        // new row's id, used to build the addr and part URIs.
        val mms = resolver.insert(Telephony.Mms.CONTENT_URI, ContentValues().apply {
            put("thread_id", aliceThread); put("date", 1_700_000_400L); put("msg_box", 1); put("read", 1); put("st", 0)
        })!!.lastPathSegment
        // Type 137 is the MMS PDU code for the sender address.
        resolver.insert(Uri.parse("content://mms/$mms/addr"), ContentValues().apply { put("address", ALICE); put("type", 137) })
        resolver.insert(Uri.parse("content://mms/$mms/part"), ContentValues().apply { put("ct", "text/plain"); put("text", "mms text") })
        // The part row is inserted first and its URI opened for writing, so the image bytes become
        // the part's stored data.
        resolver.openOutputStream(resolver.insert(Uri.parse("content://mms/$mms/part"), ContentValues().apply { put("ct", "image/png") })!!)!!
            .use { it.write(image) }
        // Both threads must be synced; the check below expects 5 SMS + 1 MMS = 6 rows in the app's
        // store.
        SyncService.syncThread(app, aliceThread)
        SyncService.syncThread(app, Telephony.Threads.getOrCreateThreadId(app, BOB))
        assertEquals(6, messages().size)
    }

    @After
    fun tearDown() {
        drive.stop()
    }

    @Test
    fun switchSignsInWithDriveScopeAndOutAgain() {
        val activity = Robolectric.buildActivity(SettingsBackupActivity::class.java).setup().get()
        assertFalse(activity.findViewById<SwitchCompat>(R.id.switch_backup).isChecked)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.layout_account).visibility)
        // without a Google account on the device the sign-in is cancelled and the switch turns back off
        shadowOf(AccountManager.get(app)).removeAllAccounts()
        signIn(activity)
        assertFalse(activity.findViewById<SwitchCompat>(R.id.switch_backup).isChecked)
        assertFalse(activity.backup.isLoggedIn())

        shadowOf(AccountManager.get(app)).addAccount(Account(EMAIL, "com.google"))
        signIn(activity)
        assertTrue(activity.findViewById<SwitchCompat>(R.id.switch_backup).isChecked)
        assertEquals(EMAIL, activity.findViewById<TextView>(R.id.textView_account).text.toString())
        assertTrue(activity.backup.isLoggedIn())

        // With the switch already on, a second click signs out; idle lets the sign-out callbacks
        // run before the checks.
        activity.findViewById<SwitchCompat>(R.id.switch_backup).performClick()
        idle()
        assertNull(GoogleSignIn.getLastSignedInAccount(app))
        assertFalse(activity.backup.isLoggedIn())
        assertFalse(activity.findViewById<SwitchCompat>(R.id.switch_backup).isChecked)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.layout_account).visibility)
    }

    @Test
    fun backupNowUploadsTheStoreAndShowsItsDate() {
        val activity = Robolectric.buildActivity(SettingsBackupActivity::class.java).setup().get()
        signIn(activity)
        backUp(activity)

        // single() fails unless exactly one file was uploaded.
        val uploaded = drive.files.single()
        assertEquals("smsbackup.json", uploaded.metadata["name"])
        assertEquals(listOf("appDataFolder"), uploaded.metadata["parents"])
        @Suppress("UNCHECKED_CAST")
        val json = Gson().fromJson(String(uploaded.content), Map::class.java) as Map<String, Any>
        // count0 and count1 hold the SMS and MMS counts, and keys "0" and "1" hold the matching
        // message lists.
        assertEquals(5.0, json["count0"])
        assertEquals(1.0, json["count1"])
        @Suppress("UNCHECKED_CAST")
        val sms = json["0"] as List<Map<String, Any?>>
        // Sets are compared so the order of messages in the file does not matter.
        assertEquals((0 until 5).map { "sms $it" }.toSet(), sms.map { it["body"] }.toSet())
        assertEquals(setOf(ALICE, BOB), sms.map { it["address"] }.toSet())
        @Suppress("UNCHECKED_CAST")
        val mms = (json["1"] as List<Map<String, Any?>>).single()
        assertEquals("mms text", mms["body"])
        assertEquals(listOf(mapOf("mime" to "image/png", "data" to android.util.Base64.encodeToString(image, android.util.Base64.NO_WRAP))), mms["media"])

        @Suppress("UNCHECKED_CAST")
        val dateTime = (uploaded.metadata["appProperties"] as Map<String, String>)["dateTime"]
        val shown = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(App.fileTimestampFormat.parse(dateTime!!)!!)
        assertEquals(activity.getString(R.string.settings_backup_last, shown), activity.findViewById<TextView>(R.id.textView_status).text.toString())
        assertTrue(activity.findViewById<Button>(R.id.button_restore).isEnabled)
    }

    @Test
    fun lastBackupIsTheFirstListedFileWithADateTimeOrNone() {
        // With no files on the server, the status shows the "none" text and restore stays
        // disabled.
        val first = Robolectric.buildActivity(SettingsBackupActivity::class.java).setup().get()
        signIn(first)
        assertEquals(first.getString(R.string.settings_backup_last, first.getString(R.string.settings_backup_last_none)),
                first.findViewById<TextView>(R.id.textView_status).text.toString())
        assertFalse(first.findViewById<Button>(R.id.button_restore).isEnabled)

        // The dated file is added first and an undated one second, so the screen must pick the
        // first listed file that has a dateTime; add returns the file's metadata including its id.
        val dated = drive.add(mapOf("name" to "smsbackup.json", "parents" to listOf("appDataFolder"), "appProperties" to mapOf("dateTime" to "20240102_030405")), "{}".toByteArray())
        drive.add(mapOf("name" to "smsbackup.json", "parents" to listOf("appDataFolder")), "{}".toByteArray())
        // A fresh activity is built so the file listing runs again and sees both files.
        val activity = Robolectric.buildActivity(SettingsBackupActivity::class.java).setup().get()
        waitFor { activity.findViewById<Button>(R.id.button_restore).isEnabled }
        val shown = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(App.fileTimestampFormat.parse("20240102_030405")!!)
        assertEquals(activity.getString(R.string.settings_backup_last, shown), activity.findViewById<TextView>(R.id.textView_status).text.toString())
        // The restore button's tag holds the DriveFile that restore will download.
        assertEquals(dated["id"], (activity.findViewById<Button>(R.id.button_restore).tag as DriveFile).id)
    }

    @Test
    fun restoreBringsBackEveryMessageAfterTheStoreIsCleared() {
        // Snapshot taken before any backup so the restored store can be compared with it.
        val before = messages()
        val activity = Robolectric.buildActivity(SettingsBackupActivity::class.java).setup().get()
        signIn(activity)
        backUp(activity)
        // The app's store and both telephony tables are emptied so that every row seen afterwards
        // comes from the backup.
        app.contentResolver.delete(Provider.contentUri, null, null)
        app.contentResolver.delete(Telephony.Sms.CONTENT_URI, null, null)
        app.contentResolver.delete(Telephony.Mms.CONTENT_URI, null, null)
        assertEquals(0, messages().size)

        restore(activity)
        assertEquals(activity.getString(R.string.settings_backup_title), activity.findViewById<TextView>(R.id.textView_title).text.toString())
        assertEquals(before, messages())
        assertEquals(5, count(Telephony.Sms.CONTENT_URI))
        assertEquals(1, count(Telephony.Mms.CONTENT_URI))
        // The image part is found by content type; moveToNext is assumed to succeed because
        // restore must have written it.
        val part = app.contentResolver.query(Uri.parse("content://mms/part"), null, "ct='image/png'", null, null)!!
            .use { it.moveToNext(); it.getLong(it.getColumnIndexOrThrow("_id")) }
        assertTrue(image.contentEquals(app.contentResolver.openInputStream(Uri.parse("content://mms/part/$part"))!!.use { it.readBytes() }))
    }

    @Test
    fun restoreOfAFileFailingItsChecksumKeepsTheStore() {
        val before = messages()
        val activity = Robolectric.buildActivity(SettingsBackupActivity::class.java).setup().get()
        signIn(activity)
        backUp(activity)
        // Overwriting the first byte changes the content without touching the metadata, so the
        // download no longer matches its checksum.
        drive.files.single().content[0] = ' '.code.toByte()

        restore(activity)
        assertEquals("Failed to download backup file (checksum invalid)", activity.findViewById<TextView>(R.id.textView_status).text.toString())
        // A failed download must leave the store exactly as it was before the restore.
        assertEquals(before, messages())
    }

    @Test
    fun frequencyDialogStoresTheChoiceAndSchedulesTheWorker() {
        val activity = Robolectric.buildActivity(SettingsBackupActivity::class.java).setup().get()
        // Before any choice the screen shows frequencies[2].
        assertEquals(activity.frequencies[2], activity.findViewById<TextView>(R.id.textView_frequency).text.toString())

        chooseFrequency(activity, 1)
        assertEquals(1, activity.getApp().prefs.backupFrequency)
        assertEquals(activity.frequencies[1], activity.findViewById<TextView>(R.id.textView_frequency).text.toString())
        val work = WorkManager.getInstance(app).getWorkInfosForUniqueWork("backup").get().single()
        assertEquals(WorkInfo.State.ENQUEUED, work.state)
        // supplyAsync runs the WorkSpec read on a pool thread and get() blocks for it; index 1
        // must schedule periodic work with a one-day interval.
        assertEquals(TimeUnit.DAYS.toMillis(1), CompletableFuture.supplyAsync {
            WorkManagerImpl.getInstance(app).workDatabase.workSpecDao().getWorkSpec(work.id.toString())!!.intervalDuration }.get())

        // Choosing index 0 stores 0 and cancels the unique "backup" work instead of rescheduling
        // it.
        chooseFrequency(activity, 0)
        assertEquals(0, activity.getApp().prefs.backupFrequency)
        assertEquals(WorkInfo.State.CANCELLED, WorkManager.getInstance(app).getWorkInfosForUniqueWork("backup").get().single().state)
    }

    /** Taps the switch and hands the sign-in screen's answer back: it signs in the device's Google account, if there is one. */
    private fun signIn(activity: SettingsBackupActivity) {
        activity.findViewById<SwitchCompat>(R.id.switch_backup).performClick()
        // The switch starts the sign-in screen for result with request code 1.
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(1, request.requestCode)
        @Suppress("UNCHECKED_CAST")
        val screen = shadowOf(Robolectric.buildActivity(Class.forName(request.intent.component!!.className) as Class<Activity>, request.intent).setup().get())
        shadowOf(activity).receiveResult(request.intent, screen.resultCode, screen.resultIntent)
        // Done when the sign-in was refused (switch off) or the status has moved past the "..."
        // placeholder it shows while the last backup is looked up.
        waitFor { !activity.findViewById<SwitchCompat>(R.id.switch_backup).isChecked ||
                activity.findViewById<TextView>(R.id.textView_status).text.toString() != activity.getString(R.string.settings_backup_last, "...") }
    }

    private fun backUp(activity: SettingsBackupActivity) {
        activity.findViewById<Button>(R.id.button_backup).performClick()
        // The restore button is enabled only once the screen has learnt of the new file, so this
        // also waits for the status update.
        waitFor { drive.files.isNotEmpty() && activity.findViewById<Button>(R.id.button_restore).isEnabled }
    }

    private fun restore(activity: SettingsBackupActivity) {
        activity.findViewById<Button>(R.id.button_restore).performClick()
        // The progress bar is hidden when restore ends, whether it succeeded or failed.
        waitFor { activity.findViewById<ProgressBar>(R.id.progressBar).visibility == View.GONE }
    }

    private fun chooseFrequency(activity: SettingsBackupActivity, which: Int) {
        activity.findViewById<View>(R.id.layout_frequency).performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // performItemClick with position which picks that frequency as a tap on the list row
        // would.
        dialog.listView.performItemClick(null, which, which.toLong())
        idle()
        // The dialog must close on its own after a choice.
        assertFalse((dialog as Dialog).isShowing)
    }

    /** The app's store as (transport, address, body, date) rows. */
    private fun messages(): Set<List<Any?>> = app.contentResolver.query(Provider.contentUri, null, null, null, null)!!.use {
        // generateSequence stops at the first null, returned once the cursor is exhausted; rows
        // are (transport_type, address, body, date).
        generateSequence { if (it.moveToNext()) listOf(it.getInt(it.getColumnIndexOrThrow("transport_type")),
                it.getString(it.getColumnIndexOrThrow("address")), it.getString(it.getColumnIndexOrThrow("body")),
                it.getLong(it.getColumnIndexOrThrow("date"))) else null }.toSet()
    }

    private fun count(uri: Uri) = app.contentResolver.query(uri, null, null, null, null)!!.use { it.count }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Polls for up to 20 seconds; each round runs queued main-looper tasks, then sleeps 20 ms so
     * background threads can progress, and fails with "timed out" after the deadline.
     */
    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (true) {
            idle()
            if (condition()) return
            assertTrue("timed out", System.currentTimeMillis() < end)
            Thread.sleep(20)
        }
    }

    companion object {
        /**
         * Used both for the device account and as the text expected in the account view after
         * sign-in.
         */
        const val EMAIL = "tester@example.com"
        const val ALICE = "+14155550101"
        const val BOB = "+14155550102"
    }
}
