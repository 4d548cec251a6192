/*
 * Click handler with two actions chosen by kind. Kind 0 builds a ColorPickerDialog for the current
 * chat, preselected with the stored color index for its address. It tints and wires each swatch in
 * the dialog's grid, then shows the dialog as a bottom sheet, with ChatColorChangedHandler
 * receiving the choice. Any other kind reacts to the numeric-lock switch in SettingsLockActivity
 * by asking for a new password, asking to become the default SMS app, or clearing the password.
 */
package app.chat.ui;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Switch;

import com.soltetix.messenger.App;
import com.soltetix.messenger.chat.ChatActivity;
import com.soltetix.messenger.lock.PasswordActivity;
import com.soltetix.messenger.lock.SettingsLockActivity;

import app.ui3.AppPreferences;
import app.ui3.BaseAdActivity;
import app.ui2.BottomSheetHelper;

import androidx.core.content.ContextCompat;
import messenger.messenger.messenger.messenger.R;

import kotlin.jvm.internal.Intrinsics;

public final class LockClickListener implements View.OnClickListener {
    public final int kind;
    public final Object owner;
    public final Object extra;

    public LockClickListener(BaseAdActivity this_, Object obj, int i) {
        this.kind = i;
        this.owner = this_;
        this.extra = obj;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                ChatActivity chatActivity = (ChatActivity) this.owner;
                App app = (App) this.extra;
                Intrinsics.checkNotNullParameter(chatActivity, "$chatActivity");
                Intrinsics.checkNotNullParameter(app, "$app");
                ColorPickerDialog colorPickerDialog = new ColorPickerDialog(chatActivity, app.getPrefs().getChatColorIndex(chatActivity.address), new ChatColorChangedHandler(app, chatActivity, view));
                int childCount = colorPickerDialog.colorGrid.getChildCount();
                if (childCount > 0) {
                    // tint each swatch with the color resource that follows the first one
                    for (int index = 0; index < childCount; index++) {
                        View childAt = colorPickerDialog.colorGrid.getChildAt(index);
                        // mutate() gives each swatch its own drawable state, so tinting one
                        // doesn't alter others that share the same background resource.
                        Drawable drawable = childAt.getBackground().mutate();
                        Intrinsics.checkNotNullExpressionValue(drawable, "imageView.background.mutate()");
                        // A swatch index maps onto consecutive color resource ids: index 2 uses
                        // chatColor0 + 2. The ids must therefore stay contiguous and in grid
                        // order.
                        drawable.setColorFilter(ContextCompat.getColor(colorPickerDialog.view.getContext(), R.color.chatColor0 + index), PorterDuff.Mode.SRC_IN);
                        childAt.setBackground(drawable);
                        // Each swatch's click listener gets its own index, so a tap reports the
                        // grid position to the dialog.
                        childAt.setOnClickListener(new IndexClickListener(colorPickerDialog, index));
                    }
                }
                // Selecting after the swatches are wired lets the preselected index show its
                // highlight before the sheet appears.
                colorPickerDialog.selectColor(colorPickerDialog.selectedIndex);
                colorPickerDialog.showBottomSheet(colorPickerDialog.view, false, null);
                return;
            default:
                SettingsLockActivity lockActivity = (SettingsLockActivity) this.owner;
                AppPreferences prefs = (AppPreferences) this.extra;
                Intrinsics.checkNotNullParameter(lockActivity, "this$0");
                Intrinsics.checkNotNullParameter(prefs, "$prefs");
                // Switch on and already the default SMS app: PasswordActivity opens in mode 0 with
                // request code 1. Switch on otherwise: the default-SMS request goes out with code
                // 3. Switch off: the password is cleared, the switches are refreshed and LockOff
                // is logged.
                if (((Switch) lockActivity.findViewById(R.id.switch_numeric)).isChecked() && lockActivity.getApp().isDefaultSmsApp()) {
                    lockActivity.startActivityForResult(new Intent(lockActivity, PasswordActivity.class).putExtra("com.soltetix.messenger.EXTRA_MODE", 0), 1);
                } else if (((Switch) lockActivity.findViewById(R.id.switch_numeric)).isChecked()) {
                    lockActivity.getApp().requestDefaultSmsApp(lockActivity, 3);
                } else {
                    prefs.setPassword(null);
                    lockActivity.updateSwitches(prefs);
                    App.logEvent(lockActivity, App.AnalyticsEvent.LockOff);
                }
                return;
        }
    }
}
