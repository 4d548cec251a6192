package app.intruder;

import android.content.Intent;

import com.soltetix.messenger.lock.PasswordActivity;
import com.soltetix.messenger.lock.SettingsLockActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * "Set passcode" in the intruder dialog: opens numeric password entry, whose result comes back to
 * SettingsLockActivity as request 1.
 */
public final class WebViewHost implements Function0<Unit> {
    public final SettingsLockActivity activity;

    public WebViewHost(SettingsLockActivity activity) {
        this.activity = activity;
    }

    @Override
    public final Unit invoke() {
        activity.startActivityForResult(new Intent(activity, PasswordActivity.class)
                .putExtra("com.soltetix.messenger.EXTRA_MODE", 0), 1);
        return Unit.INSTANCE;
    }
}
