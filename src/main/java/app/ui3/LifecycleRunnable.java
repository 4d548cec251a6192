/*
 * Holds four deferred actions in one Runnable, chosen by kind: count an activity leaving the
 * foreground, switch an AirMsg chat to panel mode 1, cancel notification 8, or call a callback
 * with null. If the target's type does not match the kind, run fails with a ClassCastException.
 */
package app.ui3;

import android.content.Intent;

import androidx.core.app.NotificationManagerCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.soltetix.messenger.App;
import com.soltetix.messenger.airmsg.AirMsgChatActivity;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class LifecycleRunnable implements Runnable {
    public final Object target;
    public final int kind;
    public LifecycleRunnable(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }
    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                App owner = (App) target;
                Intrinsics.checkNotNullParameter(owner, "this$0");
                // The counter never drops below zero. Only the step from 1 to 0 sends
                // ACTION_APP_BACKGROUNDED as a local broadcast, so a call made at zero sends
                // nothing.
                if (owner.foregroundActivityCount > 0) {
                    int it = owner.foregroundActivityCount;
                    owner.foregroundActivityCount = it - 1;
                    if (owner.foregroundActivityCount == 0) {
                        LocalBroadcastManager.getInstance(owner).sendBroadcast(new Intent("com.soltetix.messenger.ACTION_APP_BACKGROUNDED"));
                    }
                }
                break;
            }
            case 1: {
                AirMsgChatActivity owner = (AirMsgChatActivity) target;
                Intrinsics.checkNotNullParameter(owner, "this$0");
                owner.setPanelMode(1);
                break;
            }
            case 2: {
                NotificationManagerCompat notificationManager = (NotificationManagerCompat) target;
                Intrinsics.checkNotNullParameter(notificationManager, "$notificationManager");
                // A null tag matches the notification that was posted with id 8 and no tag.
                notificationManager.cancel(null, 8);
                break;
            }
            default: {
                Function1 callback = (Function1) target;
                Intrinsics.checkNotNullParameter(callback, "$callback");
                // The callback takes one argument, and it receives null on every run.
                callback.invoke(null);
                break;
            }
        }
    }
}
