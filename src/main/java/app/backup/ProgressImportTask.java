package app.backup;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Ref.IntRef;

/**
 * Maps import progress onto 25 to 100, after the download's 0 to 25. Example: 10 of 40 items gives
 * 10*75/40 + 25 = 43.
 */
public final class ProgressImportTask implements Runnable {
	public final Function2 progressCallback;
	public final IntRef imported;
	public final IntRef totalCount;

	@Override
	public final void run() {
		progressCallback.invoke(imported.element * 75 / totalCount.element + 25, null);
	}

	public ProgressImportTask(Function2 progressCallback, IntRef imported, IntRef totalCount) {
		this.progressCallback = progressCallback;
		this.imported = imported;
		this.totalCount = totalCount;
	}
}
