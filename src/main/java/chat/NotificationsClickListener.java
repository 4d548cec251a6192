package chat;

import android.content.Intent;
import android.view.View;

import com.soltetix.messenger.main.ProfileActivity;
import com.soltetix.messenger.main.SettingsNotificationsActivity;

/**
 * Opens the notification settings from ProfileActivity. The kind is kept for the caller's
 * (target, kind) form; every kind does the same.
 */
public final class NotificationsClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public NotificationsClickListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View v) {
        ProfileActivity profileActivity = (ProfileActivity) this.target;
        profileActivity.startActivity(new Intent(profileActivity, SettingsNotificationsActivity.class));
    }
}
