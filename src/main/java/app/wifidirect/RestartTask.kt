/*
 * Stops the manager off the main thread, waits five seconds, then starts a new search only if the
 * status is still 0.
 */
package app.wifidirect

import android.os.AsyncTask
import com.soltetix.messenger.App

class RestartTask(private val manager: AirMsgManager): AsyncTask<Unit, Unit, Unit>() {
	override fun doInBackground(vararg params: Unit) {
		manager.stop()
		try { Thread.sleep(5000) }
		catch (throwable: Throwable) { App.logError("RestartTask", throwable) }
		if (manager.status == 0) manager.startSearch() //Still off
	}
}
