package com.google.android.material.textfield;

import android.view.View;

/**
 * Focus-change listener that sends the event to the clear-text delegate for type 0 and to the
 * dropdown delegate for any other type. The delegate must match the chosen subclass, or the cast
 * throws ClassCastException.
 */
public final class b implements View.OnFocusChangeListener {

    public final EndIconDelegate b;
    public final byte a;

    public b(EndIconDelegate delegate, byte type) {
        this.a = type;
        this.b = delegate;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        byte type = a;
        EndIconDelegate endIconDelegate = b;
        switch (type) {
            case 0:
                ClearTextEndIconDelegate.b((ClearTextEndIconDelegate) endIconDelegate, view, hasFocus);
                return;
            default:
                DropdownMenuEndIconDelegate.d((DropdownMenuEndIconDelegate) endIconDelegate, view, hasFocus);
                return;
        }
    }
}
