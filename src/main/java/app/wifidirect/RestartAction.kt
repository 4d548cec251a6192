/*
 * Runs a RestartTask on the shared AsyncTask thread pool when invoked.
 */
package app.wifidirect

import android.os.AsyncTask

class RestartAction(private val manager: AirMsgManager): () -> Unit {
	override fun invoke() {
		RestartTask(manager).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
	}
}
