/*
 * A single shared dialog button listener that does nothing when clicked.
 */
package settings.translation;

import android.content.DialogInterface;

public final class DefaultClickListener implements DialogInterface.OnClickListener {
    public static final DefaultClickListener INSTANCE = new DefaultClickListener();

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
    }
}
