/*
 * A coroutine dispatcher that runs blocks by posting them to an Android Handler and implements
 * delays with postDelayed. The immediate variant skips dispatch when already running on the
 * handler's looper. Equality and hash depend only on handler identity, so a dispatcher equals its
 * immediate twin.
 */
package app.dispatch

import android.os.Handler
import android.os.Looper
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.Runnable
import kotlin.coroutines.CoroutineContext

@OptIn(InternalCoroutinesApi::class)
class HandlerDispatcher(
    val handler: Handler,
    val name: String?,
    val isImmediate: Boolean
) : MainDispatcherBase() {
    @Volatile
    private var _immediate: HandlerDispatcher? = if (isImmediate) this else null

    /**
     * Set once at construction. An immediate dispatcher is its own immediate; otherwise a new
     * immediate dispatcher over the same handler is created.
     */
    override val immediate: HandlerDispatcher =
        _immediate ?: HandlerDispatcher(
            handler,
            name,
            true
        ).also {
            _immediate = it
        }

    override fun isDispatchNeeded(context: CoroutineContext): Boolean {
        return !isImmediate || Looper.myLooper() != handler.looper
    }

    override fun scheduleResumeAfterDelay(timeMillis: Long, continuation: CancellableContinuation<Unit>) {
        val block = Runnable {
            with(continuation) { resumeUndispatched(Unit) }
        }
        // Capping at Long.MAX_VALUE / 2 keeps uptime plus delay inside postDelayed from
        // overflowing.
        handler.postDelayed(block, timeMillis.coerceAtMost(Long.MAX_VALUE / 2))
        // Cancellation removes the pending runnable, so a cancelled delay never resumes the
        // continuation.
        continuation.invokeOnCancellation { handler.removeCallbacks(block) }
    }

    override fun equals(other: Any?): Boolean {
        return other is HandlerDispatcher && other.handler === handler
    }

    override fun hashCode(): Int {
        return System.identityHashCode(handler)
    }

    override fun toString(): String = toStringInternalImpl() ?: run {
        val name = name ?: handler.toString()
        if (isImmediate) "$name.immediate" else name
    }

    override fun dispatch(context: CoroutineContext, block: Runnable) {
        handler.post(block)
    }
}
