/*
 * Flips the stored delivery-report preference on each click, then sets the profile screen's
 * delivery-report switch to whatever the preferences now report.
 */
package app.ui;

import android.view.View;
import android.widget.Switch;

import app.ui3.AppPreferences;

import com.soltetix.messenger.main.ProfileActivity;

import kotlin.jvm.internal.Intrinsics;

import messenger.messenger.messenger.messenger.R;

public final class DeliveryReportClickListener implements View.OnClickListener {
    public final ProfileActivity activity;

    public DeliveryReportClickListener(ProfileActivity profileActivity) {
        this.activity = profileActivity;
    }

    @Override
    public final void onClick(View view) {
        ProfileActivity profileActivity = this.activity;
        Intrinsics.checkNotNullParameter(profileActivity, "this$0");
        AppPreferences prefs = profileActivity.getApp().getPrefs();
        // XOR with true negates the current value: true becomes false and false becomes true.
        boolean deliveryReport = true ^ profileActivity.getApp().getPrefs().isDeliveryReport();
        // apply() updates the in-memory preferences at once, so the switch, set from the value
        // read back below, shows the new state before the disk write finishes.
        prefs.prefs.edit().putBoolean("deliveryReport", deliveryReport).apply();
        ((Switch) profileActivity.findViewById(R.id.switch_deliveryReport)).setChecked(profileActivity.getApp().getPrefs().isDeliveryReport());
    }
}
