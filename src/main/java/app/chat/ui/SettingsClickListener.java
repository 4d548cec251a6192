/*
 * Shared click handler whose captured int picks one of four actions on the captured object. These
 * are: choosing option 1 in the voice picker, opening the system notification settings, opening
 * translation settings from the profile, or going back from the premium screen.
 */
package app.chat.ui;

import android.content.Intent;
import android.view.View;

import com.soltetix.messenger.main.MainActivity;
import com.soltetix.messenger.main.ProfileActivity;
import com.soltetix.messenger.premium.PremiumActivity;
import com.soltetix.messenger.translate.SettingsTranslationActivity;

public final class SettingsClickListener implements View.OnClickListener {
    public final int f$0;
    public final Object f$1;

    public SettingsClickListener(Object obj, int i) {
        this.f$0 = i;
        this.f$1 = obj;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.f$0) {
            case 0: {
                VoicePickerDialog dialog = (VoicePickerDialog) this.f$1;
                dialog.dismiss();
                // The dialog is dismissed before the callback runs, so the callback sees it
                // already closed.
                dialog.onSelected.invoke(1);
                return;
            }
            case 1: {
                MainActivity activity = (MainActivity) this.f$1;
                // The feature is marked seen before the settings screen is started.
                activity.getApp().getPrefs().setFeatureSeen("notificationSettings");
                // The package extra tells the settings screen which app's notification settings to
                // show.
                activity.startActivity(new Intent("android.settings.APP_NOTIFICATION_SETTINGS")
                        .putExtra("android.provider.extra.APP_PACKAGE", activity.getPackageName()));
                return;
            }
            case 2: {
                ProfileActivity activity = (ProfileActivity) this.f$1;
                activity.startActivity(new Intent(activity, SettingsTranslationActivity.class));
                return;
            }
            default: {
                PremiumActivity activity = (PremiumActivity) this.f$1;
                activity.onBackPressed();
                return;
            }
        }
    }
}
