/*
 * Serves two unrelated callbacks, and each one reads the three Object fields as different types.
 * As a download progress listener, it updates a foreground notification's progress bar and
 * broadcasts the percentage for a resource. As a Task completion listener, it restores achievement
 * scores after a successful sign-in. Build it with (service, notification builder, resource name)
 * for progress or with (achievement prefs, receiver, context) for completion; a mismatch fails
 * with a ClassCastException.
 */
package app.ui3;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.achievement.Achievement;
import app.achievement.AchievementPrefs;
import app.achievement.AchievementReceiver;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.soltetix.messenger.ResourceDownloadService;

import http.HttpRequest;

import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;

public final class ResourceDownloadListener implements OnCompleteListener, HttpRequest.ProgressListener {
	public final Object source;
	public final Object context;
	public final Object owner;

    @Override
    public void onProgress(int downloaded, int totalSize) {
        ResourceDownloadService service = (ResourceDownloadService) this.source;
        NotificationCompat.Builder notificationBuilder = (NotificationCompat.Builder) this.context;
        String res = (String) this.owner;
        Intrinsics.checkNotNullParameter(service, "this$0");
        Intrinsics.checkNotNullParameter(notificationBuilder, "$notificationBuilder");
        Intrinsics.checkNotNullParameter(res, "$res");
        // A zero or negative total skips the update entirely, which also keeps the division below
        // from dividing by zero.
        if (totalSize > 0) {
            // The percentage rounds down: 512 of 2048 gives 25. downloaded * 100 is computed
            // as a long, so large downloads stay in range.
            int progress = (int) ((long) downloaded * 100 / totalSize);
            notificationBuilder.setProgress(100, progress, false);
            // Calling startForeground again with id 3 refreshes the notification already shown
            // with the new progress.
            service.startForeground(3, notificationBuilder.build());
            // Receivers in the same app get the resource name and the percentage through a local
            // broadcast.
            LocalBroadcastManager.getInstance(service).sendBroadcast((new Intent("com.soltetix.messenger.ResourceDownloadService.ACTION_DOWNLOAD_PROGRESS")).putExtra("com.soltetix.messenger.EXTRA_RES", res).putExtra("com.soltetix.messenger.EXTRA_PROGRESS", progress));
        }

    }

    @Override
	public void onComplete(Task task) {
		AchievementPrefs prefs = (AchievementPrefs) source;
		AchievementReceiver receiver = (AchievementReceiver) context;
		Context context = (Context) owner;
		Intrinsics.checkNotNullParameter(prefs, "$prefs");
		Intrinsics.checkNotNullParameter(receiver, "this$0");
		Intrinsics.checkNotNullParameter(context, "$context");
		Intrinsics.checkNotNullParameter(task, "task");
		// A failed task, or one with a null result, leaves everything untouched, including the
		// autoSignInToGoogle flag.
		if (task.isSuccessful() && task.getResult() != null) {
			// The flag is cleared after a successful sign-in and before scores are restored.
			prefs.getPrefs().edit().putBoolean("autoSignInToGoogle", false).apply();
			Object result = task.getResult();
			Intrinsics.checkNotNull(result);
			GoogleSignInAccount account = (GoogleSignInAccount)result;
			// The receiver gets a new mutable copy of the ids-by-type map, so changes it makes do
			// not reach the map Achievement returns.
			receiver.restoreScores(context, account, MapsKt.toMutableMap(Achievement.Companion.getIdsByType()));
		}
	}

	public ResourceDownloadListener(Object source, Object context, Object owner) {
		this.source = source;
		this.context = context;
		this.owner = owner;
	}
}
