package app.wifidirect;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.soltetix.messenger.App;

/**
 * The confirm button of the AirMsg turn-off dialog: closes the dialog and turns AirMsg off.
 */
public final class AirMsgDialogClickListener implements View.OnClickListener {

    public final int action;
    public final AlertDialog dialog;

    public AirMsgDialogClickListener(AlertDialog dialog, int action) {
        this.action = action;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        dialog.dismiss();
        App.getApp(dialog.getContext()).getAirMsg().stop();
    }
}
