package ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.soltetix.messenger.main.ProfileActivity;

/**
 * Opens the store's subscription management for this app from ProfileActivity's subscription
 * row. The kind is kept for the caller's (target, kind) form; every kind does the same.
 */
public final class SubscriptionClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public SubscriptionClickListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View v) {
        ProfileActivity profileActivity = (ProfileActivity) this.target;
        profileActivity.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/account/subscriptions?package=" + profileActivity.getPackageName())));
    }
}
