/*
 * Holds one activity start that is fixed at construction. Each invoke repeats the same start. The
 * kind field plays no part in it.
 */
package unnamed;

import android.content.Intent;

import com.soltetix.messenger.BaseActivity;

/**
 * Starts the intent, for a result when a request code is given.
 */
public final class LaunchIntentAction implements PendingAction {
    public final Integer requestCode;
    public final BaseActivity activity;
    public final Intent intent;
    public final int kind;

    public LaunchIntentAction(Integer requestCode, BaseActivity activity, Intent intent, int kind) {
        this.requestCode = requestCode;
        this.activity = activity;
        this.intent = intent;
        this.kind = kind;
    }

    @Override
    public final void invoke() {
        // The code is unboxed only after the null check, so a missing code cannot throw here.
        if (requestCode != null) {
            activity.startActivityForResult(intent, requestCode.intValue());
        } else {
            activity.startActivity(intent);
        }
    }
}
