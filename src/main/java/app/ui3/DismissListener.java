/*
 * Adapts a Kotlin no-argument function to a dialog dismiss callback, calling it on each dismissal;
 * with a null function, dismissing does nothing.
 */
package app.ui3;

import android.content.DialogInterface;

import kotlin.jvm.functions.Function0;

public final class DismissListener implements DialogInterface.OnDismissListener {
    public final Function0 listener;

    @Override
    public final void onDismiss(DialogInterface dialog) {

        if (listener != null) {
            listener.invoke();
        }
    }

    public DismissListener(Function0 listener) {
        this.listener = listener;
    }

}
