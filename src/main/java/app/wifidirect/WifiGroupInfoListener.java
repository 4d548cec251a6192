/*
 * Receives the Wi-Fi P2P group info requested after a connection change. It forwards that info,
 * together with the connection and network info captured when the request was made, to the
 * receiver's processNetworkChange. When the group is null, a connection in the range from group
 * creation to connected is stopped.
 */
package app.wifidirect;

import android.net.NetworkInfo;
import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;

import com.soltetix.messenger.App;

public final class WifiGroupInfoListener implements WifiP2pManager.GroupInfoListener {

    public final WifiDirectManager.WifiDirectReceiver callback;
    public final WifiP2pInfo info;
    public final NetworkInfo networkInfo;
    public final WifiDirectManager wifiDirect;

    public WifiGroupInfoListener(
            WifiDirectManager.WifiDirectReceiver callback,
            WifiP2pInfo info,
            NetworkInfo networkInfo,
            WifiDirectManager wifiDirect) {
        this.callback = callback;
        this.info = info;
        this.networkInfo = networkInfo;
        this.wifiDirect = wifiDirect;
    }

    @Override
    public final void onGroupInfoAvailable(WifiP2pGroup group) {
        WifiDirectManager.WifiDirectReceiver receiver = this.callback;
        WifiP2pInfo info = this.info;
        NetworkInfo networkInfo = this.networkInfo;
        WifiDirectManager manager = this.wifiDirect;
        // A null group means no group was reported even after the explicit request.
        if (group != null) {
            receiver.processNetworkChange(info, networkInfo, group);
            return;
        }
        App.log("WiFiDirectBroadcastReceiver.onReceive",
                "SEVERE: Connection changed: group info = null, even after explicit request");
        // Without group info a connection that is being set up or already up cannot continue
        if (manager.getState().isGreaterOrEqualThan(WifiDirectManager.ConnectionState.CREATING_GROUP) &&
                manager.getState().isLessOrEqualThan(WifiDirectManager.ConnectionState.CONNECTED)) {
            // In a state outside the CREATING_GROUP to CONNECTED range, only the log line is
            // written and the manager keeps running.
            manager.stop();
        }
    }
}
