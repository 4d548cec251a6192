/*
 * Posts each progress value, paired with callback, as a ProgressReportTask to the handler.
 */
package app.backup

import android.os.Handler

class HandlerProgressNotifier(
	private val handler: Handler, private val callback: (Int, Exception?) -> Unit
) : (Int) -> Unit {
	override fun invoke(progress: Int) {
		handler.post(ProgressReportTask(callback, progress))
	}
}
