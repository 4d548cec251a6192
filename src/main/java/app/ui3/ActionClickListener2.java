/*
 * Routes a view click to one of five actions chosen by the int passed at construction, casting the
 * stored target to the type that action expects. The caller must pair the action number with the
 * right target, because a mismatch only shows up as a ClassCastException when the view is clicked.
 * Any value other than 0 to 3 falls to the vibration-setting action.
 */
package app.ui3;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Switch;

import androidx.appcompat.app.AlertDialog;

import app.chat.ui.WallpaperPickerDialog;
import app.dialog.MessageDialog;

import com.soltetix.messenger.chat.ChatMenuFragment;
import com.soltetix.messenger.main.ProfileActivity;
import com.soltetix.messenger.main.SettingsNotificationsActivity;
import com.soltetix.messenger.main.SettingsSimActivity;

import messenger.messenger.messenger.messenger.R;

public final class ActionClickListener2 implements View.OnClickListener {
    /**
     * Selects the switch branch in onClick and stays fixed for the listener's lifetime.
     */
    public final int action;
    public final Object target;

    public ActionClickListener2(Object obj, int i) {
        this.action = i;
        this.target = obj;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0: {
                MessageDialog messageDialog = (MessageDialog) this.target;
                AlertDialog dialog = messageDialog.getDialog();
                if (dialog != null) {
                    dialog.dismiss();
                }
                return;
            }
            case 1: {
                ChatMenuFragment fragment = (ChatMenuFragment) this.target;
                fragment.startVideoCall();
                return;
            }
            case 2: {
                WallpaperPickerDialog optionsDialog = (WallpaperPickerDialog) this.target;
                Dialog dialog = optionsDialog.dialog;
                if (dialog != null) {
                    dialog.dismiss();
                }
                // The dialog is closed first, then the fixed value 5 is passed to the picker's
                // selection callback.
                optionsDialog.onSelected.invoke(5);
                return;
            }
            case 3: {
                Activity activity = (ProfileActivity) this.target;
                activity.startActivity(new Intent(activity, SettingsSimActivity.class));
                return;
            }
            default: {
                SettingsNotificationsActivity activity = (SettingsNotificationsActivity) this.target;
                AppPreferences prefs = activity.getApp().getPrefs();
                // A Switch has already toggled when its click listener runs, so its current
                // checked value is the one saved; apply writes to disk asynchronously.
                boolean checked = ((Switch) activity.findViewById(R.id.switch_notificationsVibrate)).isChecked();
                prefs.prefs.edit().putBoolean("notificationsVibrate", checked).apply();
                return;
            }
        }
    }
}
