/*
 * Shared click handler whose captured int selects one of five actions on the captured object.
 * These are: a contact pick from the attach keyboard, toggling the sticker panel, and returning
 * the map centre as the location screen's result. The last two continue through runAfterAd on the
 * password screen or on the premium-sale screen, and the premium-sale one also logs a cancel
 * event.
 */
package app.chat.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.soltetix.messenger.App;
import com.soltetix.messenger.chat.LocationActivity;
import com.soltetix.messenger.lock.PasswordActivity;
import com.soltetix.messenger.premium.PremiumSaleActivity;

import app.ui3.ChatHost;

public final class MultiActionClickListener implements View.OnClickListener {
    public final int f$0;
    public final Object f$1;

    /**
     * Arguments arrive object first and int second, the reverse of the field order.
     */
    public MultiActionClickListener(Object obj, int i) {
        this.f$0 = i;
        this.f$1 = obj;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i = this.f$0;
        Object obj = this.f$1;
        switch (i) {
            case 0: {
                AttachKeyboardFragment fragment = (AttachKeyboardFragment) obj;
                AttachKeyboardFragment.AttachListener listener = null;
                Context context = fragment.getContext();
                // The host context must implement AttachListener. Otherwise, or when the context
                // is null, the click does nothing.
                if (context instanceof AttachKeyboardFragment.AttachListener) {
                    listener = (AttachKeyboardFragment.AttachListener) context;
                }
                if (listener != null) {
                    listener.onContactClick();
                }
                return;
            }
            case 1: {
                FragmentActivity activity = (FragmentActivity) obj;
                ChatHost chatHost = null;
                if (activity instanceof ChatHost) {
                    chatHost = (ChatHost) activity;
                }
                if (chatHost != null) {
                    // Opens the sticker keyboard, or goes back to mode 1 when it is already open
                    int currentMode = chatHost.getPanelMode();
                    // Mode 3 is the sticker panel here. A click while it is open sets mode 1, and
                    // only the opening click is logged.
                    int mode = 3;
                    if (currentMode != 3) {
                        App.Companion.logEvent(chatHost, App.Event.ChatStickerOpen);
                    } else {
                        mode = 1;
                    }
                    chatHost.setPanelMode(mode);
                }
                return;
            }
            case 2: {
                LocationActivity activity = (LocationActivity) obj;
                LatLng target = null;
                // If the map or its camera position is null, target stays null and the screen
                // stays open with no result.
                GoogleMap map = activity.getMap();
                if (map != null) {
                    CameraPosition cameraPosition = map.getCameraPosition();
                    if (cameraPosition != null) {
                        target = cameraPosition.target;
                    }
                }
                if (target != null) {
                    // The map centre is returned as the latitude and
                    // longitude extras.
                    activity.setResult(Activity.RESULT_OK,
                            new Intent().putExtra("com.soltetix.messenger.chat.EXTRA_LAT", target.latitude)
                            .putExtra("com.soltetix.messenger.chat.EXTRA_LNG", target.longitude));
                    // finish follows setResult, so the caller receives RESULT_OK together with
                    // both coordinate extras.
                    activity.finish();
                }
                return;
            }
            case 3: {
                PasswordActivity activity = (PasswordActivity) obj;
                activity.runAfterAd(null);
                return;
            }
            default: {
                PremiumSaleActivity activity = (PremiumSaleActivity) obj;
                // The cancel is logged before runAfterAd, so the event is recorded whatever that
                // call does next.
                App.Companion.logEvent(activity, App.Event.PremiumSaleCancel);
                activity.runAfterAd(null);
                return;
            }
        }
    }
}
