package com.google.android.material.timepicker;

import com.google.android.material.button.MaterialButtonToggleGroup;

/**
 * Toggle-group listener that forwards button-checked events to TimePickerTextInputPresenter for
 * type 0 and to TimePickerView otherwise. The stored object is untyped, so it must match the class
 * its type expects.
 */
public final class c implements MaterialButtonToggleGroup.OnButtonCheckedListener {

    public final Object b;
    public final byte a;

    public c(Object obj, byte type) {
        this.a = type;
        this.b = obj;
    }

    @Override
    public final void onButtonChecked(MaterialButtonToggleGroup group, int checkedId, boolean isChecked) {
        byte type = a;
        Object obj = b;
        switch (type) {
            case 0:
                TimePickerTextInputPresenter.b((TimePickerTextInputPresenter) obj, group, checkedId, isChecked);
                return;
            default:
                TimePickerView.c((TimePickerView) obj, group, checkedId, isChecked);
                return;
        }
    }
}
