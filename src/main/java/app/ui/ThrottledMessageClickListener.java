/*
 * Opens the chat for a message when its row is clicked, dropping clicks that come too soon after
 * the last launch from the same view holder.
 */
package app.ui;

import android.content.Context;
import android.view.View;

import app.messages.model.Message2;
import app.ui3.ViewHelpersKt;

import kotlin.jvm.internal.Intrinsics;

public final class ThrottledMessageClickListener implements View.OnClickListener {
    public final ChatViewHolder holder;
    public final Message2 message;
    public final Context viewContext;

    public ThrottledMessageClickListener(ChatViewHolder chatViewHolder, Context context, Message2 message2) {
        this.holder = chatViewHolder;
        this.viewContext = context;
        this.message = message2;
    }

    @Override
    public final void onClick(View view) {
        ChatViewHolder chatViewHolder = this.holder;
        Context context = this.viewContext;
        Message2 message2 = this.message;
        Intrinsics.checkNotNullParameter(chatViewHolder, "this$0");
        Intrinsics.checkNotNullParameter(message2, "$msg");
        // Ignore repeated clicks within one second
        if (System.currentTimeMillis() - chatViewHolder.itemId > 1000) {
            // The holder's itemId field holds the last launch time in milliseconds and changes
            // only when a launch happens. For example, a launch at 5000 stores 5000, a click at
            // 5600 is dropped, and one at 6001 opens the chat; a gap of exactly 1000 is also
            // dropped.
            chatViewHolder.itemId = System.currentTimeMillis();
            Context context2 = chatViewHolder.itemView.getContext();
            Intrinsics.checkNotNullExpressionValue(context2, "itemView.context");
            // The intent is built from the item view's context but started with the context
            // captured at construction.
            context.startActivity(ViewHelpersKt.createChatIntent(context2, message2));
        }
    }
}
