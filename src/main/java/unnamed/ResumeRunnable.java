package unnamed;

import com.soltetix.messenger.BaseActivity;

/**
 * Posted from onResume: tells the activity whether it shows ads.
 */
public final class ResumeRunnable implements Runnable {
    public final BaseActivity activity;
    public final int kind;

    public ResumeRunnable(BaseActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void run() {
        activity.onAdsChanged(activity.shouldShowAds());
    }
}
