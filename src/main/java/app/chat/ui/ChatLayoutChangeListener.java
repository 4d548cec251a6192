/*
 * Brings the chat list back to the fragment's remembered scroll position when the view's height
 * changes. On each layout change it compares the old and new heights. If they differ and a
 * position is remembered, it posts a ScrollToPositionTask carrying the new bottom and top edges.
 */
package app.chat.ui;

import android.view.View;

import com.soltetix.messenger.chat.ChatMessagesFragment;
import com.soltetix.messenger.utils.LeftSwipeRecyclerView;
import kotlin.jvm.internal.Intrinsics;
import messenger.messenger.messenger.messenger.R;

public final class  ChatLayoutChangeListener implements View.OnLayoutChangeListener {
    public final ChatMessagesFragment fragment;
    public ChatLayoutChangeListener(ChatMessagesFragment fragment){
        this.fragment = fragment;
    }
    @Override
    public final void onLayoutChange(View v,int left,int top,int right,int bottom,int oldLeft,int oldTop,int oldRight,int oldBottom){

        ChatMessagesFragment fragment = this.fragment;
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        // When the height changes, scroll back to the remembered position
        if (!(oldBottom - oldTop - (bottom - top) == 0
                || fragment.lastScrollPosition == -1)) {
            // Posting to the list runs the scroll after the current layout pass, once the new size
            // is in effect.
            View view = fragment.getView();

            ((LeftSwipeRecyclerView)(view == null ? null : view.findViewById(R.id.recyclerView))).post(new ScrollToPositionTask(fragment,bottom,top));

        }
        }
    }
