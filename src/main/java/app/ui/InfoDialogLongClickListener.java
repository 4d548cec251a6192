/*
 * On a long press, shows an alert whose message is the text form of the app's startup profiler,
 * with one OK button that only closes it.
 */
package app.ui;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.soltetix.messenger.main.ProfileActivity;

import kotlin.jvm.internal.Intrinsics;

import messenger.messenger.messenger.messenger.R;

public final class InfoDialogLongClickListener implements View.OnLongClickListener {
    public final ProfileActivity activity;

    public InfoDialogLongClickListener(ProfileActivity profileActivity) {
        this.activity = profileActivity;
    }

    @Override
    public final boolean onLongClick(View view) {
        ProfileActivity profileActivity = this.activity;
        Intrinsics.checkNotNullParameter(profileActivity, "this$0");
        new AlertDialog.Builder(profileActivity).setMessage(profileActivity.getApp().startupProfiler.toString()).setPositiveButton(R.string.app_ok, null).show();
        // Returning true consumes the long press, so no ordinary click is delivered for the same
        // touch.
        return true;
    }
}
