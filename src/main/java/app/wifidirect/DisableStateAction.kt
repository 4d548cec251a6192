/*
 * A callback that moves the manager's connection state to DISABLED when invoked.
 */
package app.wifidirect

class DisableStateAction(private val manager:WifiDirectManager): () -> Unit {
    override operator fun invoke() {

        manager.state = WifiDirectManager.ConnectionState.DISABLED

    }
}
