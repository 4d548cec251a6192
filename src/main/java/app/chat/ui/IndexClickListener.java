/*
 * Each click passes the index captured at construction to the color picker dialog's selectColor,
 * so each listener instance stands for one fixed index.
 */
package app.chat.ui;

import android.view.View;

public final class IndexClickListener implements View.OnClickListener {
    public final ColorPickerDialog f$0;
    public final int f$1;

    public IndexClickListener(ColorPickerDialog colorPickerDialog, int i) {
        this.f$0 = colorPickerDialog;
        this.f$1 = i;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        ColorPickerDialog colorPickerDialog = this.f$0;
        int i = this.f$1;
        colorPickerDialog.selectColor(i);
    }
}
