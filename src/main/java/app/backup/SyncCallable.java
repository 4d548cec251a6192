package app.backup;

import android.os.Handler;

import java.util.concurrent.Callable;

import kotlin.jvm.functions.Function2;

/**
 * Runs the owner's backup on the calling thread, wrapping the handler and callback in a
 * HandlerProgressNotifier for progress reports. A returned exception is posted as a
 * ProgressErrorTask. The result is null on success, and otherwise the Boolean returned by post.
 */
public final class SyncCallable implements Callable {
	public final DriveBackupHelper owner;
	public final Handler handler;
	public final Function2 progressCallback;

	@Override
	public final Object call() {
		Exception e = owner.backup(new HandlerProgressNotifier(handler, progressCallback));
		return (e == null) ? null : handler.post(new ProgressErrorTask(progressCallback, e));
	}

	public SyncCallable(DriveBackupHelper owner, Handler handler, Function2 progressCallback) {
		this.owner = owner;
		this.handler = handler;
		this.progressCallback = progressCallback;
	}
}
