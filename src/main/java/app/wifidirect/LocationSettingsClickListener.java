/*
 * Dialog button handler that opens the system location settings from the air-message screen.
 */
package app.wifidirect;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.soltetix.messenger.airmsg.AirMsgActivity;

public final class LocationSettingsClickListener implements DialogInterface.OnClickListener {

    public final AirMsgActivity activity;

    public LocationSettingsClickListener(AirMsgActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The dialog and the pressed button are ignored, so every button of the dialog leads to
        // the same settings screen.
        Activity activity = (Activity) this.activity;
        // Location settings open in their own task.
        activity.startActivity(new Intent("android.settings.LOCATION_SOURCE_SETTINGS").setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
