package app.wifidirect

/**
 * Posted by [WifiDirectManager] to run the next discovery round; the manager posts it again while it
 * is discovering.
 */
class DiscoveryRetryTask(private val manager: WifiDirectManager) : Runnable {
	override fun run() {
		manager.scheduleDiscoveryRetry()
	}
}
