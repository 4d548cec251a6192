/*
 * Adapts a Kotlin no-argument function to a dialog cancel callback, calling it on each cancel;
 * with a null function, cancelling does nothing.
 */
package app.ui3;

import android.content.DialogInterface;

import kotlin.jvm.functions.Function0;

public final class CancelListener implements DialogInterface.OnCancelListener {
    public final Function0 listener;

    @Override
    public final void onCancel(DialogInterface dialog) {
        Function0 listener = this.listener;
        if (listener != null) {
            listener.invoke();
        }
    }
    public CancelListener(Function0 listener) {
        this.listener = listener;
    }
}
