/*
 * Dialog button listener that requests the one stored permission for the stored activity under the
 * stored request code; the outcome reaches the activity's permission-result callback with that
 * code.
 */
package app.ui3;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.core.app.ActivityCompat;

public final class PermissionRationaleListener implements DialogInterface.OnClickListener {
    public final Activity activity;
    public final String permission;
    public final int requestCode;

    public PermissionRationaleListener(Activity activity, String permission, int requestCode) {
        this.activity = activity;
        this.permission = permission;
        this.requestCode = requestCode;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        Activity activity = this.activity;
        String permission = this.permission;
        int requestCode = this.requestCode;
        // The which argument is not read, so any button this listener is attached to triggers the
        // request.
        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
    }
}
