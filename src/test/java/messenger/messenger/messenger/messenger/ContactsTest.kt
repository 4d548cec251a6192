/*
 * Exercises the main screen's contacts tab, the onboarding that asks for the default SMS role and
 * the permissions, the chat-head overlay service and the no-internet dialog, all under
 * Robolectric. setUp registers a contacts provider and fills it through addContact before any
 * activity starts, so every test finds the same three contacts. Tests drive activities through
 * ActivityControllers and pump the main looper with waitFor until background loaders have
 * delivered. Rows are read back with names and row, which force a layout at a fixed size. Started
 * activities and services are checked by popping the application's shadow queues in the order the
 * code under test filled them.
 */
package messenger.messenger.messenger.messenger

import android.app.Activity
import android.app.role.RoleManager
import android.content.ContentProviderOperation
import android.content.ContentUris
import android.content.ContentValues
import android.content.Intent
import android.os.Looper
import android.provider.ContactsContract
import android.provider.Settings
import android.provider.ContactsContract.CommonDataKinds.Phone
import android.provider.ContactsContract.CommonDataKinds.StructuredName
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.loader.app.LoaderManager
import androidx.recyclerview.widget.RecyclerView
import app.messages.model.DatabaseHelper
import com.android.providers.contacts.ContactsStore
import com.android.providers.telephony.SystemMessageStore
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.soltetix.messenger.App
import com.soltetix.messenger.ChatHeadService
import com.soltetix.messenger.DefaultSmsAppActivity
import com.soltetix.messenger.db.Provider
import com.soltetix.messenger.db.SyncService
import com.soltetix.messenger.chat.ChatActivity
import com.soltetix.messenger.main.ContactListFragment
import com.soltetix.messenger.main.MainActivity
import com.soltetix.messenger.main.ProfileActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowWindowManagerImpl
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowTelephony

@RunWith(RobolectricTestRunner::class)
class ContactsTest {
    /**
     * A getter rather than a stored value, so each access reads whatever application the runtime
     * environment holds at that moment.
     */
    private val app get() = RuntimeEnvironment.getApplication() as App

    @Before
    fun setUp() {
        // Must run before addContact, whose batch and the app's own contact queries both resolve
        // ContactsContract.AUTHORITY to this provider.
        Robolectric.setupContentProvider(ContactsStore::class.java, ContactsContract.AUTHORITY)
        // Anna gets two numbers so tapping her row shows the number picker; the pick at index 1
        // later expects the second one, ending in 0102.
        addContact(app, "Anna Berg", "+14155550101", "+14155550102")
        addContact(app, "Bob Carter", "+14155550103")
        addContact(app, "Cecilia Dahl", "+14155550104")
        // With the queue empty, a later nextStartedService returns the first service started
        // inside the test itself.
        shadowOf(app).clearStartedServices() // the app's start queued the sticker catalog's download
    }


    /** Runs the main looper until the condition holds (loaders finish on background threads). */
    private fun waitFor(condition: () -> Boolean) {
        // Five-second deadline; on timeout waitFor returns quietly and the assertion that follows
        // reports the failure.
        val end = System.currentTimeMillis() + 5000
        while (true) {
            // Runs the main-looper tasks already queued, such as loader results posted from
            // background threads; the 10 ms sleep then gives those threads time to progress.
            shadowOf(Looper.getMainLooper()).idle()
            if (condition() || System.currentTimeMillis() > end) return
            Thread.sleep(10)
        }
    }

    /**
     * The controller is a parameter so a caller can keep it and drive the lifecycle later, as the
     * search test does with pause and resume.
     */
    private fun openContactsTab(controller: ActivityController<MainActivity> = Robolectric.buildActivity(MainActivity::class.java)): MainActivity {
        val main = controller.setup().get()
        // Selects the bottom-navigation item with id 1, which every test here treats as the
        // contacts tab; the idle lets the fragment change run.
        main.findViewById<BottomNavigationView>(R.id.bottomNavigationView).selectedItemId = 1
        shadowOf(Looper.getMainLooper()).idle()
        return main
    }

