/*
 * Click listener whose type byte picks the handler: 0 goes to the clear-text delegate, 1 to the
 * dropdown delegate, and any other value to the password-toggle delegate. The stored delegate must
 * be of the subclass its type expects, or the cast throws ClassCastException.
 */
package com.google.android.material.textfield;

import android.view.View;

public final class a implements View.OnClickListener {

    public final EndIconDelegate b;
    public final byte a;

    public a(EndIconDelegate delegate, byte type) {
        this.a = type;
        this.b = delegate;
    }

    @Override
    public final void onClick(View view) {
        byte type = a;
        EndIconDelegate endIconDelegate = b;
        switch (type) {
            case 0:
                ClearTextEndIconDelegate.a((ClearTextEndIconDelegate) endIconDelegate, view);
                return;
            case 1:
                DropdownMenuEndIconDelegate.g((DropdownMenuEndIconDelegate) endIconDelegate, view);
                return;
            default:
                PasswordToggleEndIconDelegate.a((PasswordToggleEndIconDelegate) endIconDelegate, view);
                return;
        }
    }
}
