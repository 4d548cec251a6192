/*
 * Runs one of two deferred UI actions chosen by kind. Either a notification service shows the
 * otp_copied string as a short toast, or the main screen opens the premium screen. The constructor
 * accepts any ContextWrapper, but run casts it to the type its kind needs.
 */
package app.ui3;

import android.content.ContextWrapper;
import android.content.Intent;
import android.widget.Toast;

import com.soltetix.messenger.NotificationService;
import com.soltetix.messenger.main.MainActivity;
import com.soltetix.messenger.premium.PremiumActivity;

import kotlin.jvm.internal.Intrinsics;

import messenger.messenger.messenger.messenger.R;

public final class NotificationRunnable implements Runnable {
    public final int kind;
    public final Object target;
    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                NotificationService owner = (NotificationService) target;
                Intrinsics.checkNotNullParameter(owner, "this$0");
                Toast.makeText(owner, R.string.otp_copied, Toast.LENGTH_SHORT).show();
                break;
            }
            // Any kind other than 0 expects a MainActivity target and starts PremiumActivity with
            // no request code.
            default: {
                MainActivity owner = (MainActivity) target;
                Intrinsics.checkNotNullParameter(owner, "this$0");
                owner.startActivity(new Intent(owner, PremiumActivity.class));
                break;
            }
        }
    }
    public NotificationRunnable(ContextWrapper target, int kind) {
        this.kind = kind;
        this.target = target;
    }
}
