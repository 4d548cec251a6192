package chat;

import android.view.View;
import android.widget.Switch;

import com.soltetix.messenger.main.SettingsNotificationsActivity;

import messenger.messenger.messenger.messenger.R;

/**
 * Stores the in-app sounds switch of SettingsNotificationsActivity. The kind is kept for the
 * caller's (target, kind) form; every kind does the same.
 */
public final class InappSoundsClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public InappSoundsClickListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View v) {
        SettingsNotificationsActivity notificationsActivity = (SettingsNotificationsActivity) this.target;
        // A Switch toggles itself before its click listener runs, so this stores the state the
        // user just chose.
        boolean checked = ((Switch) notificationsActivity.findViewById(R.id.switch_inappSounds)).isChecked();
        notificationsActivity.getApp().getPrefs().prefs.edit().putBoolean("inappSounds", checked).apply();
    }
}
