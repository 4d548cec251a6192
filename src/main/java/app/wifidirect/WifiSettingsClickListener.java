/*
 * Dialog button handler that opens the system Wi-Fi settings screen from the air-message screen.
 * The dialog and the pressed button are not used.
 */
package app.wifidirect;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.soltetix.messenger.airmsg.AirMsgActivity;

public final class WifiSettingsClickListener implements DialogInterface.OnClickListener {

    public final AirMsgActivity activity;

    public WifiSettingsClickListener(AirMsgActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Only startActivity is needed, so the stored AirMsgActivity is used as a plain Activity.
        Activity activity = (Activity) this.activity;
        // Settings open in their own task.
        activity.startActivity(new Intent("android.settings.WIFI_SETTINGS").setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
