/*
 * Supplies Lottie with a color filter that tints an animation in the app's airmsg color when the
 * outgoing flag is set and in its primary color otherwise, resolving the color through the
 * MainActivity passed at construction.
 */
package app.ui;

import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

import androidx.core.content.ContextCompat;

import com.soltetix.messenger.main.MainActivity;

import com.airbnb.lottie.value.LottieFrameInfo;
import com.airbnb.lottie.value.SimpleLottieValueCallback;

import kotlin.jvm.internal.Intrinsics;

import messenger.messenger.messenger.messenger.R;

public final class ColorFilterProvider implements SimpleLottieValueCallback<ColorFilter> {
    public final boolean outgoing;
    public final MainActivity activity;

    public ColorFilterProvider(MainActivity mainActivity, boolean z) {
        this.activity = mainActivity;
        this.outgoing = z;
    }

    @Override
    public ColorFilter getValue(LottieFrameInfo<ColorFilter> frameInfo) {
        MainActivity mainActivity = this.activity;
        boolean z = this.outgoing;
        Intrinsics.checkNotNullParameter(mainActivity, "this$0");
        // A new filter is built on every call, and SRC_ATOP keeps the animation's own alpha, so
        // only its drawn pixels take the color.
        return new PorterDuffColorFilter(ContextCompat.getColor(mainActivity, z ? R.color.airmsg : R.color.primary), PorterDuff.Mode.SRC_ATOP);
    }
}
