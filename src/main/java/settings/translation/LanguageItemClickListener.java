package settings.translation;

import android.content.DialogInterface;

import java.util.List;

import function.Callback;
import core.FilterEntry;

public final class LanguageItemClickListener implements DialogInterface.OnClickListener {
    public final Callback callback;
    public final List items;

    public LanguageItemClickListener(Callback callback, List items) {
        this.callback = callback;
        this.items = items;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        // The dialog is dismissed before the callback runs; which indexes items, each a
        // FilterEntry.
        dialogInterface.dismiss();
        callback.invoke(((FilterEntry) items.get(which)).key);
    }
}
