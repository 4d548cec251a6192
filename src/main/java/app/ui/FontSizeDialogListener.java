/*
 * Saves the font size picked in a dialog as the raw index of the clicked item under the fontSize
 * key, after closing the dialog.
 */
package app.ui;

import android.content.DialogInterface;

import com.soltetix.messenger.main.ProfileActivity;

import kotlin.jvm.internal.Intrinsics;

public final class FontSizeDialogListener implements DialogInterface.OnClickListener {
    public final ProfileActivity activity;

    public FontSizeDialogListener(ProfileActivity profileActivity) {
        this.activity = profileActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        ProfileActivity profileActivity = this.activity;
        Intrinsics.checkNotNullParameter(profileActivity, "this$0");
        dialogInterface.dismiss();
        // No mapping is applied: picking the third entry stores 2, so readers of fontSize must
        // interpret the index.
        profileActivity.getApp().getPrefs().prefs.edit().putInt("fontSize", i).apply();
    }
}
