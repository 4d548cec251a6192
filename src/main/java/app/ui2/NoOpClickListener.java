/*
 * Stateless click listener whose onClick does nothing; the shared INSTANCE serves every caller.
 */
package app.ui2;

import android.view.View;

public final class NoOpClickListener implements View.OnClickListener {
    public static final NoOpClickListener INSTANCE = new NoOpClickListener();

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
    }
}
