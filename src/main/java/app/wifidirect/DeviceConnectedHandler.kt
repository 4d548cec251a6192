/*
 * Records the device reported by the connection and moves the manager to status 3 (paired).
 */
package app.wifidirect

import app.wifidirect.AirMsgManager.Device

class DeviceConnectedHandler (
	private val manager: AirMsgManager
): (Device) -> Unit {
	override fun invoke(device: Device) {
		manager.connectedDevice = device
		manager.status = 3 //Paired
	}
}
