/*
 * Click listener with four handlers chosen by kind, and the target is cast to each kind's owner.
 * Kind 0 closes the wallpaper options dialog and reports option 4. Kind 1 opens avatar settings
 * from the profile. Kind 2 saves the notification sound switch. Any other kind opens the sticker
 * store from StickerFragment for a result.
 */
package app.chat.ui;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Switch;

import app.sticker.StickerFragment;
import app.ui3.AppPreferences;

import com.soltetix.messenger.main.ProfileActivity;
import com.soltetix.messenger.main.SettingsAvatarActivity;
import com.soltetix.messenger.main.SettingsNotificationsActivity;
import com.soltetix.messenger.sticker.StickerStoreActivity;

import messenger.messenger.messenger.messenger.R;

public final class SettingsClickListener3 implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public SettingsClickListener3(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {
        switch (this.kind) {
            case 0: {
                WallpaperPickerDialog optionsDialog = (WallpaperPickerDialog) this.target;
                Dialog dialog = optionsDialog.dialog;
                if (dialog != null) {
                    dialog.dismiss();
                }
                optionsDialog.onSelected.invoke(4);
                return;
            }
            case 1: {
                ProfileActivity profileActivity = (ProfileActivity) this.target;
                profileActivity.startActivity(new Intent(profileActivity, SettingsAvatarActivity.class));
                return;
            }
            case 2: {
                SettingsNotificationsActivity notificationsActivity = (SettingsNotificationsActivity) this.target;
                AppPreferences prefs = notificationsActivity.getApp().getPrefs();
                // The switch's current checked state is stored as is, not toggled, so
                // "notificationsSound" matches what the switch shows when the click is handled.
                boolean checked = ((Switch) notificationsActivity.findViewById(R.id.switch_notificationsSound)).isChecked();
                prefs.prefs.edit().putBoolean("notificationsSound", checked).apply();
                return;
            }
            default: {
                StickerFragment stickerFragment = (StickerFragment) this.target;
                // Started through the fragment, so the result with request code 14859 is delivered
                // to the fragment rather than the activity.
                stickerFragment.startActivityForResult(new Intent(v.getContext(), StickerStoreActivity.class).putExtra("StickerSetActivity.EXTRA_SEND_FINISHES", true), 14859);
                return;
            }
        }
    }
}
