/*
 * Click handler for an AchievementDialog button: it runs an optional callback and then, when
 * dismissOnClick was set, dismisses the dialog's AppCompatDialog if one exists.
 */
package app.ui2;

import android.view.View;

import androidx.appcompat.app.AppCompatDialog;

import kotlin.jvm.functions.Function0;

public final class ClickCallback implements View.OnClickListener {
    public final Function0 callback;
    public final boolean dismissOnClick;
    public final AchievementDialog owner;

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        AchievementDialog achievementDialog = this.owner;
        Function0 function0 = this.callback;
        boolean dismissOnClick = this.dismissOnClick;

        if (function0 != null) {
            function0.invoke();
        }

        // The callback has already run, so it still sees the dialog open; a null dialog field
        // skips dismissal without error.
        if (dismissOnClick) {
            AppCompatDialog appDialog = achievementDialog.dialog;
            if (appDialog != null) {
                appDialog.dismiss();
            }
        }
    }

    public ClickCallback(Function0 function0, boolean dismissOnClick, AchievementDialog achievementDialog) {
        this.callback = function0;
        this.dismissOnClick = dismissOnClick;
        this.owner = achievementDialog;
    }
}
