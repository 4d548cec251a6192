/*
 * Saves, under subscriptionId, the subscription id of the SIM bound to its switch whenever that
 * switch changes. It then queues a SwitchRunnable with code 3 for the owning SimCardAdapter. It
 * shares the key and this follow-up with ResetSubscriptionCheckListener, which writes -1 instead.
 */
package app.ui;

import android.telephony.SubscriptionInfo;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;

import app.ui3.AppPreferences;
import app.ui3.SwitchRunnable;

import kotlin.jvm.internal.Intrinsics;

public final class SubscriptionCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final SimCardAdapter owner;
    public final AppPreferences prefs;
    public final SwitchCompat switchView;
    public final SubscriptionInfo subscriptionInfo;

    public SubscriptionCheckListener(AppPreferences appPreferences, SubscriptionInfo subscriptionInfo2, SwitchCompat switchCompat, SimCardAdapter simCardAdapter) {
        this.prefs = appPreferences;
        this.subscriptionInfo = subscriptionInfo2;
        this.switchView = switchCompat;
        this.owner = simCardAdapter;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        // The checked state z is ignored, so unchecking also stores this SIM's id.
        AppPreferences appPreferences = this.prefs;
        SubscriptionInfo subscriptionInfo2 = this.subscriptionInfo;
        SwitchCompat switchCompat = this.switchView;
        SimCardAdapter simCardAdapter = this.owner;
        Intrinsics.checkNotNullParameter(appPreferences, "$prefs");
        Intrinsics.checkNotNullParameter(subscriptionInfo2, "$subscriptionInfo");
        Intrinsics.checkNotNullParameter(simCardAdapter, "this$0");
        // The id comes from the SubscriptionInfo captured when the listener was built, so a switch
        // keeps saving the SIM it was made for.
        int subscriptionId = subscriptionInfo2.getSubscriptionId();
        appPreferences.prefs.edit().putInt("subscriptionId", subscriptionId).apply();
        // Posting defers the adapter update until this callback has returned.
        switchCompat.post(new SwitchRunnable(simCardAdapter, 3));
    }
}
