package app.backup;

import kotlin.jvm.functions.Function2;

/**
 * Passes progress 0 and the exception to the progress callback when run.
 */
public final class ProgressFailureTask implements Runnable {
	public final Function2 progressCallback;
	public final Exception error;

	@Override
	public final void run() {
		progressCallback.invoke(0, error);
	}

	public ProgressFailureTask(Function2 progressCallback, Exception error) {
		this.progressCallback = progressCallback;
		this.error = error;
	}
}
