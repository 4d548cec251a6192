package com.google.android.material.textfield;

/**
 * Runnable that calls the clear-text delegate for type 0 and the dropdown delegate for any other
 * type. The stored delegate must be that subclass, or the cast fails.
 */
public final class d implements Runnable {

    public final EndIconDelegate b;
    public final byte a;

    public d(EndIconDelegate delegate, byte type) {
        this.a = type;
        this.b = delegate;
    }

    @Override
    public final void run() {
        byte type = a;
        EndIconDelegate endIconDelegate = b;
        switch (type) {
            case 0:
                ClearTextEndIconDelegate.e((ClearTextEndIconDelegate) endIconDelegate);
                return;
            default:
                DropdownMenuEndIconDelegate.a((DropdownMenuEndIconDelegate) endIconDelegate);
                return;
        }
    }
}
