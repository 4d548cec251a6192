/*
 * Matches Wi-Fi Direct DNS-SD results for one service name and type in two steps. TXT records that
 * carry a non-empty value for every key in txtKeys are stored by device address. A later service
 * response from that address then triggers the callback with the stored record, and a service
 * response from an address with no stored record is dropped.
 */
package app.wifidirect

import android.net.wifi.p2p.WifiP2pDevice
import android.net.wifi.p2p.WifiP2pManager
import com.soltetix.messenger.App

class DnsSdLookupListener (
	val serviceName: String,
	val serviceType: String,
	val txtKeys: List<String>,
	val callback: (String, Map<String, String>) -> Unit
): WifiP2pManager.DnsSdServiceResponseListener, WifiP2pManager.DnsSdTxtRecordListener {
	//Keyed by device address
	val devicesByAddress: HashMap<String, Map<String, String>> = hashMapOf()

	/**
	 * The TXT check lowercases only serviceName, so serviceType must already be lowercase; for
	 * example, 'Peer' and '_chat._tcp' give the prefix 'peer._chat._tcp'.
	 */
	init {
		if (serviceType != serviceType.lowercase()) throw IllegalArgumentException("Type must be in lowercase")
	}

	override fun onDnsSdServiceAvailable(instanceName: String, registrationType: String, srcDevice: WifiP2pDevice) {
		App.logDebug("DnsSdLookupListener.onDnsSdServiceAvailable", "FINEST: Discovered service: $instanceName of type: $registrationType on $srcDevice")
		if (
			instanceName == serviceName &&
			registrationType.startsWith(serviceType)
		) {
			devicesByAddress[srcDevice.deviceAddress]?.also {
				App.logDebug("DnsSdLookupListener.onDnsSdServiceAvailable", "FINER: Found device: $srcDevice with props: $it")
				callback(srcDevice.deviceAddress, it)
			}
		}
	}

	override fun onDnsSdTxtRecordAvailable(fullDomainName: String, txtRecordMap: Map<String, String>, srcDevice: WifiP2pDevice) {
		App.logDebug("DnsSdLookupListener.onDnsSdTxtRecordAvailable", "FINEST: Service: $fullDomainName txt record: $txtRecordMap for $srcDevice")
		if (
			fullDomainName.startsWith(serviceName.lowercase() + "." + serviceType) &&
			!txtKeys.any { txtRecordMap[it].isNullOrEmpty() } //Only match when all expected keys are present
		) {
			App.logDebug("DnsSdLookupListener.onDnsSdTxtRecordAvailable", "FINER: Txt record match: $srcDevice with txtRecordMap: $txtRecordMap")
			devicesByAddress[srcDevice.deviceAddress] = txtRecordMap
		}
	}
}
