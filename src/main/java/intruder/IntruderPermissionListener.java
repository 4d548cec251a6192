package intruder;

import android.Manifest;
import android.content.DialogInterface;

import androidx.core.app.ActivityCompat;

import com.soltetix.messenger.lock.SettingsLockActivity;

/**
 * OK on the permission rationale: asks for the camera and both location permissions; the answer
 * comes back to SettingsLockActivity under request code 5.
 */
public final class IntruderPermissionListener implements DialogInterface.OnClickListener {
    public final SettingsLockActivity activity;

    public IntruderPermissionListener(SettingsLockActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 5);
    }
}
