/*
 * Creates Handlers for a Looper, asynchronous when requested, and builds a main-thread dispatcher
 * that stays null if creating it throws.
 */
@file:JvmName("HandlerFactory")

package app.dispatch

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer

private val mainDispatcher: MainDispatcherBase? =
    runCatching { HandlerDispatcher(createHandler(Looper.getMainLooper(), true), null, false) }
        .getOrNull()

fun createHandler(looper: Looper, async: Boolean): Handler {
    return if (async) {
        when {
            // From API 28 the static Handler.createAsync is called by reflection. Earlier versions
            // use the hidden (Looper, Callback, boolean) constructor, and when that constructor is
            // absent a plain Handler without async messages is returned.
            Build.VERSION.SDK_INT >= 28 -> {
                Handler::class.java.getDeclaredMethod("createAsync", Looper::class.java).invoke(null, looper) as Handler
            }
            else -> {
                val ctor = try {
                    Handler::class.java.getDeclaredConstructor(
                        Looper::class.java,
                        Handler.Callback::class.java,
                        Boolean::class.javaPrimitiveType
                    )
                } catch (e: NoSuchMethodException) {
                    // Hidden constructor absent. Fall back to non-async constructor.
                    return Handler(looper)
                }
                ctor.newInstance(looper, null, true)
            }
        }
    } else {
        Handler(looper)
    }
}

@Volatile
private var choreographer: Choreographer? = null
