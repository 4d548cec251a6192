package unnamed;

import android.content.DialogInterface;

/**
 * Closing the rate dialog does nothing more: the day it was shown is already stored.
 */
public final class RateDismissListener implements DialogInterface.OnDismissListener {
    @Override
    public final void onDismiss(DialogInterface dialog) {
    }
}
