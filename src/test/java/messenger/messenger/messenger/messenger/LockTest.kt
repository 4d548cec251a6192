/*
 * Drives the app's lock screens under Robolectric: setting and clearing a numeric code from the
 * lock settings, asking for the code when the app returns to the foreground, the timed reset, and
 * recording an intruder with a photo and location after a wrong code. Each test builds the next
 * activity from the intent the previous screen started. Where a screen started another for a
 * result, receiveResult passes that result back, so the settings screen sees what the code screen
 * returned. Preferences are read through the application object, so a value written by one screen
 * is seen by the next within the same test. Fake time passes only when idle runs the paused main
 * looper.
 */
package messenger.messenger.messenger.messenger

import android.Manifest
import android.content.Intent
import android.hardware.Camera
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.Vibrator
import android.view.View
import android.widget.Button
import android.widget.Switch
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.soltetix.messenger.App
import com.soltetix.messenger.lock.IntruderActivity
import com.soltetix.messenger.lock.IntruderSelfieDialog
import com.soltetix.messenger.lock.PasswordActivity
import com.soltetix.messenger.lock.PasswordResetActivity
import com.soltetix.messenger.lock.SettingsLockActivity
import com.soltetix.messenger.main.MainActivity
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
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowPausedAsyncTask
import org.robolectric.shadows.ShadowTelephony
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class LockTest {
    /**
     * A getter, so each access asks Robolectric for the current application instead of holding
     * one.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val prefs get() = App.getApp(app).prefs
    /**
     * Runs the paused main looper's queued and delayed tasks up to the given seconds of fake time;
     * with the default of zero only tasks already due run.
     */
    private fun idle(seconds: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    @Before
    fun setUp() {
        // Runs AsyncTask work at once on the calling thread instead of on an executor, keeping
        // each test single-threaded and its steps in order.
        ShadowPausedAsyncTask.overrideExecutor { it.run() }
    }

    /**
     * Registers camera id 0 as front-facing, so code looking for a front camera finds one; the
     * intruder tests call this first.
     */
    private fun frontCamera() = ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_FRONT })

    /**
     * Opens the code screen with the unlocking extra set to true and idles once, so work posted
     * during creation has run before anything is typed.
     */
    private fun unlockScreen(): PasswordActivity = Robolectric.buildActivity(PasswordActivity::class.java,
        Intent(app, PasswordActivity::class.java).putExtra("com.soltetix.messenger.EXTRA_UNLOCKING", true)).setup().get().also { idle() }

    /**
     * For each character, clicks the first visible key cell whose text equals it; a character with
     * no matching visible key makes first throw NoSuchElementException.
     */
    private fun type(lock: PasswordActivity, code: String) {
        val keys = lock.findViewById<RecyclerView>(R.id.recyclerView)
        for (c in code) (0 until keys.childCount).map { keys.getChildAt(it) as TextView }.first { it.text == c.toString() }.performClick()
    }

    @Test
    fun aNumericCodeIsSetTwiceAndStoredAndSwitchingOffClearsIt() {
        // Marks this app as the default SMS package in the shadow telephony state before the
        // settings screen opens.
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(app.packageName)
        val settings = Robolectric.buildActivity(SettingsLockActivity::class.java).setup().get()
        settings.findViewById<Switch>(R.id.switch_numeric).performClick()
        // Turning the switch on starts the code screen for a result with request code 1, and that
        // same intent builds the screen below with its extras.
        val request = shadowOf(settings).nextStartedActivityForResult
        assertEquals(1, request.requestCode)
        val lock = Robolectric.buildActivity(PasswordActivity::class.java, request.intent).setup().get().also { idle() }
        // The code is entered twice; only after the matching second entry does the screen finish.
        type(lock, "1234")
        type(lock, "1234")
        assertTrue(lock.isFinishing)
        // Hands the code screen's result back to the settings screen, as the system does when a
        // started activity finishes, so the code gets stored.
        shadowOf(settings).receiveResult(request.intent, shadowOf(lock).resultCode, shadowOf(lock).resultIntent)
        assertEquals("1234", prefs.password)
        assertFalse(prefs.isPasswordEmoji)
        assertTrue(prefs.prefs.getBoolean("passwordUsed", false))
        assertTrue(settings.findViewById<Switch>(R.id.switch_numeric).isChecked)

        // A second click turns the switch off, which clears the stored code.
        settings.findViewById<Switch>(R.id.switch_numeric).performClick()
        assertNull(prefs.password)
    }

    @Test
    fun aMismatchedSecondEntryStartsTheCodeOver() {
        // Built with no extras, so the screen asks for a new code to be set twice rather than
        // checking an existing one.
        val lock = Robolectric.buildActivity(PasswordActivity::class.java).setup().get().also { idle() }
        // Eight digits make a first entry of 1234 and a second entry of 5678; the mismatch starts
        // the flow over and shows the mismatch hint.
        type(lock, "12345678")
        assertFalse(lock.isFinishing)
        assertEquals(lock.getString(R.string.settings_lock_nonmatchingPassword), lock.findViewById<TextView>(R.id.textView_hint).text)
        type(lock, "56785678")
        // The next eight digits are a fresh first and second entry that match, so the result
        // carries 5678 and nothing from the failed round.
        assertEquals("5678", shadowOf(lock).resultIntent.getStringExtra("com.soltetix.messenger.EXTRA_PASSWORD"))
    }

    @Test
    fun comingBackToTheAppAsksForTheCodeAndOnlyTheRightOneOpens() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        // The code is stored after setup, so only the pause and resume below lead to the lock, not
        // the first start.
        prefs.password = "1234"
        main.pause()
        // Two seconds of looper time pass while paused before the activity resumes.
        idle(2)
        main.resume()
        // Drains the started-activity queue until the code screen's intent appears, skipping
        // others started on resume; if none is the lock, first throws.
        val ask = generateSequence { shadowOf(main.get()).nextStartedActivity }
            .first { it.component?.className == PasswordActivity::class.java.name }
        val lock = Robolectric.buildActivity(PasswordActivity::class.java, ask).setup().get().also { idle() }

        // A wrong code keeps the screen open, shows the incorrect hint and the reset link,
        // vibrates, and records no intruder since the selfie feature was not turned on here.
        type(lock, "1111")
        assertFalse(lock.isFinishing)
        assertEquals(lock.getString(R.string.settings_lock_incorrectPassword), lock.findViewById<TextView>(R.id.textView_hint).text)
        assertEquals(View.VISIBLE, lock.findViewById<TextView>(R.id.textView_resetPassword).visibility)
        assertTrue(shadowOf(lock.getSystemService(Vibrator::class.java)).isVibrating)
        assertTrue(prefs.getIntruderRecords().isEmpty())

        // The right code finishes only the lock, leaving the main activity running beneath it.
        type(lock, "1234")
        assertTrue(lock.isFinishing)
        assertFalse(main.get().isFinishing)
    }

    @Test
    fun resetCountsDownTenMinutesAndCanBeCancelled() {
        prefs.password = "1234"
        val lock = unlockScreen()
        // The reset link opens a dialog whose reset button sets a deadline ten minutes ahead.
        lock.findViewById<TextView>(R.id.textView_resetPassword).performClick()
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.button_reset).performClick()
        // The deadline must be 600000 ms after now, allowing 5000 ms of slack for the time between
        // the click and this check.
        assertEquals(600000.0, (prefs.passwordReset - System.currentTimeMillis()).toDouble(), 5000.0)
        assertTrue(lock.isFinishing)

        // The lock hands over to the reset screen, built from the intent the lock started.
        val reset = Robolectric.buildActivity(PasswordResetActivity::class.java, shadowOf(lock).nextStartedActivity).setup().get()
        // Either text is accepted because a second may tick over between setting the deadline and
        // drawing the countdown.
        assertTrue(reset.findViewById<TextView>(R.id.textView_countdown).text.toString() in listOf("10:00", "9:59"))
        // While the countdown runs, opening the app shows it instead of the lock.
        PasswordActivity.requestUnlockIfNeeded(reset)
        assertEquals(PasswordResetActivity::class.java.name, shadowOf(reset).nextStartedActivity.component!!.className)

        // Cancelling sets the deadline back to 0 and keeps the code.
        reset.findViewById<Button>(R.id.button_cancel).performClick()
        assertEquals(0L, prefs.passwordReset)
        assertEquals("1234", prefs.password)
        assertTrue(reset.isFinishing)
    }

    @Test
    fun aCountdownThatRunsOutDropsTheCode() {
        prefs.password = "1234"
        // A deadline one millisecond in the past stands for a countdown that has already run out.
        prefs.passwordReset = System.currentTimeMillis() - 1
        val reset = Robolectric.buildActivity(PasswordResetActivity::class.java).setup().get()
        // Opening the reset screen in that state drops the code, sets the deadline to 0 and
        // finishes at once.
        assertTrue(reset.isFinishing)
        assertNull(prefs.password)
        assertEquals(0L, prefs.passwordReset)
    }

    @Test
    fun intruderSelfieIsTurnedOnThroughItsDialogAndThePermissions() {
        frontCamera()
        prefs.password = "1234"
        val settings = Robolectric.buildActivity(SettingsLockActivity::class.java).setup().get()
        // The switch first opens an explanation dialog for a result with request code 4; only
        // after its toggle and the returned result does the settings screen request permissions
        // with code 5.
        settings.findViewById<Switch>(R.id.switch_intruder).performClick()
        val ask = shadowOf(settings).nextStartedActivityForResult
        assertEquals(4, ask.requestCode)
        val dialog = Robolectric.buildActivity(IntruderSelfieDialog::class.java, ask.intent).setup().get()
        dialog.findViewById<Button>(R.id.button_toggle).performClick()
        assertTrue(dialog.isFinishing)
        shadowOf(settings).receiveResult(ask.intent, shadowOf(dialog).resultCode, null)

        val permissions = shadowOf(settings).lastRequestedPermission
        assertEquals(5, permissions.requestCode)
        // Grants the requested permissions, then reports an all-zero result array, zero being
        // PERMISSION_GRANTED, so the settings screen turns the feature on.
        shadowOf(app).grantPermissions(*permissions.requestedPermissions)
        settings.onRequestPermissionsResult(5, permissions.requestedPermissions, IntArray(permissions.requestedPermissions.size))
        assertTrue(prefs.isIntruderSelfie)
        assertTrue(settings.findViewById<Switch>(R.id.switch_intruder).isChecked)
    }

    @Test
    fun aWrongCodeRecordsAnIntruderWithPhotoAndPlaceThatCanBeDeleted() {
        frontCamera()
        // The permissions needed for photo and location capture are granted up front, and the
        // feature flag goes straight into the raw preference, skipping the settings flow tested
        // above.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        prefs.password = "1234"
        prefs.prefs.edit().putBoolean("intruderSelfie", true).apply()
        val lock = unlockScreen()
        // A fake GPS fix is delivered after the lock screen starts, and the looper runs so the
        // screen has it before the wrong code is typed.
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 51.5; longitude = -0.12 })
        idle()
        type(lock, "1111")
        // The single wrong attempt gives exactly one record, and its photo file name is built from
        // the record's time.
        val record = prefs.getIntruderRecords().single()
        assertEquals(51.5, record.lat, 0.0)
        val photo = File(app.filesDir, "intruder${record.time}.jpeg")
        assertTrue(photo.exists())
        // One second of fake time passes before the second wrong attempt, giving the second record
        // a later time than the first.
        idle(1)
        type(lock, "2222")
        // The right code unlocks, and because records exist the lock starts the intruder screen
        // next.
        type(lock, "1234")

        // Unlocked with intruders recorded: their screen opens, a page for each.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo() }
        // Media info is supplied for every data source first, since Robolectric's media player
        // shadow otherwise rejects sources it has no info for.
        val screen = Robolectric.buildActivity(IntruderActivity::class.java, shadowOf(lock).nextStartedActivity).setup().get().also { idle() }
        // Two records, one per wrong code typed.
        assertEquals(2, screen.records.size)
        val page = screen.supportFragmentManager.fragments.first().requireView()
        page.findViewById<View>(R.id.imageView).performClick()
        // Tapping the first page's photo opens the first record's image file.
        assertEquals(File(app.filesDir, photo.name).toURI().path, shadowOf(screen).nextStartedActivity.data!!.path)
        page.findViewById<Button>(R.id.button_location).performClick()
        // The location button opens a geo URI whose query holds the stored latitude and longitude.
        assertEquals("geo:0,0?q=51.5,-0.12", shadowOf(screen).nextStartedActivity.dataString)
        // Deleting removes the photo file; after idling one page is left, and deleting that one
        // empties the records and closes the screen.
        page.findViewById<Button>(R.id.button_delete).performClick()
        assertFalse(photo.exists())
        idle()
        screen.supportFragmentManager.fragments.single().requireView().findViewById<Button>(R.id.button_delete).performClick()
        assertTrue(prefs.getIntruderRecords().isEmpty())
        assertTrue(screen.isFinishing)
    }
}
