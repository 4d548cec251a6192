/*
 * Optionally closes the manager's P2P channel, clearing the field before closing. It then runs the
 * optional onDone callback whether or not a channel existed.
 */
package app.wifidirect

import com.soltetix.messenger.App

class TearDownAction(private val closeChannel: Boolean, private val manager: WifiDirectManager, private val onDone: (() -> Unit)?): () -> Unit {
    override operator fun invoke() {

        if (closeChannel) {
            App.logDebug("WifiDirectManager.tearDown", "INFO: Closing P2P channel")

            val channel = manager.channel
            if (channel != null) {

                // Any Throwable from close is swallowed, so onDone still runs.
                try {
                    manager.channel = null
                    channel.close()
                }
                catch (ignored: Throwable) {
                }
            }
        }

        // Call user callback
        onDone?.invoke()

    }
}
