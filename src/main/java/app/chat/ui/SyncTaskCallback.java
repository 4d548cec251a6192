/*
 * Holds what an HTTP request callback needs: two Kotlin object references for tasks, a Handler and
 * the owning chat activity, all fixed at construction.
 */
package app.chat.ui;

import android.os.Handler;

import http.HttpRequest;

import kotlin.jvm.internal.Ref.ObjectRef;

public final class SyncTaskCallback implements HttpRequest.Callback {
    public final Handler handler;
    public final ChatBaseActivity owner;
    public final ObjectRef primaryTask;
    public final ObjectRef secondaryTask;

    public SyncTaskCallback(ObjectRef objectRef, ObjectRef objectRef2, Handler handler, ChatBaseActivity chatBaseActivity) {
        this.primaryTask = objectRef;
        this.secondaryTask = objectRef2;
        this.handler = handler;
        this.owner = chatBaseActivity;
    }
}
