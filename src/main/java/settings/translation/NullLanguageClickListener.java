/*
 * A dialog button listener that passes null to the callback instead of a language code.
 */
package settings.translation;

import android.content.DialogInterface;

import kotlin.jvm.functions.Function1;

public final class NullLanguageClickListener implements DialogInterface.OnClickListener {
    public final Function1 callback;

    public NullLanguageClickListener(Function1 callback) {
        this.callback = callback;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        callback.invoke(null);
    }
}
