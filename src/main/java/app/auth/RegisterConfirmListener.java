/*
 * Handles the terms dialog's agree button by hiding the next button, showing progress and sending
 * a registration request. The request is built from the first and last name fields, and its reply
 * is passed to a RegisterResultHandler for the same activity.
 */
package app.auth;

import android.content.DialogInterface;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.soltetix.messenger.telegram.RegisterActivity;

import messenger.messenger.messenger.messenger.R;

import org.drinkless.td.libcore.telegram.TdApi;

/**
 * RegisterConfirmListener — show progress and build the registration request
 * from the entered names.
 */

public final class RegisterConfirmListener implements DialogInterface.OnClickListener {

    public final RegisterActivity activity;

    public RegisterConfirmListener(RegisterActivity registerActivity) {
        this.activity = registerActivity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        RegisterActivity activity = this.activity;
        ((Button) activity.findViewById(R.id.button_next)).setVisibility(/*INVISIBLE*/ 0x4);
        ((ProgressBar) activity.findViewById(R.id.progressBar)).setVisibility(/*VISIBLE*/ 0);
        // The names are sent as typed, without trimming. The blank check in the terms step only
        // tests trimmed length, so surrounding spaces can reach the request.
        String firstName = ((EditText) activity.findViewById(R.id.editText_firstName)).getText().toString();
        String lastName = ((EditText) activity.findViewById(R.id.editText_lastName)).getText().toString();
        activity.getApp().getTelegram().send(new TdApi.RegisterUser(firstName, lastName), new RegisterResultHandler(activity));
    }

}
