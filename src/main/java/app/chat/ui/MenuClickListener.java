/*
 * Shared click handler whose captured int selects one of seven actions. Each action casts the
 * captured object to the type it needs. The actions are: a document pick from the attach keyboard,
 * toggling the emoji panel, moving the map to the last location, and confirming an intruder
 * selfie. The rest are hiding the main banner, opening the profile-picture sheet and toggling
 * translation. If the int and the object's type do not match, the click fails with a
 * ClassCastException.
 */
package app.chat.ui;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Button;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;

import com.soltetix.messenger.App;
import com.soltetix.messenger.chat.LocationActivity;
import com.soltetix.messenger.lock.IntruderSelfieDialog;
import com.soltetix.messenger.main.MainActivity;
import com.soltetix.messenger.main.ProfileActivity;
import com.soltetix.messenger.translate.SettingsTranslationActivity;

import java.io.File;

import app.ui.DeleteAvatarAction;
import app.ui.PickImageAction;
import app.ui.RequestCameraPermissionAction;
import app.ui2.BottomSheetHelper;
import app.ui3.AppPreferences;
import app.ui3.ChatHost;

import messenger.messenger.messenger.messenger.R;

public final class MenuClickListener implements View.OnClickListener {
    public final int f$0;
    public final Object f$1;

    public MenuClickListener(Object obj, int i) {
        this.f$0 = i;
        this.f$1 = obj;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i = this.f$0;
        Object obj = this.f$1;
        // Default panel mode, used when the emoji panel is already showing so that the click
        // returns to mode 1.
        int mode = 1;
        switch (i) {
            case 0: {
                AttachKeyboardFragment fragment = (AttachKeyboardFragment) obj;
                AttachKeyboardFragment.AttachListener listener = null;
                Context context = fragment.getContext();
                // The listener is the fragment's host context. If that context does not implement
                // AttachListener, or is null because the fragment is detached, the click does
                // nothing.
                if (context instanceof AttachKeyboardFragment.AttachListener) {
                    listener = (AttachKeyboardFragment.AttachListener) context;
                }
                if (listener != null) {
                    listener.onDocumentClick();
                }
                return;
            }
            case 1: {
                FragmentActivity activity = (FragmentActivity) obj;
                ChatHost chatHost = null;
                if (activity instanceof ChatHost) {
                    chatHost = (ChatHost) activity;
                }
                if (chatHost != null) {
                    // Opens the emoji keyboard, or goes back to mode 1 when it is already open
                    if (chatHost.getPanelMode() != 2) {
                        // Only the opening click is logged; closing the panel records no event.
                        App.Companion.logEvent(activity, App.Event.ChatEmojiOpen);
                        mode = 2;
                    }
                    chatHost.setPanelMode(mode);
                }
                return;
            }
            case 2: {
                LocationActivity activity = (LocationActivity) obj;
                activity.moveToLastLocation();
                return;
            }
            case 3: {
                IntruderSelfieDialog activity = (IntruderSelfieDialog) obj;
                // RESULT_OK is reported before the screen finishes.
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
                return;
            }
            case 4: {
                MainActivity activity = (MainActivity) obj;
                ((ConstraintLayout) activity.findViewById(R.id.layout_banner)).setVisibility(View.GONE);
                return;
            }
            case 5: {
                ProfileActivity activity = (ProfileActivity) obj;
                // The sheet always gets the pick-image and camera-permission actions; only the
                // delete option is conditional.
                AttachDialog sheet = new AttachDialog(activity, new PickImageAction(activity),
                        new RequestCameraPermissionAction(activity));
                // The delete option is only offered when a profile picture exists
                if (new File(activity.getFilesDir(), "profile.png").exists()) {
                    DeleteAvatarAction deleteAction = new DeleteAvatarAction(activity);
                    // The sheet's clear button is reused as the delete control and is made visible
                    // only in this branch.
                    Button deleteButton = sheet.getClearButton();
                    deleteButton.setOnClickListener(new ActionClickListener(sheet, deleteAction, 0));
                    deleteButton.setVisibility(View.VISIBLE);
                }
                // The sheet is shown only after the optional button has been set up, so it appears
                // complete.
                sheet.showBottomSheet(sheet.getDialogView(), true, null);
                return;
            }
            default: {
                SettingsTranslationActivity activity = (SettingsTranslationActivity) obj;
                AppPreferences preferences = activity.getApp().getPrefs();
                // Negates the current setting, so each click flips translation on or off.
                boolean enable = !activity.getApp().getPrefs().isTranslate();
                // Enabling removes the stored flag, disabling stores false
                (!enable ? preferences.prefs.edit().putBoolean("translate", enable)
                        : preferences.prefs.edit().remove("translate")).apply();
                // isTranslate is read again after apply, so the logged event reflects the newly
                // stored value. apply updates the in-memory preferences at once, so the new value
                // is already visible here.
                App.Companion.logEvent(activity, activity.getApp().getPrefs().isTranslate()
                        ? App.Event.TranslateActivated : App.Event.TranslateDeactivated);
                return;
            }
        }
    }
}
