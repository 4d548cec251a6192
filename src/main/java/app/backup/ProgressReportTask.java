/*
 * Passes a fixed progress value with no error to the progress callback, for posting to another
 * thread.
 */
package app.backup;

import kotlin.jvm.functions.Function2;

public final class ProgressReportTask implements Runnable {
	public final Function2 progressCallback;
	public final int progress;

	@Override
	public final void run() {
		progressCallback.invoke(progress, null);
	}

	public ProgressReportTask(Function2 progressCallback, int progress) {
		this.progressCallback = progressCallback;
		this.progress = progress;
	}
}
