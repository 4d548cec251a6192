/*
 * Deferred task that re-selects, in a ChatFoldersFragment, whichever tab its bottom navigation
 * view currently shows as selected, by passing that item id to selectTab.
 */
package app.ui;

import android.view.View;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import kotlin.jvm.internal.Intrinsics;

import messenger.messenger.messenger.messenger.R;

public final class BottomNavSelectRunnable implements Runnable {
    public final ChatFoldersFragment fragment;

    public BottomNavSelectRunnable(ChatFoldersFragment chatFoldersFragment) {
        this.fragment = chatFoldersFragment;
    }

    @Override
    public final void run() {
        ChatFoldersFragment chatFoldersFragment = this.fragment;
        Intrinsics.checkNotNullParameter(chatFoldersFragment, "this$0");
        // Nothing runs when the fragment is detached or its child fragment manager has already
        // saved state, so a late run after the fragment stops has no effect.
        if (chatFoldersFragment.isAdded() && !chatFoldersFragment.getChildFragmentManager().isStateSaved()) {
            View view = chatFoldersFragment.getView();
            // If the current layout has no bottomNavigationView, the task also does nothing.
            if ((view == null ? null : view.findViewById(R.id.bottomNavigationView)) != null) {
                View view2 = chatFoldersFragment.getView();
                chatFoldersFragment.selectTab(((BottomNavigationView) (view2 == null ? null : view2.findViewById(R.id.bottomNavigationView))).getSelectedItemId());
            }
        }
    }
}
