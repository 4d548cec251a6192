package com.google.android.material.textfield;

import android.view.View;
import android.widget.LinearLayout;

import com.google.android.material.internal.CheckableImageButton;

/**
 * Listener for focusability changes on a CheckableImageButton. Types 0 and 1 go to two different
 * EndCompoundLayout handlers, and any other type goes to StartCompoundLayout. The stored layout
 * must be the class its type expects, or the cast throws ClassCastException.
 */
public final class h implements CheckableImageButton.OnFocusableChangedListener {

    public final LinearLayout b;
    public final byte a;

    public h(LinearLayout root, byte type) {
        this.a = type;
        this.b = root;
    }

    @Override
    public final void onFocusableChanged(View view, boolean hasFocus) {
        byte type = a;
        LinearLayout linearLayout = b;
        switch (type) {
            case 0:
                EndCompoundLayout.a((EndCompoundLayout) linearLayout, view, hasFocus);
                return;
            case 1:
                EndCompoundLayout.b((EndCompoundLayout) linearLayout, view, hasFocus);
                return;
            default:
                StartCompoundLayout.a((StartCompoundLayout) linearLayout, view, hasFocus);
                return;
        }
    }
}