    /**
     * Searches inside the view with id fragment, so only that container's RecyclerView is matched.
     */
    private fun contactList(main: Activity) = main.findViewById<View>(R.id.fragment).findViewById<RecyclerView>(R.id.recyclerView)

    /** The names in the rows the list shows. */
    private fun names(main: Activity): List<String> {
        val list = contactList(main)
        // Measuring and laying out at an exact 1080 by 4000 makes the RecyclerView bind children
        // for the current data; 4000 px leaves room for the search row plus three contact rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 4000)
        // mapNotNull drops children without a textView_name, such as the search row at position 0
        // that the search test reads its EditText from.
        return (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<TextView>(R.id.textView_name)?.text?.toString() }
    }

    private fun row(main: Activity, name: String): View {
        val list = contactList(main)
        // Throws NoSuchElementException when no laid-out row shows the name; returns the
        // relativeLayout_clickableItem inside the matching row, the view the tests click.
        return (0 until list.childCount).map { list.getChildAt(it) }
                .first { it.findViewById<TextView>(R.id.textView_name)?.text?.toString() == name }.findViewById(R.id.relativeLayout_clickableItem)
    }

    @Test
    fun contactsTabListsSearchesAndOpensTheChat() {
        // Being the default SMS package with every required permission keeps the overlay away,
        // unlike the test that starts without them.
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(app.packageName)
        shadowOf(app).grantPermissions(*app.requiredPermissions.toTypedArray())
        val controller = Robolectric.buildActivity(MainActivity::class.java)
        val main = openContactsTab(controller)
        // The list fills asynchronously, so it is polled until all three contacts have arrived.
        waitFor { names(main).size == 3 }
        assertEquals(listOf("Anna Berg", "Bob Carter", "Cecilia Dahl"), names(main))

        val search = contactList(main).getChildAt(0).findViewById<EditText>(R.id.editText_search)
        // Only "Bob Carter" contains "car", and it has a capital C there, so the single-row result
        // shows the filter ignores case.
        search.setText("car")
        waitFor { names(main).size == 1 }
        assertEquals(listOf("Bob Carter"), names(main))
        // the search stays applied when the screen comes back from the background
        controller.pause().resume()
        // single() fails if the tab holds zero or several ContactListFragments.
        val contacts = main.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }.filterIsInstance<ContactListFragment>().single()
        // Waits for the loader that runs after resume to finish, so the next assertion sees the
        // list after resume rather than the one from before the pause.
        waitFor { !LoaderManager.getInstance(contacts).hasRunningLoaders() }
        assertEquals(listOf("Bob Carter"), names(main))

        // One number: the tap opens its chat.
        row(main, "Bob Carter").performClick()
        waitFor { shadowOf(main).peekNextStartedActivity() != null }
        val chat = shadowOf(main).nextStartedActivity
        assertEquals(ChatActivity::class.java.name, chat.component!!.className)
        // A contact with one number leads straight to an smsto: URI carrying that number.
        assertEquals("smsto:+14155550103", chat.dataString)
        // The chat, opened without a thread id, finds Bob's thread by his number.
        Robolectric.setupContentProvider(SystemMessageStore::class.java, "sms;mms;mms-sms")
        // Inserts one received message into the thread that Provider.getThreadId assigns to Bob's
        // number. The intent carries only the smsto: URI, so a count of 1 shows the chat found
        // that thread from the number.
        app.contentResolver.insert(ContentUris.withAppendedId(Provider.threadUri, Provider.getThreadId(app, "+14155550103")),
                ContentValues().apply { put("transport_type", 0); put("type", 1); put("address", "+14155550103"); put("body", "Hi Bob"); put("read", 1) })
        val messages = Robolectric.buildActivity(ChatActivity::class.java, chat).setup().get().findViewById<RecyclerView>(R.id.recyclerView)
        waitFor { messages.adapter?.itemCount == 1 }
        assertEquals(1, messages.adapter?.itemCount)

