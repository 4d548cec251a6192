/*
 * Click handler that logs an analytics event, opens the system airplane-mode settings screen and
 * then runs the NoInternetView's click-away callback if one is set. The host view's context serves
 * both the event log and the activity launch.
 */
package app.ui2;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.soltetix.messenger.App;
import com.soltetix.messenger.utils.NoInternetView;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class AirplaneModeClickListener implements View.OnClickListener {
    public final NoInternetView noInternetView;
    public final View view;

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        NoInternetView noInternetView = this.noInternetView;
        View hostView = this.view;

        Context context = hostView.getContext();
        App.companion.logEvent(context, App.AnalyticsEvent.NoInternetAirplaneMode);
        // FLAG_ACTIVITY_NEW_TASK is needed when the view's context is
        // not an activity.
        this.view.getContext().startActivity(new Intent("android.settings.AIRPLANE_MODE_SETTINGS").setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        // Read only after startActivity returns, so the callback runs once the settings screen has
        // been requested; a null callback is skipped.
        Function0<Unit> onClickedAway = noInternetView.getOnClickedAway();
        if (onClickedAway != null) {
            onClickedAway.invoke();
        }
    }

    public AirplaneModeClickListener(View view, NoInternetView noInternetView) {
        this.view = view;
        this.noInternetView = noInternetView;
    }
}
