package unnamed;

import com.soltetix.messenger.App;
import com.soltetix.messenger.BaseActivity;
import com.soltetix.messenger.main.ProfileActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * The rate dialog's button: opens the store page, which marks the app as rated.
 */
public final class RateClickListener implements Function0<Unit> {
    public final BaseActivity activity;
    public final int kind;

    public RateClickListener(BaseActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final Unit invoke() {
        App.logEvent(activity, App.AnalyticsEvent.RateUsFromDialog);
        ProfileActivity.Companion.rateApp(activity);
        return Unit.INSTANCE;
    }
}
