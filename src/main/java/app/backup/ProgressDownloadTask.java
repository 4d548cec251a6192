/*
 * Reports download progress on a 0 to 25 scale in long arithmetic. Example: 400 of 1600 bytes
 * gives 400*25/1600 = 6.
 */
package app.backup;

import com.google.api.services.drive.model.File;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Ref.IntRef;

public final class ProgressDownloadTask implements Runnable {
	public final Function2 progressCallback;
	public final IntRef downloaded;
	public final File file;

	@Override
	public final void run() {
		progressCallback.invoke((int) (downloaded.element * 25L / file.getSize()), null);
	}

	public ProgressDownloadTask(Function2 progressCallback, IntRef downloaded, File file) {
		this.progressCallback = progressCallback;
		this.downloaded = downloaded;
		this.file = file;
	}
}
