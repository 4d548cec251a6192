/*
 * Parses a timestamp string with the app's file timestamp format and passes the Drive file and the
 * parsed value to a callback, meant for posting to the main thread; any failure, a checked parse
 * exception included, propagates unchanged.
 */
package app.backup;

import com.google.api.services.drive.model.File;
import com.soltetix.messenger.App;

import kotlin.jvm.functions.Function2;

public final class CallbackFileTask implements Runnable {
	public final Function2 callback;
	public final File file;
	public final String json;

	@Override
	public final void run() {
		try {
			callback.invoke(file, App.fileTimestampFormat.parse(json));
		} catch (Throwable thrown) {
			throw rethrow(thrown);
		}
	}

	public CallbackFileTask(Function2 callback, File file, String json) {
		this.callback = callback;
		this.file = file;
		this.json = json;
	}

	// Rethrows any exception, checked ones included, unchanged
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
