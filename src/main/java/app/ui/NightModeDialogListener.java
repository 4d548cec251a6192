/*
 * Stores the night-mode choice from a dialog as the clicked index under the nightMode key, then
 * reads it back and applies it across the app through AppCompatDelegate.
 */
package app.ui;

import android.content.DialogInterface;

import androidx.appcompat.app.AppCompatDelegate;

import com.soltetix.messenger.main.ProfileActivity;

import kotlin.jvm.internal.Intrinsics;

public final class NightModeDialogListener implements DialogInterface.OnClickListener {
    public final ProfileActivity activity;

    public NightModeDialogListener(ProfileActivity profileActivity) {
        this.activity = profileActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        ProfileActivity profileActivity = this.activity;
        Intrinsics.checkNotNullParameter(profileActivity, "this$0");
        dialogInterface.dismiss();
        profileActivity.getApp().getPrefs().prefs.edit().putInt("nightMode", i).apply();
        // The mode is taken from getNightMode rather than from i directly, so whatever that getter
        // returns decides the result.
        int nightMode = profileActivity.getApp().getPrefs().getNightMode();
        int defaultNightMode = AppCompatDelegate.MODE_NIGHT_NO;
        // 0 maps to MODE_NIGHT_YES, 1 keeps MODE_NIGHT_NO, and any other value, such as 2, falls
        // through to MODE_NIGHT_FOLLOW_SYSTEM.
        if (nightMode == 0) {
            defaultNightMode = AppCompatDelegate.MODE_NIGHT_YES;
        } else if (nightMode != 1) {
            defaultNightMode = AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM;
        }
        AppCompatDelegate.setDefaultNightMode(defaultNightMode);
    }
}
