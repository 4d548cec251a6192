package unnamed;

import com.soltetix.messenger.BaseActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Called when the interstitial has closed: runs the completion, if any, and on a back transition
 * finishes the activity.
 */
public final class InterstitialListener implements Function0<Unit> {
    public final AdCallback completion;
    public final boolean backTransition;
    public final BaseActivity activity;
    public final int kind;

    public InterstitialListener(AdCallback completion, boolean backTransition, BaseActivity activity, int kind) {
        this.completion = completion;
        this.backTransition = backTransition;
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final Unit invoke() {
        if (completion != null) {
            completion.invoke();
        }
        if (backTransition) {
            activity.finishAfterTransition();
        }
        return Unit.INSTANCE;
    }
}
