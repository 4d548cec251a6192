/*
 * Runs after a translation model has downloaded. It closes the progress dialog and, if the
 * settings screen is still alive, adds the language code to its downloaded set. It then refreshes
 * the list so the row shows the model as present.
 */
package settings.translation;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnSuccessListener;
import com.soltetix.messenger.translate.SettingsTranslationActivity;

import messenger.messenger.messenger.messenger.R;

public final class DownloadModelSuccessListener implements OnSuccessListener {
    public final AlertDialog dialog;
    public final SettingsTranslationActivity activity;
    public final String lang;

    public DownloadModelSuccessListener(AlertDialog dialog, SettingsTranslationActivity activity, String lang) {
        this.dialog = dialog;
        this.activity = activity;
        this.lang = lang;
    }

    @Override
    public final void onSuccess(Object result) {
        // Dismissed before the finishing check, so the dialog closes even while the screen is
        // going away.
        dialog.dismiss();
        if (!activity.isFinishing()) {
            activity.downloadedCodes.add(lang);
            RecyclerView.Adapter<?> adapter = ((RecyclerView) activity.findViewById(R.id.recyclerView)).getAdapter();
            if (adapter != null) {
                // A whole-list refresh, because only the language code is known here and not the
                // row position.
                adapter.notifyDataSetChanged();
            }
        }
    }
}
