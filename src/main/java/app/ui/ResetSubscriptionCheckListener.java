/*
 * Overwrites the stored subscriptionId with -1 whenever its switch changes. It then queues a
 * SwitchRunnable with code 3 for the owning SimCardAdapter on the switch's message queue. It is
 * the counterpart of SubscriptionCheckListener, which writes a real subscription id under the same
 * key.
 */
package app.ui;

import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;

import app.ui3.AppPreferences;

import kotlin.jvm.internal.Intrinsics;

public final class ResetSubscriptionCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final SimCardAdapter owner;
    public final AppPreferences prefs;
    public final SwitchCompat switchView;

    public ResetSubscriptionCheckListener(AppPreferences appPreferences, SwitchCompat switchCompat, SimCardAdapter simCardAdapter) {
        this.prefs = appPreferences;
        this.switchView = switchCompat;
        this.owner = simCardAdapter;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        // The new checked state z is not consulted, so checking and unchecking both write -1.
        AppPreferences appPreferences = this.prefs;
        SwitchCompat switchCompat = this.switchView;
        SimCardAdapter simCardAdapter = this.owner;
        Intrinsics.checkNotNullParameter(appPreferences, "$prefs");
        Intrinsics.checkNotNullParameter(simCardAdapter, "this$0");
        appPreferences.prefs.edit().putInt("subscriptionId", -1).apply();
        // post defers the adapter work until this callback has returned, instead of running it in
        // the middle of the change.
        switchCompat.post(new app.ui3.SwitchRunnable(simCardAdapter, 3));
    }
}
