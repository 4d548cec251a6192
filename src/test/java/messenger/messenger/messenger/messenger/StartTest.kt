/*
 * Checks that the launch path works: the splash starts MainActivity, and that activity, built from
 * the forwarded intent, stays open and has its banner layout.
 */
package messenger.messenger.messenger.messenger

import com.soltetix.messenger.SplashActivity
import com.soltetix.messenger.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun splashForwardsToTheMainScreen() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val next = shadowOf(splash).nextStartedActivity
        // A null component would fail here through the non-null assertion.
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        assertFalse(main.isFinishing)
        assertNotNull(main.findViewById(R.id.layout_banner))
    }
}
