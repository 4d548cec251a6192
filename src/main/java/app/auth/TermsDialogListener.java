/*
 * Handles the register screen's next button. It shows the terms dialog only when both name fields
 * contain something other than whitespace. Agreeing runs RegisterConfirmListener, which sends the
 * registration, and rejecting uses the shared no-op listener, which only closes the dialog.
 */
package app.auth;

import android.text.Editable;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import kotlin.text.StringsKt;

import com.soltetix.messenger.telegram.RegisterActivity;

import messenger.messenger.messenger.messenger.R;

/**
 * TermsDialogListener — validate names, then prompt for terms.
 */

public final class TermsDialogListener implements View.OnClickListener {

    public final RegisterActivity activity;
    public final String termsMessage;

    /**
     * The terms text arrives already resolved and is shown verbatim as the dialog message.
     */
    public TermsDialogListener(RegisterActivity registerActivity, String termsText) {
        this.activity = registerActivity;
        this.termsMessage = termsText;
    }

    @Override
    public final void onClick(View view) {
        RegisterActivity activity = this.activity;
        
        String termsMessage = this.termsMessage;
        // Both names must be non-blank before the terms are shown
        Editable editable = ((EditText) activity.findViewById(R.id.editText_firstName)).getText();
        // When a name is blank the click does nothing and no error is shown.
        if (StringsKt.trim(editable).length() != 0) {
            Editable editable2 = ((EditText) activity.findViewById(R.id.editText_lastName)).getText();
            if (StringsKt.trim(editable2).length() != 0) {
                // A new dialog is built on every valid click.
                new AlertDialog.Builder(activity).setTitle(R.string.telegram_register_terms).setMessage(termsMessage)
                        .setPositiveButton(R.string.telegram_register_agree, new RegisterConfirmListener(activity))
                        .setNegativeButton(R.string.telegram_register_reject, NoopDialogListener.instance).show();
            }
        }
    }

}
