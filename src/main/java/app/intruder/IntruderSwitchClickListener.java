/*
 * Toggles the intruder selfie setting when its switch is tapped. Without a passcode, the switch is
 * forced off and a dialog offers to set one. Turning the feature on first needs camera and both
 * location permissions, and if any is missing a permission dialog is started for a result instead.
 * Turning it off needs no check, and after each change the switches are redrawn from the
 * preferences.
 */
package app.intruder;

import android.content.Intent;
import android.view.View;
import android.widget.Switch;

import com.soltetix.messenger.lock.IntruderSelfieDialog;
import com.soltetix.messenger.lock.SettingsLockActivity;

import app.dialog.MessageDialog;

import java.util.Iterator;
import java.util.List;

import messenger.messenger.messenger.messenger.R;

import app.ui3.AppPreferences;

public final class IntruderSwitchClickListener implements View.OnClickListener {
  public final SettingsLockActivity activity;
  public final AppPreferences prefs;

  @Override
  public final void onClick(View view) {
    AppPreferences prefs = this.prefs;
    SettingsLockActivity activity = this.activity;
    // A Switch toggles itself before this listener runs, so it is unchecked again here.
    if (prefs.getPassword() == null) {
      ((Switch) activity.findViewById(R.id.switch_intruder)).setChecked(false);
      String string = activity.getString(R.string.settings_lock_intruder);
      String string2 = activity.getString(R.string.settings_lock_intruder_enablePasscode);
      MessageDialog messageDialog = new MessageDialog(activity, R.drawable.intruderselfie, string, string2);
      messageDialog.setCloseButton(null);
      String string3 = activity.getString(R.string.settings_lock_intruder_setPasscode);
      messageDialog.setPositiveButton(string3, 0, new WebViewHost(activity));
      messageDialog.show(null, null);
    } else if (!prefs.isIntruderSelfie()) {
      List plus = kotlin.collections.CollectionsKt.mutableListOf(new String[]{"android.permission.CAMERA"});
      plus.add("android.permission.ACCESS_FINE_LOCATION");
      plus.add("android.permission.ACCESS_COARSE_LOCATION");
      // true when every needed permission is already granted
      boolean allow = false;
      if (!plus.isEmpty()) {
        Iterator it = plus.iterator();
        // allow becomes true only when the iterator runs out. The first permission whose check is
        // not 0 (granted) breaks out with allow still false.
        while (true) {
          if (!it.hasNext()) {
            allow = true;
            break;
          } else if (!(androidx.core.content.ContextCompat.checkSelfPermission(activity, (String) it.next()) == 0)) {
            break;
          }
        }
      } else {
        allow = true;
      }
      if (!allow) {
        // Request code 4 tags the permission dialog's result, and the setting stays unchanged for
        // now.
        activity.startActivityForResult(new Intent(activity, IntruderSelfieDialog.class), 4);
        return;
      }
      // In this branch isIntruderSelfie is false, so this turns the feature on.
      activity.setIntruderSelfieEnabled(!prefs.isIntruderSelfie());
      activity.updateSwitches(prefs);
    } else {
      // The feature is already on, so this turns it off.
      activity.setIntruderSelfieEnabled(!prefs.isIntruderSelfie());
      activity.updateSwitches(prefs);
    }
  }

  public IntruderSwitchClickListener(AppPreferences appPreferences, SettingsLockActivity settingsLockActivity) {
    this.prefs = appPreferences;
    this.activity = settingsLockActivity;
  }
}
