/*
 * Dialog dismiss listener that forwards the event to an optional no-argument callback, ignoring
 * which dialog was dismissed; with a null callback it does nothing.
 */
package app.ui2;

import android.content.DialogInterface;

import kotlin.jvm.functions.Function0;

public final class DismissCallback implements DialogInterface.OnDismissListener {
    public final Function0 callback;

    @Override // android.content.DialogInterface.OnDismissListener
    public final void onDismiss(DialogInterface dialogInterface) {
        Function0 function0 = this.callback;

        if (function0 != null) {
            function0.invoke();
        }
    }

    public DismissCallback(Function0 function0) {
        this.callback = function0;
    }
}
