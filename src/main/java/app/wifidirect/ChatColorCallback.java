package app.wifidirect;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

import com.soltetix.messenger.airmsg.AirMsgChatActivity;

import compat.ResourceColors;
import keyframes.FrameInfo;
import keyframes.ValueCallback;

import messenger.messenger.messenger.messenger.R;

/**
 * Animation color callback: the airmsg color when highlighted, white otherwise. SRC_ATOP keeps the
 * layer's own transparency.
 */
public final class ChatColorCallback implements ValueCallback {

    public final AirMsgChatActivity activity;
    public final boolean highlighted;

    public ChatColorCallback(AirMsgChatActivity activity, boolean highlighted) {
        this.activity = activity;
        this.highlighted = highlighted;
    }

    @Override
    public final Object getValue(FrameInfo frameInfo) {
        AirMsgChatActivity activity = this.activity;
        boolean highlighted = this.highlighted;
        int i = AirMsgChatActivity.NO_ID;
        return new PorterDuffColorFilter(ResourceColors.getColor(activity, highlighted ? R.color.airmsg : R.color.white),
                PorterDuff.Mode.SRC_ATOP);
    }
}
