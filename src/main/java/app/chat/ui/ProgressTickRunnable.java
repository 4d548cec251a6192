/*
 * Runnable whose captured int picks the action. Value 0 makes an audio fragment update its
 * progress, and any other value resets the intruder selfie image's zoom.
 */
package app.chat.ui;

import com.soltetix.messenger.lock.IntruderSelfieActivity;
import com.ortiz.touch.TouchImageView;

import messenger.messenger.messenger.messenger.R;

public final class ProgressTickRunnable implements Runnable {
    public final int f$0;
    public final Object f$1;

    public ProgressTickRunnable(Object obj, int i) {
        this.f$0 = i;
        this.f$1 = obj;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = this.f$0;
        Object obj = this.f$1;
        switch (i) {
            case 0: {
                AudioFragment fragment = (AudioFragment) obj;
                fragment.updateProgress();
                return;
            }
            default: {
                IntruderSelfieActivity activity = (IntruderSelfieActivity) obj;
                ((TouchImageView) activity.findViewById(R.id.image_detail)).setZoom(1.0F);
                return;
            }
        }
    }
}
