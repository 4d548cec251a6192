/*
 * Handles the reset button of a dialog on the password screen by recording a reset time, closing
 * the dialog and the password screen, and opening the reset screen.
 */
package app.intruder;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.soltetix.messenger.lock.PasswordActivity;
import com.soltetix.messenger.lock.PasswordResetActivity;

public final class ResetPasswordClickListener implements View.OnClickListener {
  public final PasswordActivity activity;
  public final AlertDialog dialog;

  @Override
  public final void onClick(View view) {
    PasswordActivity activity = this.activity;
    AlertDialog dialog = this.dialog;
    // 600000 ms is ten minutes, so the stored value is now plus ten minutes.
    activity.getApp().getPrefs().setPasswordReset(System.currentTimeMillis() + 600000);
    dialog.dismiss();
    activity.finish();
    activity.startActivity(new Intent(activity, PasswordResetActivity.class));
  }

  public ResetPasswordClickListener(PasswordActivity activity, AlertDialog dialog) {
    this.activity = activity;
    this.dialog = dialog;
  }
}
