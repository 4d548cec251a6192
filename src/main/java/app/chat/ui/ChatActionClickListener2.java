/*
 * Click handler for two chat-screen actions, chosen by the kind fixed at construction. Kind 0
 * opens a ContactDialog for the current chat address, but only when that address matches the
 * platform phone-number pattern. Any other kind closes the chat menu, builds a SENDTO intent for
 * the address and thread, and hands it to a ShortcutCreateTask run on AsyncTask's thread pool.
 */
package app.chat.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Patterns;
import android.view.View;

import com.soltetix.messenger.SplashActivity;
import com.soltetix.messenger.chat.ChatActivity;

import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

public final class ChatActionClickListener2 implements View.OnClickListener {
    public final int kind;
    public final ChatActivity activity;

    public ChatActionClickListener2(ChatActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    public final void onClick(View view) {
        int i = this.kind;
        if (i != 0) {
            ChatActivity chatActivity = this.activity;
            Intrinsics.checkNotNullParameter(chatActivity, "$chatActivity");
            if (chatActivity.isMenuOpen()) chatActivity.toggleMenu();
            // The intent names SplashActivity explicitly and carries the thread id as an extra.
            // NEW_TASK lets whatever later launches it do so from a non-activity context, and
            // CLEAR_TOP clears activities above an existing SplashActivity.
            Intent intent = new Intent("android.intent.action.SENDTO", Uri.parse(Intrinsics.stringPlus("smsto:", chatActivity.address))).setClass(view.getContext(), SplashActivity.class).putExtra("com.soltetix.messenger.chat.EXTRA_THREAD_ID", chatActivity.threadId).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            Intrinsics.checkNotNullExpressionValue(intent, "Intent(Intent.ACTION_SEN\u2026.FLAG_ACTIVITY_CLEAR_TOP)");
            new ShortcutCreateTask(chatActivity, intent, view).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Unit[0]);
        } else {
            ChatActivity activity = this.activity;
            Intrinsics.checkNotNullParameter(activity, "this$0");
            // Addresses that don't match fall through with no dialog; a matching one gets a
            // StartVideoCallAction as the dialog's callback.
            if (Patterns.PHONE.matcher(activity.address).matches()) {
                // The new dialog's reference is discarded, so any display has to happen inside
                // ContactDialog itself.
                new ContactDialog(activity, activity.getContact(), activity.getContactId(), activity.getTintColor(), new StartVideoCallAction(activity));
            }
        }
    }
}
