/*
 * Shows a dialog filled with the stored profile name. Its Save button writes a non-empty name to
 * the "profileName" preference and to the screen's name label, then closes the dialog.
 */
package conversation;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.soltetix.messenger.main.ProfileActivity;

import messenger.messenger.messenger.messenger.R;

/**
 * Edits the profile name from ProfileActivity's name label. The kind is kept for the caller's
 * (target, kind) form; every kind does the same.
 */
public final class NameClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public NameClickListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View v) {
        // Throws ClassCastException when the target is not a ProfileActivity.
        ProfileActivity profileActivity = (ProfileActivity) this.target;
        View layout = LayoutInflater.from(profileActivity).inflate(R.layout.dialog_profile_name, null);
        EditText editText = layout.findViewById(R.id.editText_name);
        editText.setText(profileActivity.getApp().getPrefs().getProfileName());
        // The shown dialog is kept so the Save handler can dismiss it.
        AlertDialog dialog = new AlertDialog.Builder(profileActivity).setView(layout).show();
        ((Button) layout.findViewById(R.id.button_save)).setOnClickListener(button -> {
            // An empty field saves nothing and leaves the dialog open; a name of only spaces still
            // passes.
            if (editText.getText().length() > 0) {
                String name = editText.getText().toString();
                // apply() writes in the background, so the label is set directly rather than read
                // back.
                profileActivity.getApp().getPrefs().prefs.edit().putString("profileName", name).apply();
                ((TextView) profileActivity.findViewById(R.id.textView_name)).setText(name);
                dialog.dismiss();
            }
        });
    }
}
