/*
 * Handles two clicks whose three stored objects change meaning with the action code. Code 0 saves
 * a non-empty profile name from a dialog's text field, closes the dialog and continues the
 * air-message flow. Any other code opens the intruder selfie viewer for a given image file.
 */
package app.wifidirect;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.soltetix.messenger.airmsg.AirMsgActivity;
import com.soltetix.messenger.lock.IntruderSelfieActivity;

import java.io.File;

import app.intruder.IntruderFragment;
import app.ui3.AppPreferences;

public final class MultiActionClickListener implements View.OnClickListener {

    public final int action;
    public final Object target;
    public final Object view;
    public final Object file;

    public MultiActionClickListener(Object target, Object view, Object file, int action) {
        this.action = action;
        this.target = target;
        this.view = view;
        this.file = file;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0: {
                EditText editText = (EditText) target;
                AirMsgActivity activity = (AirMsgActivity) this.view;
                AlertDialog dialog = (AlertDialog) this.file;
                // An empty field keeps the dialog open and saves nothing, so at least one
                // character is needed to continue.
                if (editText.getText().length() > 0) {
                    AppPreferences p = activity.getApp().getPrefs();
                    String name = editText.getText().toString();
                    p.prefs.edit().putString("profileName", name).apply();
                    dialog.dismiss();
                    activity.onLocationPermissionGranted();
                }
                break;
            }
            default: {
                IntruderFragment fragment = (IntruderFragment) target;
                View v = (View) this.view;
                // The file is passed as a file URI in the intent data for IntruderSelfieActivity
                // to read.
                File file = (File) this.file;
                ((Fragment) fragment).startActivity(new Intent(v.getContext(), IntruderSelfieActivity.class)
                        .setData(Uri.fromFile(file)));
            }
        }
    }
}
