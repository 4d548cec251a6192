package intruder;

import com.soltetix.messenger.lock.PasswordResetActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Cancels a pending password reset: the password stays and the countdown ends.
 */
public final class IntruderCallback implements Function0<Unit> {
    public final PasswordResetActivity activity;

    public IntruderCallback(PasswordResetActivity activity) {
        this.activity = activity;
    }

    @Override
    public final Unit invoke() {
        activity.getApp().getPrefs().setPasswordReset(0);
        return Unit.INSTANCE;
    }
}
