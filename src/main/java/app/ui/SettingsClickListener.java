/*
 * Dispatches a click by the action code fixed at construction, casting the stored target in each
 * branch. Code 0 toggles the quick-reply preference on a ProfileActivity and syncs its switch.
 * Code 1 opens an audio picker for a RingtoneSettingsFragment. Any other code sends a
 * StickerSetActivity to CoinsPurchaseActivity when online. A target that does not match the code
 * makes the cast throw ClassCastException.
 */
package app.ui;

import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Switch;

import app.ui3.AppPreferences;

import com.soltetix.messenger.main.ProfileActivity;
import com.soltetix.messenger.premium.CoinsPurchaseActivity;
import com.soltetix.messenger.sticker.StickerSetActivity;

import kotlin.jvm.internal.Intrinsics;

import messenger.messenger.messenger.messenger.R;

public final class SettingsClickListener implements View.OnClickListener {
    public final int action;
    public final Object target;

    public SettingsClickListener(Object obj, int i) {
        this.action = i;
        this.target = obj;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                ProfileActivity profileActivity = (ProfileActivity) this.target;
                Intrinsics.checkNotNullParameter(profileActivity, "this$0");
                AppPreferences prefs = profileActivity.getApp().getPrefs();
                boolean quickReply = !profileActivity.getApp().getPrefs().isQuickReply();
                // apply() updates the in-memory value at once, so the switch, set from the
                // preference read back just after, reflects the toggle.
                prefs.prefs.edit().putBoolean("quickReply", quickReply).apply();
                ((Switch) profileActivity.findViewById(R.id.switch_quickReply)).setChecked(profileActivity.getApp().getPrefs().isQuickReply());
                return;
            case 1:
                RingtoneSettingsFragment ringtoneSettingsFragment = (RingtoneSettingsFragment) this.target;
                Intrinsics.checkNotNullParameter(ringtoneSettingsFragment, "this$0");
                // The chooser wraps a PICK on external audio media, and the pick comes back to the
                // fragment's onActivityResult under request code 1.
                ringtoneSettingsFragment.startActivityForResult(Intent.createChooser(new Intent("android.intent.action.PICK", MediaStore.Audio.Media.EXTERNAL_CONTENT_URI), ringtoneSettingsFragment.getString(R.string.settings_ringtone_music_browse)), 1);
                return;
            default:
                StickerSetActivity stickerSetActivity = (StickerSetActivity) this.target;
                Intrinsics.checkNotNullParameter(stickerSetActivity, "this$0");
                // With no connection, the purchase screen is not opened and the no-internet dialog
                // is shown instead.
                if (!stickerSetActivity.getApp().isNetworkConnected()) {
                    stickerSetActivity.showNoInternetDialog();
                    return;
                } else {
                    stickerSetActivity.startActivity(new Intent(view.getContext(), CoinsPurchaseActivity.class));
                    return;
                }
        }
    }
}
