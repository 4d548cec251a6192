/*
 * Handles two unrelated clicks chosen by the action code, and target and extra change type with
 * it. Code 0 connects over Wi-Fi Direct to a chosen device: its address is used as a user id and
 * matched against the id advertised by discovered services. The first matching peer address is
 * then connected after the current connection is reset. Any other code opens a target-language
 * picker for the chat input's draft.
 */
package app.wifidirect;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.soltetix.messenger.App;
import com.soltetix.messenger.airmsg.AirMsgActivity;
import com.soltetix.messenger.chat.ChatInputFragment;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import app.chat.ui.TranscriptionHandler;
import kotlin.collections.CollectionsKt;
import settings.translation.TranslationHelper;

import kotlin.jvm.internal.Intrinsics;

public final class ConnectOrInviteClickListener implements View.OnClickListener {

    public final int action;
    public final Object target;
    public final Object extra;

    public ConnectOrInviteClickListener(Object target, Object extra, int action) {
        this.action = action;
        this.target = target;
        this.extra = extra;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0: {
                AirMsgActivity activity = (AirMsgActivity) target;
                AirMsgManager.Device user = (AirMsgManager.Device) extra;
                AirMsgManager airMsg = activity.getApp().getAirMsg();
                // The device is recorded as connected before any check. It therefore stays set
                // even when the address is null, or no Wi-Fi Direct manager exists and the method
                // returns early.
                airMsg.setConnectedDevice(user);
                String userId = user.getAddress();
                if (userId == null) {
                    break;
                }
                WifiDirectManager wifiDirect = airMsg.getWifiDirect();
                if (wifiDirect == null) {
                    break;
                }
                App.log("WifiDirectManager.connect", Intrinsics.stringPlus("INFO: userId = ", userId));
                boolean valid = false;
                // Only a non-empty id reaches the lookup. An empty id falls through to the
                // IllegalArgumentException below.
                if (userId.length() > 0) {
                    valid = true;
                }
                if (valid) {
                    wifiDirect.checkState("connect", WifiDirectManager.ConnectionState.DISCOVER, WifiDirectManager.ConnectionState.CONNECTED);
                    DnsSdLookupListener listener = wifiDirect.getServiceResponseListener();
                    if (listener != null) {
                        // Find the discovered peer that advertises this user id
                        Map devices = listener.getDevicesByAddress();
                        LinkedHashMap matching = new LinkedHashMap<>();
                        // Each value is a map of advertised fields. If peers A and B both
                        // advertise the clicked id, both match; the LinkedHashMap keeps the order
                        // in which devices yields them, so the first such entry is chosen.
                        for (Map.Entry entry : (Set<Map.Entry>) devices.entrySet()) {
                            if (Intrinsics.areEqual(((Map) entry.getValue()).get("id"), userId)) {
                                matching.put(entry.getKey(), entry.getValue());
                            }
                        }
                        String address = (String) CollectionsKt.firstOrNull(matching.keySet());
                        if (address != null) {
                            // The connect step is handed to resetConnection as a follow-up action
                            // instead of running directly. If no peer matches, nothing is reset.
                            wifiDirect.resetConnection(false, Intrinsics.stringPlus("connecting to user: ", userId), new ConnectToPeerAction(wifiDirect, address));
                        }
                    }
                    break;
                }
                throw new IllegalArgumentException("User id is empty".toString());
            }
            default:
                ChatInputFragment fragment = (ChatInputFragment) target;
                FragmentActivity activity = (FragmentActivity) extra;
                // The draft is created from the current message text on first use and reused
                // afterwards, so later clicks keep the same TranslationHelper.
                if (fragment.getDraft() == null) {
                    fragment.setDraft(new TranslationHelper(fragment.getMessageText()));
                }
                TranslationHelper helper = fragment.getDraft();
                if (helper != null) {
                    helper.pickTargetLanguage(activity, new TranscriptionHandler(fragment));
                }
        }
    }
}
