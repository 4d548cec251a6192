/*
 * Reports the language a user picked from a list dialog. It closes the dialog and passes the first
 * element of the Pair at the clicked index to the callback.
 */
package settings.translation;

import android.content.DialogInterface;

import java.util.List;

import kotlin.jvm.functions.Function1;
import kotlin.Pair;

public final class LanguageItemClickListener implements DialogInterface.OnClickListener {
    public final Function1 callback;
    public final List items;

    public LanguageItemClickListener(Function1 callback, List items) {
        this.callback = callback;
        this.items = items;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
        // which is the clicked item index, so items must be in the order the dialog shows them; an
        // index outside items throws.
        callback.invoke(((Pair) items.get(which)).getFirst());
    }
}
