/*
 * Carries the arguments for one local notification so it can be shown later, on whichever thread
 * runs it. run passes them unchanged to LocalNotificationReceiver's showNotification.
 */
package app.ui3;

import android.content.Context;

import com.soltetix.messenger.LocalNotificationReceiver;

import kotlin.jvm.internal.Intrinsics;

public final class LocalNotificationRunnable implements Runnable {
    public final Context context;
    public final int notifId;
    public final String title;
    public final String text;
    public final int background;

    @Override
    public final void run() {
        Context context = this.context;
        int notifId = this.notifId;
        String title = this.title;
        String text = this.text;
        int background = this.background;
        // Context, title and text must be non-null, or run throws before anything is shown.
        // notifId and background are primitives and need no check.
        Intrinsics.checkNotNullParameter(context, "$context");
        Intrinsics.checkNotNullParameter(title, "$title");
        Intrinsics.checkNotNullParameter(text, "$text");
        LocalNotificationReceiver.Companion.showNotification(context, notifId, title, text, background);
    }
    public LocalNotificationRunnable(Context context, int notifId, String title, String text, int background) {
        this.context = context;
        this.notifId = notifId;
        this.title = title;
        this.text = text;
        this.background = background;
    }
}