        // Clearing the search brings Anna's row back so row() can find it.
        search.setText("")
        waitFor { names(main).size == 3 }
        assertEquals(listOf("Anna Berg", "Bob Carter", "Cecilia Dahl"), names(main))

        // Two numbers: a dialog asks which one, and the pick opens that chat.
        row(main, "Anna Berg").performClick()
        waitFor { ShadowDialog.getLatestDialog() != null }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(2, dialog.listView.adapter.count)
        // Position 1 is the second number, so the started chat must be for the number ending in
        // 0102.
        dialog.listView.performItemClick(null, 1, 1)
        shadowOf(Looper.getMainLooper()).idle()
        val picked = shadowOf(main).nextStartedActivity
        assertEquals(ChatActivity::class.java.name, picked.component!!.className)
        assertEquals("smsto:+14155550102", picked.dataString)
    }

    @Test
    fun overlayAsksForTheRoleAndTheListLoadsOnceGranted() {
        // This test sets no default package and grants no permissions, so the tab opens with the
        // overlay.
        val main = openContactsTab()
        // Not the default SMS app and no permissions: placeholder rows under the overlay.
        assertEquals("John Doe0", names(main)[0])
        val ok = main.findViewById<Button>(R.id.button_defaultSmsApp)
        assertTrue(ok.isShown)

        // Request code 1 is the role request; the permissions request uses 2.
        ok.performClick()
        val request = shadowOf(main).nextStartedActivityForResult
        assertEquals(1, request.requestCode)
        assertEquals(RoleManager.ACTION_REQUEST_ROLE, request.intent.action)
        assertEquals(RoleManager.ROLE_SMS, request.intent.getStringExtra(Intent.EXTRA_ROLE_NAME))

        // The user accepts: the app syncs and the tab shows the contacts without the overlay.
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(app.packageName)
        shadowOf(app).grantPermissions(*app.requiredPermissions.toTypedArray())
        // Delivering RESULT_OK to onActivityResult triggers the SyncService start and the reload
        // checked below.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, null)
        assertEquals(SyncService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
        waitFor { names(main).size == 3 }
        assertEquals(listOf("Anna Berg", "Bob Carter", "Cecilia Dahl"), names(main))
        // findViewById returns null, so the overlay button is removed from the hierarchy rather
        // than just hidden.
        assertNull(main.findViewById<Button>(R.id.button_defaultSmsApp))
    }

    @Test
    fun overlayLinkSwitchesOkToThePermissions() {
        val main = openContactsTab()
        val link = main.findViewById<TextView>(R.id.textView_permissions)
        // The link switches what OK does; its text then offers the role instead.
        link.performClick()
        assertEquals(main.getString(R.string.defaultSmsApp_setAsDefault), link.text.toString())
        main.findViewById<Button>(R.id.button_defaultSmsApp).performClick()
        assertEquals(2, shadowOf(main).lastRequestedPermission.requestCode)

        shadowOf(app).grantPermissions(*app.requiredPermissions.toTypedArray())
        // IntArray(n) is all zeros, and 0 is PERMISSION_GRANTED, so every required permission is
        // reported as granted.
        main.onRequestPermissionsResult(2, app.requiredPermissions.toTypedArray(), IntArray(app.requiredPermissions.size))
        assertEquals(SyncService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
        waitFor { names(main).size == 3 }

        // The link, once switched, asks for the role.
        link.performClick()
        // A second click on the link switches OK back to the role request with code 1.
        assertEquals(1, shadowOf(main).nextStartedActivityForResult.requestCode)
    }

    @Test
    fun mainScreenOnboardsUntilDefaultAppAndPermissions() {
        // Without the role and the permissions, MainActivity starts DefaultSmsAppActivity for a
        // result as soon as it is set up.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val start = shadowOf(main).nextStartedActivityForResult
        assertEquals(DefaultSmsAppActivity::class.java.name, start.intent.component!!.className)
        val onboarding = Robolectric.buildActivity(DefaultSmsAppActivity::class.java, start.intent).setup().get()

        // Skip asks for the permissions only.
        onboarding.findViewById<Button>(R.id.button_skip).performClick()
        assertEquals(2, shadowOf(onboarding).lastRequestedPermission.requestCode)

        // OK asks for the role; once it and the permissions are given, the screen ends with OK and the main screen syncs.
        onboarding.findViewById<Button>(R.id.button_ok).performClick()
        val request = shadowOf(onboarding).nextStartedActivityForResult
        assertEquals(1, request.requestCode)
        assertEquals(RoleManager.ACTION_REQUEST_ROLE, request.intent.action)
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(app.packageName)
        shadowOf(app).grantPermissions(*app.requiredPermissions.toTypedArray())
        shadowOf(onboarding).receiveResult(request.intent, Activity.RESULT_OK, null)
        assertTrue(onboarding.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(onboarding).resultCode)
        // nextStartedService pops one entry at a time; the loop empties the queue so the assertion
        // below sees the service started by the main screen's result.
        while (shadowOf(app).nextStartedService != null) Unit
        shadowOf(main).receiveResult(start.intent, Activity.RESULT_OK, null)
        assertEquals(SyncService::class.java.name, shadowOf(app).nextStartedService.component!!.className)

        // Default app with the permissions: no onboarding.
        val again = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertNotEquals(DefaultSmsAppActivity::class.java.name, shadowOf(again).nextStartedActivityForResult.intent.component?.className)
    }

    /**
     * Builds an event at (x, y) with zero times and meta state and dispatches it straight to the
     * view, so the view's own touch handling runs. Each call makes a new event.
     */
    private fun touch(view: View, action: Int, x: Float, y: Float) =
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0).apply { setLocation(x, y) })

    @Test
    fun chatHeadAsksForOverlayShowsDragsSnapsAndOpensTheChat() {
        // Turning chat heads on in the profile asks for the overlay permission first.
        val profile = Robolectric.buildActivity(ProfileActivity::class.java).setup().get()
        // Chat heads need the overlay permission, so the click opens its settings screen instead
        // of turning the feature on.
        profile.findViewById<View>(R.id.layout_chatHeads).performClick()
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(profile).nextStartedActivityForResult.intent.action)
        ShadowSettings.setCanDrawOverlays(true)
        // With the permission now present, handling the result for REQUEST_CODE returns true and
        // stores the chat-head setting.
        assertTrue(ChatHeadService.handleActivityResult(profile, ChatHeadService.REQUEST_CODE))
        assertTrue(app.prefs.isChatHead)

        Robolectric.setupContentProvider(SystemMessageStore::class.java, "sms;mms;mms-sms")
        // Writes straight into the local message table; insert returns the new row id, which the
        // service receives as msgId.
        val id = DatabaseHelper.getInstance(app).db.insert("message", null, ContentValues().apply {
            put("thread_id", 5L); put("address", "+14155550103"); put("body", "Hi there"); put("date", 1L); put("type", 1); put("transport_type", 0)
        })
        // startCommand(0, 1) passes flags 0 and start id 1.
        val service = Robolectric.buildService(ChatHeadService::class.java, Intent().putExtra("msgId", id)).create().startCommand(0, 1).get()
        val windowManager = app.getSystemService(WindowManager::class.java)
        // The service shows its head by adding chatHeadView to the WindowManager, so the shadow's
        // view list must contain it.
        assertTrue(Shadow.extract<ShadowWindowManagerImpl>(windowManager).views.contains(service.chatHeadView))
        // The avatar is the second child of the head's first child.
        val avatar = (service.chatHeadView as ViewGroup).getChildAt(0).let { (it as ViewGroup).getChildAt(1) }

        // A tap toggles the message label (on the side away from the edge) and the close hint.
        touch(avatar, MotionEvent.ACTION_DOWN, 10f, 300f)
        touch(avatar, MotionEvent.ACTION_UP, 10f, 300f)
        // After this tap the right label is gone and the close hint is visible.
        assertEquals(View.GONE, service.rightLabel!!.visibility)
        assertEquals(View.VISIBLE, service.hintLabel!!.visibility)

        // A drag to the right half snaps the head to the right edge.
        touch(avatar, MotionEvent.ACTION_DOWN, 10f, 300f)
        // Moving to x = 1000 ends the drag on the right half.
        touch(avatar, MotionEvent.ACTION_MOVE, 1000f, 400f)
        touch(avatar, MotionEvent.ACTION_UP, 1000f, 400f)
        // The right-edge snap is stored as X value 1 and shown as gravity TOP|END with x offset 0;
        // the saved y is 200.
        assertEquals(1, app.prefs.getChatHeadX())
        assertEquals(Gravity.TOP or Gravity.END, service.layoutParams!!.gravity)
        assertEquals(0, service.layoutParams!!.x)
        assertEquals(200, app.prefs.prefs.getInt("chatHeadY", 0))

        // Tapping the message opens the chat over the main screen.
        service.rightLabel!!.performClick()
        val chat = shadowOf(app).nextStartedActivity
        assertEquals(ChatActivity::class.java.name, chat.component!!.className)
        assertEquals("smsto:+14155550103", chat.dataString)
        // Two activities start in order: the chat first, then MainActivity.
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)

        // The close hint takes the head away.
        service.hintLabel!!.performClick()
        // isStoppedBySelf is true only if the service called stopSelf.
        assertTrue(shadowOf(service).isStoppedBySelf)
    }

    @Test
    fun noInternetDialogOpensTheNetworkSettings() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Each pair is a button and the settings action it must start; the dialog is shown again
        // on each pass.
        for ((button, action) in listOf(R.id.button_wifi to Settings.ACTION_WIFI_SETTINGS, R.id.button_mobile to "android.settings.NETWORK_OPERATOR_SETTINGS")) {
            main.showNoInternetDialog()
            val dialog = ShadowDialog.getLatestDialog()
            // Airplane mode is off at this point, so the airplane button is hidden.
            assertEquals(View.GONE, dialog.findViewById<View>(R.id.button_airplaneMode).visibility)
            dialog.findViewById<View>(button).performClick()
            assertEquals(action, shadowOf(main).nextStartedActivity.action)
            // A button click also closes the dialog.
            assertFalse(dialog.isShowing)
        }
        // In airplane mode only the airplane button shows.
        Settings.System.putInt(main.contentResolver, "airplane_mode_on", 1)
        main.showNoInternetDialog()
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.button_wifi).visibility)
        dialog.findViewById<View>(R.id.button_airplaneMode).performClick()
        assertEquals(Settings.ACTION_AIRPLANE_MODE_SETTINGS, shadowOf(main).nextStartedActivity.action)
    }
}

/** Inserts a contact the way an app does: a raw contact, then its name and number rows. */
internal fun addContact(context: android.content.Context, name: String, vararg numbers: String) {
    // Operation 0 inserts a raw contact with no account; later operations take RAW_CONTACT_ID from
    // its result through a back reference to index 0.
    val ops = arrayListOf(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
            .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null).withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null).build(),
            ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE).withValue(StructuredName.DISPLAY_NAME, name).build())
    // Each number becomes one mobile phone row; with no numbers only the name row is added.
    for (number in numbers) ops += ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
            .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0).withValue(ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
            .withValue(Phone.NUMBER, number).withValue(Phone.TYPE, Phone.TYPE_MOBILE).build()
    // applyBatch sends every row to the provider in one call; ContactsStore must already be
    // registered under this authority.
    context.contentResolver.applyBatch(ContactsContract.AUTHORITY, ops)
}
