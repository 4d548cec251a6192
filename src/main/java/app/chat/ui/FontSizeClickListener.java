/*
 * Click listener whose kind selects the owner, and the target must be cast to that owner's type.
 * Kind 0 closes the wallpaper options dialog and reports option 3 to its callback. Kind 1 shows
 * the font size choice dialog on ProfileActivity. Any other kind opens the system notification
 * settings page for this app.
 */
package app.chat.ui;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.Window;

import androidx.appcompat.app.AlertDialog;

import app.ui.FontSizeDialogListener;

import com.soltetix.messenger.main.ProfileActivity;
import com.soltetix.messenger.main.SettingsNotificationsActivity;

import messenger.messenger.messenger.messenger.R;

public final class FontSizeClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public FontSizeClickListener(Object obj, int i) {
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
                    // The dialog may be null. In that case only the callback runs.
                    dialog.dismiss();
                }
                // The wallpaper options listeners report their own values: 1 in
                // MultiClickListener2, 3 here and 4 in SettingsClickListener3.
                optionsDialog.onSelected.invoke(3);
                return;
            }
            case 1: {
                ProfileActivity profileActivity = (ProfileActivity) this.target;
                // The four labels run from standard to extra large, so the list position is the
                // size index. The checked entry is the stored "fontSize" int, which defaults to 0,
                // so with nothing saved "standard" is checked. FontSizeDialogListener handles the
                // choice, and Cancel has no listener, so it only dismisses the dialog.
                Window window = new AlertDialog.Builder(profileActivity).setTitle(R.string.settings_fontSize)
                        .setSingleChoiceItems(new String[]{profileActivity.getString(R.string.settings_fontSize_standard),
                        profileActivity.getString(R.string.settings_fontSize_medium),
                        profileActivity.getString(R.string.settings_fontSize_large),
                        profileActivity.getString(R.string.settings_fontSize_extraLarge)}, profileActivity.getApp().getPrefs().prefs.getInt("fontSize", 0),
                        new FontSizeDialogListener(profileActivity)).setNegativeButton(R.string.app_cancel, null).show().getWindow();
                // getWindow() can return null. The dialog background is set only when a window
                // exists.
                if (window != null) {
                    window.setBackgroundDrawableResource(R.drawable.bg_dialog);
                }
                return;
            }
            default: {
                SettingsNotificationsActivity notificationsActivity = (SettingsNotificationsActivity) this.target;
                // Uses the platform action and package extra for the per-app notification settings
                // page, selecting this app by its package name.
                notificationsActivity.startActivity(new Intent("android.settings.APP_NOTIFICATION_SETTINGS").putExtra("android.provider.extra.APP_PACKAGE", notificationsActivity.getPackageName()));
                return;
            }
        }
    }
}
