/*
 * Handles a dialog button by recording a pending message deletion on a MessageDeleter. It then
 * asks the app to request the default SMS role for the activity, passing the stored mode.
 */
package app.chat.ui;

import android.app.Activity;
import android.content.DialogInterface;

import com.soltetix.messenger.App;
import java.util.List;
import kotlin.jvm.internal.Intrinsics;

public final class  SendMessagesListener implements DialogInterface.OnClickListener {

    public final MessageViewHolder.MessageDeleter holder;
    public final List<Long> msgIds;
    public final boolean forEveryone;
    public final Activity activity;
    public final int mode;
    public SendMessagesListener(MessageViewHolder.MessageDeleter holder,List<Long> msgIds,boolean forEveryone,Activity activity,int mode){
        this.holder = holder;
        this.msgIds = msgIds;
        this.forEveryone = forEveryone;
        this.activity = activity;
        this.mode = mode;
    }
    @Override
    final public void onClick(DialogInterface dialog,int v){
        MessageViewHolder.MessageDeleter deleter = holder;
        List<Long> msgIds = this.msgIds;
        Activity activity = this.activity;
        Intrinsics.checkNotNullParameter(deleter, "this$0");
        Intrinsics.checkNotNullParameter(msgIds, "$msgIds");
        Intrinsics.checkNotNullParameter(activity, "$activity");
        // Remember the pending deletion, then ask to become the default SMS app
        deleter.messageIds = msgIds;
        deleter.forEveryone = forEveryone;
        App.Companion.getApp(activity).requestDefaultSmsApp(activity, mode);
    }
}
