package settings.translation;

import android.content.DialogInterface;

import function.Callback;

public final class NullLanguageClickListener implements DialogInterface.OnClickListener {
    public final Callback callback;

    public NullLanguageClickListener(Callback callback) {
        this.callback = callback;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        // Passes null to the callback instead of a language key.
        callback.invoke(null);
    }
}
