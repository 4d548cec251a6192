/*
 * Scrolls the chat list back to the fragment's remembered item after a resize.
 * ChatLayoutChangeListener posts this task. It holds the new bottom and top edges and combines
 * them with the fragment's lastScrollOffset to place that item relative to the list top.
 */
package app.chat.ui;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.soltetix.messenger.chat.ChatMessagesFragment;
import com.soltetix.messenger.utils.LeftSwipeRecyclerView;
import kotlin.jvm.internal.Intrinsics;
import messenger.messenger.messenger.messenger.R;

public final class  ScrollToPositionTask implements Runnable {
    public final ChatMessagesFragment fragment;
    public final int bottom;
    public final int top;
    public ScrollToPositionTask(ChatMessagesFragment fragment,int bottom,int top
                               ){
        this.fragment = fragment;
        this.bottom = bottom;
        this.top  = top;
    }
    @Override
    final public void run(){
        ChatMessagesFragment   fragment = this.fragment;
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        View view = fragment.getView();
        RecyclerView recyclerView = (LeftSwipeRecyclerView)
                (view == null ? null : view.findViewById(R.id.recyclerView));
        RecyclerView.LayoutManager layoutManager = recyclerView == null ? null : recyclerView.getLayoutManager();
        LinearLayoutManager linearLayoutManager = (layoutManager instanceof LinearLayoutManager ? (LinearLayoutManager)
                layoutManager :
                null);
        // The offset is the new height minus lastScrollOffset. With bottom 1200, top 200 and an
        // offset of 300, the item sits 700 pixels below the top, which is 300 above the bottom
        // edge. Nothing happens when the view is gone or the layout manager is not linear.
        if (linearLayoutManager != null)
            linearLayoutManager.scrollToPositionWithOffset(fragment.lastScrollPosition, bottom - top - fragment.lastScrollOffset);

    }
    }
