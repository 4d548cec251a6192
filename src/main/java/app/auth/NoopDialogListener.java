package app.auth;

import android.content.DialogInterface;

/**
 * NoopDialogListener — dismiss the alert dialog without action. Used as the
 * terms dialog's negative-button callback.
 */

public final class NoopDialogListener implements DialogInterface.OnClickListener {

    /**
     * It holds no state, so every dialog shares this one instance.
     */
    public static final NoopDialogListener instance = new NoopDialogListener();

    /**
     * Nothing happens here. The dialog closes itself after a button click.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }

}
