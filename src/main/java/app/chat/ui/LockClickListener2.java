/*
 * Two unrelated handlers chosen by kind. Kind 0 handles a click on a view inside a chat message:
 * it toggles selection in selection mode, and otherwise passes the click up to the parent view.
 * Any other kind reacts to the lock switch in SettingsLockActivity. When the switch is on and the
 * app is the default SMS app, it opens PasswordActivity in mode 1 for result code 1. When the
 * switch is on but the app is not the default, it requests the default SMS role with code 2. When
 * the switch is off, it clears the password, refreshes the switches and logs LockOff.
 */
package app.chat.ui;

import android.content.Intent;
import android.view.View;
import android.view.ViewParent;
import android.widget.Switch;

import app.ui3.AppPreferences;

import com.soltetix.messenger.App;
import com.soltetix.messenger.lock.PasswordActivity;
import com.soltetix.messenger.lock.SettingsLockActivity;

import app.messages.model.Message2;

import messenger.messenger.messenger.messenger.R;

public final class LockClickListener2 implements View.OnClickListener {
    public final int kind;
    public final Object first;
    public final Object second;

    public LockClickListener2(Object obj, Object obj2, int i) {
        this.kind = i;
        this.first = obj;
        this.second = obj2;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Stays null when the parent is null or a ViewParent that is not a View. In that case the
        // click is dropped.
        View parentView = null;
        switch (this.kind) {
            case 0: {
                ChatMessageAdapter adapter = (ChatMessageAdapter) this.first;
                Message2 msg = (Message2) this.second;
                if (adapter.getHasSelection()) {
                    adapter.toggleSelection(msg);
                } else {
                    // Forward the click to the enclosing message view
                    ViewParent parent = view.getParent();
                    if (parent instanceof View) {
                        parentView = (View) parent;
                    }
                    if (parentView != null) {
                        parentView.performClick();
                    }
                }
                return;
            }
            default: {
                SettingsLockActivity lockActivity = (SettingsLockActivity) this.first;
                AppPreferences prefs = (AppPreferences) this.second;
                // The default-SMS branch is tested first, so a checked switch leads to password
                // setup only when both conditions hold. Otherwise a checked switch falls through
                // to the role request.
                if (((Switch) lockActivity.findViewById(R.id.switch_emoji)).isChecked() && lockActivity.getApp().isDefaultSmsApp()) {
                    // Request code 1 keeps this result apart from the code 2 role request below.
                    lockActivity.startActivityForResult(new Intent(lockActivity, PasswordActivity.class)
                            .putExtra("com.soltetix.messenger.EXTRA_MODE", 1), 1);
                } else if (((Switch) lockActivity.findViewById(R.id.switch_emoji)).isChecked()) {
                    lockActivity.getApp().requestDefaultSmsApp(lockActivity, 2);
                } else {
                    // Turning the lock off stores a null password and then redraws the switches
                    // from the same preferences.
                    prefs.setPassword(null);
                    lockActivity.updateSwitches(prefs);
                    App.Companion.logEvent(lockActivity, App.AnalyticsEvent.LockOff);
                }
                return;
            }
        }
    }
}
