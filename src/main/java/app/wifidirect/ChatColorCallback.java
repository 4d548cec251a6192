/*
 * Supplies a Lottie color filter for an animation in the air-message chat, tinting it with the
 * airmsg color when highlighted and white otherwise.
 */
package app.wifidirect;

import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

import com.soltetix.messenger.airmsg.AirMsgChatActivity;

import androidx.core.content.ContextCompat;

import com.airbnb.lottie.value.LottieFrameInfo;
import com.airbnb.lottie.value.SimpleLottieValueCallback;

import messenger.messenger.messenger.messenger.R;

public final class ChatColorCallback implements SimpleLottieValueCallback<ColorFilter> {

    public final AirMsgChatActivity activity;
    public final boolean highlighted;

    public ChatColorCallback(AirMsgChatActivity activity, boolean highlighted) {
        this.activity = activity;
        this.highlighted = highlighted;
    }

    @Override
    public final ColorFilter getValue(LottieFrameInfo<ColorFilter> frameInfo) {
        AirMsgChatActivity activity = this.activity;
        boolean highlighted = this.highlighted;
        return new PorterDuffColorFilter(ContextCompat.getColor(activity, highlighted ? R.color.airmsg : R.color.white),
                PorterDuff.Mode.SRC_ATOP);
    }
}
