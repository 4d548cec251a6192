package unnamed;

import androidx.activity.OnBackPressedCallback;

import com.soltetix.messenger.BaseActivity;

/**
 * Sends dispatched back presses to the activity's own onBackPressed, which does not call back into
 * the dispatcher.
 */
public final class BackPressedCallback extends OnBackPressedCallback {
    public final BaseActivity activity;

    public BackPressedCallback(BaseActivity activity) {
        super(true);
        this.activity = activity;
    }

    @Override
    public final void handleOnBackPressed() {
        activity.onBackPressed();
    }
}
