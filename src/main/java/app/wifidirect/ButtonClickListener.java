/*
 * Routes a button click to one of five activities by the action code fixed at construction,
 * casting the stored target to the type each case needs. The cases resume the air-message flow,
 * offer a backup frequency choice, switch a search field to text input, or go back from a game.
 * Every other code starts sending invitations, and only once any reward-mode minimum selection is
 * met.
 */
package app.wifidirect;

import android.os.AsyncTask;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;

import com.soltetix.messenger.App;
import com.soltetix.messenger.airmsg.AirMsgActivity;
import com.soltetix.messenger.backup.SettingsBackupActivity;
import com.soltetix.messenger.chat.RecipientInputActivity;
import com.soltetix.messenger.games.GameActivity;
import com.soltetix.messenger.premium.InviteFriendsActivity;

import app.backup.FrequencyClickListener;
import app.premium.InviteContactsTask;
import app.ui3.BaseAdActivity;

import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

import messenger.messenger.messenger.messenger.R;

public final class ButtonClickListener implements View.OnClickListener {

    public final int action;
    public final Object target;

    public ButtonClickListener(BaseAdActivity target, int action) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0: {
                AirMsgActivity activity = (AirMsgActivity) target;
                activity.onLocationPermissionGranted();
                break;
            }
            case 1: {
                SettingsBackupActivity activity = (SettingsBackupActivity) target;
                // The dialog preselects the stored frequency index and hands the user's pick to
                // FrequencyClickListener. Cancel only closes the dialog.
                AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                        .setTitle(R.string.settings_backup_frequency);
                String[] frequencies = activity.frequencies;
                // frequencies is a late-initialized property of the activity. Reading it before it
                // is set throws, rather than passing null into the dialog.
                if (frequencies == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("frequencies");
                    throw null;
                }
                builder.setSingleChoiceItems(frequencies,
                        activity.getApp().getPrefs().getBackupFrequency(),
                        new FrequencyClickListener(activity))
                        .setNegativeButton(R.string.app_cancel, null)
                        .show();
                break;
            }
            case 2: {
                RecipientInputActivity activity = (RecipientInputActivity) target;
                ((EditText) activity.findViewById(R.id.editText_search)).setInputType(InputType.TYPE_CLASS_TEXT);
                activity.updateButtonVisibility();
                break;
            }
            case 3: {
                GameActivity activity = (GameActivity) target;
                activity.onBackPressed();
                break;
            }
            default: {
                InviteFriendsActivity activity = (InviteFriendsActivity) target;
                // Outside reward mode the send always proceeds. In reward mode at least minCount
                // contacts must be selected: with minCount 3, two selections do nothing, while
                // three send the invitations and also log the analytics event.
                if (!activity.rewardMode || activity.selectedIds.size() >= activity.minCount) {
                    if (activity.rewardMode) {
                        App.logEvent(activity, App.AnalyticsEvent.PremiumInvite);
                    }
                    ((Button) activity.findViewById(R.id.button_send)).setVisibility(View.GONE);
                    ((ProgressBar) activity.findViewById(R.id.progressBar)).setVisibility(View.VISIBLE);
                    // The send button is hidden before the task starts, so it cannot
                    // be tapped again. The task runs on the shared thread pool.
                    new InviteContactsTask(activity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Unit[0]);
                }
            }
        }
    }
}
