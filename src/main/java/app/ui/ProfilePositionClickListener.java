/*
 * Snaps the ProfileActivity to an avatar for a fixed position, wrapping that position into range
 * with the current avatar count.
 */
package app.ui;

import android.view.View;

import com.soltetix.messenger.main.ProfileActivity;

import kotlin.jvm.internal.Intrinsics;

public final class ProfilePositionClickListener implements View.OnClickListener {
    public final ProfileActivity activity;
    public final int position;

    public ProfilePositionClickListener(ProfileActivity profileActivity, int i) {
        this.activity = profileActivity;
        this.position = i;
    }

    @Override
    public final void onClick(View view) {
        ProfileActivity profileActivity = this.activity;
        int i = this.position;
        Intrinsics.checkNotNullParameter(profileActivity, "this$0");
        // For example, position 7 with 5 avatars snaps to 2; a count of 0 makes the modulo throw
        // ArithmeticException.
        profileActivity.snapToAvatar(i % profileActivity.getAvatarCount());
    }
}
