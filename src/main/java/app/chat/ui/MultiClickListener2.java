/*
 * Runs one of five actions, chosen by kind, on a target cast to that kind's owner. Kind 0 toggles
 * walking mode in the chat. Kind 1 closes the wallpaper options dialog and reports option 1. Kind
 * 2 toggles chat heads in the profile. Kind 3 runs the secret chat dialog's back handling. Any
 * other kind clears the search field.
 */
package app.chat.ui;

import android.app.Dialog;
import android.view.View;
import android.widget.Switch;

import app.ui2.SearchAdapter;

import com.soltetix.messenger.App;
import com.soltetix.messenger.ChatHeadService;
import com.soltetix.messenger.chat.ChatActivity;
import com.soltetix.messenger.main.ProfileActivity;
import com.soltetix.messenger.secretchat.SecretChatDialog;

import messenger.messenger.messenger.messenger.R;

/** Shared click listener; {@code kind} selects which owner's action runs. */
public final class MultiClickListener2 implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public MultiClickListener2(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.kind) {
            case 0: {
                ChatActivity chatActivity = (ChatActivity) this.target;
                chatActivity.toggleWalkingMode();
                return;
            }
            case 1: {
                WallpaperPickerDialog optionsDialog = (WallpaperPickerDialog) this.target;
                Dialog dialog = optionsDialog.dialog;
                if (dialog != null) {
                    dialog.dismiss();
                }
                optionsDialog.onSelected.invoke(1);
                return;
            }
            case 2: {
                ProfileActivity profileActivity = (ProfileActivity) this.target;
                // Permission is requested only when chat heads are off and overlay permission is
                // missing. In that case the setting is left unchanged. For example, off without
                // permission leads to a request, off with permission enables chat heads, and on
                // always disables them.
                if (!profileActivity.getApp().getPrefs().isChatHead() && !ChatHeadService.hasPermission(profileActivity)) {
                    ChatHeadService.requestPermission(profileActivity);
                } else {
                    // The switch and the analytics event then re-read the stored value, so both
                    // reflect what was saved.
                    profileActivity.getApp().getPrefs().setChatHeadEnabled(!profileActivity.getApp().getPrefs().isChatHead());
                    ((Switch) profileActivity.findViewById(R.id.switch_chatHeads)).setChecked(profileActivity.getApp().getPrefs().isChatHead());
                    App.Companion.logEvent(profileActivity, profileActivity.getApp().getPrefs().isChatHead() ? App.AnalyticsEvent.ChatHeadActivated : App.AnalyticsEvent.ChatHeadDeactivated);
                }
                return;
            }
            case 3: {
                SecretChatDialog secretChatDialog = (SecretChatDialog) this.target;
                secretChatDialog.onBackPressed();
                return;
            }
            default: {
                SearchAdapter.SearchHolder holder = (SearchAdapter.SearchHolder) this.target;
                // setText("") empties the query, and any text watchers on the field see the change
                // as an edit.
                holder.getSearchField().setText("");
                return;
            }
        }
    }
}
