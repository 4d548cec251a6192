/*
 * Deferred call that resizes one list item's avatar on a ProfileActivity by passing the holder's
 * item view and the captured offset to ProfileActivity.updateAvatarSize.
 */
package app.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.soltetix.messenger.main.ProfileActivity;

import kotlin.jvm.internal.Intrinsics;

public final class ItemAnimationRunnable implements Runnable {
    public final ProfileActivity activity;
    public final RecyclerView.ViewHolder holder;
    /**
     * Fixed when the runnable is created, so a run uses the offset from that moment and not any
     * later value.
     */
    public final float offset;

    public ItemAnimationRunnable(ProfileActivity profileActivity, RecyclerView.ViewHolder viewHolder, float f) {
        this.activity = profileActivity;
        this.holder = viewHolder;
        this.offset = f;
    }

    @Override
    public final void run() {
        ProfileActivity profileActivity = this.activity;
        RecyclerView.ViewHolder viewHolder = this.holder;
        float f = this.offset;
        Intrinsics.checkNotNullParameter(profileActivity, "this$0");
        Intrinsics.checkNotNullParameter(viewHolder, "$holder");
        View view = viewHolder.itemView;
        Intrinsics.checkNotNullExpressionValue(view, "holder.itemView");
        ProfileActivity.updateAvatarSize(profileActivity, view, f);
    }
}
