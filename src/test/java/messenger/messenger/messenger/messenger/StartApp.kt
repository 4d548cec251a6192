/*
 * Seeds the system store with four inbox messages from two senders, one hour apart and with only
 * the newest unread, and makes the app the default SMS app with every required permission. It then
 * builds the splash and each activity that the current one starts, stopping when none is started.
 * Before each step, queued starts for SyncService are run and every looper is idled, so later
 * screens read a filled store; starts for other services are dropped. After waiting for background
 * loads, the last activity is drawn and saved as a PNG named after its class.
 */
package messenger.messenger.messenger.messenger

import android.app.Activity
import android.content.ContentValues
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.provider.Telephony
import com.android.providers.telephony.SystemMessageStore
import com.soltetix.messenger.App
import com.soltetix.messenger.SplashActivity
import com.soltetix.messenger.db.SyncService
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowTelephony
import java.io.File

/**
 * Starts the program under Robolectric: the launcher activity, then each activity it starts, and draws the last
 * one into target/screenshots/<name>.png. Run: mvn -q test-compile exec:exec@run-app
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class StartApp {
    @Test
    fun start() {
        // The system's message store holds two conversations; the permissions and the SMS role are granted
        val app = RuntimeEnvironment.getApplication()
        Robolectric.setupContentProvider(SystemMessageStore::class.java, "sms;mms;mms-sms")
        shadowOf(app).grantPermissions(*App.getApp(app).requiredPermissions.toTypedArray())
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(app.packageName)
        val now = System.currentTimeMillis()
        for ((i, sms) in listOf("+15550101" to "Are we still on for tonight?", "+15550101" to "See you at 8!",
                "+15550102" to "Thanks for the photos", "+15550102" to "Call me when you land").withIndex()) {
            app.contentResolver.insert(Telephony.Sms.Inbox.CONTENT_URI, ContentValues().apply {
                // i runs 0 to 3, so dates go from now minus 4 h to now minus 1 h, and only the
                // last message (i = 3) is unread.
                put("address", sms.first); put("body", sms.second); put("date", now - (4 - i) * 3_600_000L); put("read", if (i == 3) 0 else 1)
            })
        }
        // Declared as Activity because it is reassigned to whatever type each started intent
        // names.
        var activity: Activity = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        while (true) {
            // Services the start starts run as they would (the sync fills the app's store)
            while (true) {
                val service = shadowOf(app).nextStartedService ?: break
                if (service.component?.className == SyncService::class.java.name) {
                    Robolectric.buildService(SyncService::class.java, service).create().startCommand(0, 1)
                    // Idles every looper, not just the main one, so work the sync posts to other
                    // threads' loopers also completes.
                    ShadowLooper.getAllLoopers().forEach { shadowOf(it).idle() }
                }
            }
            // The chain ends when the current activity started nothing.
            val next = shadowOf(activity).nextStartedActivity ?: break
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(next.component!!.className) as Class<Activity>
            activity = Robolectric.buildActivity(type, next).setup().get()
        }
        // The lists load in the background
        repeat(50) { Thread.sleep(20); shadowOf(Looper.getMainLooper()).idle() }
        screenshot(activity)
    }

    private fun screenshot(activity: Activity) {
        val root = activity.window.decorView
        // The bitmap takes the decor view's laid-out size, which comes from the qualifiers in
        // @Config; a zero size would make createBitmap throw.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // The screenshot.dir system property overrides the default folder.
        val out = File(System.getProperty("screenshot.dir", "target/screenshots"), activity.javaClass.simpleName + ".png")
        out.parentFile.mkdirs()
        // PNG is lossless, so the quality argument of 100 has no effect.
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: ${out.absolutePath} ${bitmap.width}x${bitmap.height}")
    }
}
