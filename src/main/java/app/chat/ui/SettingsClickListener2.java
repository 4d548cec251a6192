/*
 * Click handler for six settings and chat actions, chosen by kind, with the owner cast to whatever
 * type that case needs. The cases toggle secret chat, dismiss the wallpaper picker and report
 * choice 2, pass an IntruderCallback to runAfterAd, open ringtone settings, save the notifications
 * switch, and mark secret chat as used before closing its dialog with RESULT_OK.
 */
package app.chat.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Switch;

import com.soltetix.messenger.chat.ChatActivity;
import com.soltetix.messenger.lock.PasswordResetActivity;
import com.soltetix.messenger.main.ProfileActivity;
import com.soltetix.messenger.main.SettingsNotificationsActivity;
import com.soltetix.messenger.main.SettingsRingtoneActivity;
import com.soltetix.messenger.secretchat.SecretChatDialog;

import app.ui3.AppPreferences;
import intruder.IntruderCallback;

import messenger.messenger.messenger.messenger.R;

import kotlin.jvm.internal.Intrinsics;

public final class SettingsClickListener2 implements View.OnClickListener {
    public final int kind;
    public final Object owner;

    /**
     * The owner is untyped, so a mismatched owner for the kind throws ClassCastException on click.
     */
    public SettingsClickListener2(Object obj, int i) {
        this.kind = i;
        this.owner = obj;
    }

    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                ChatActivity chatActivity = (ChatActivity) this.owner;
                Intrinsics.checkNotNullParameter(chatActivity, "this$0");
                chatActivity.toggleSecretChat();
                return;
            case 1:
                WallpaperPickerDialog pickerDialog = (WallpaperPickerDialog) this.owner;
                Intrinsics.checkNotNullParameter(pickerDialog, "this$0");
                // The dialog may be null; the selection callback still fires with 2 either way.
                Dialog dialog = pickerDialog.dialog;
                if (dialog != null) {
                    dialog.dismiss();
                }
                pickerDialog.onSelected.invoke(2);
                return;
            case 2:
                PasswordResetActivity resetActivity = (PasswordResetActivity) this.owner;
                Intrinsics.checkNotNullParameter(resetActivity, "this$0");
                resetActivity.runAfterAd(new IntruderCallback(resetActivity));
                return;
            case 3:
                // Held as Activity because only startActivity is needed, but the cast still
                // requires a ProfileActivity.
                Activity profileActivity = (ProfileActivity) this.owner;
                Intrinsics.checkNotNullParameter(profileActivity, "this$0");
                profileActivity.startActivity(new Intent(profileActivity, SettingsRingtoneActivity.class));
                return;
            case 4:
                SettingsNotificationsActivity notificationsActivity = (SettingsNotificationsActivity) this.owner;
                Intrinsics.checkNotNullParameter(notificationsActivity, "this$0");
                AppPreferences prefs = notificationsActivity.getApp().getPrefs();
                // The switch is read at click time and saved at once. apply() writes to disk
                // asynchronously, but readers in the same process see the new value from memory
                // immediately.
                boolean checked = ((Switch) notificationsActivity.findViewById(R.id.switch_notifications)).isChecked();
                prefs.prefs.edit().putBoolean("showNotifications", checked).apply();
                return;
            default:
                SecretChatDialog secretChatDialog = (SecretChatDialog) this.owner;
                Intrinsics.checkNotNullParameter(secretChatDialog, "this$0");
                SharedPreferences preferences = secretChatDialog.getApp().getSecretChat().prefs;
                SharedPreferences.Editor editor = null;
                // Without preferences the flag isn't saved, but the dialog still finishes with
                // RESULT_OK.
                if (preferences != null) {
                    editor = preferences.edit();
                }
                if (editor != null) {
                    editor.putBoolean("usedAtLeastOnce", true);
                }
                if (editor != null) {
                    editor.apply();
                }
                // setResult must precede finish() for the caller to receive RESULT_OK.
                secretChatDialog.setResult(Activity.RESULT_OK);
                secretChatDialog.finish();
                return;
        }
    }
}
