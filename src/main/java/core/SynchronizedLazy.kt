/*
 * Computes a value once, on first access, and caches it for later reads, using double-checked
 * locking on the instance. storedValue holds a marker until the initializer has run, and reads
 * that see a real value skip the lock. On serialization the object is replaced by an
 * InitializedLazy, which forces the value to be computed first.
 */
package core

import java.io.Serializable

class SynchronizedLazy<out T>(initializer: () -> T, @Suppress("UNUSED_PARAMETER") lock: Any? = null) : Lazy<T>, Serializable {
    private var initializer: (() -> T)? = initializer
    @Volatile private var storedValue: Any? = UninitializedValue
    // The instance itself always serves as the monitor
    private val lock = this

    override val value: T
        get() {
            val value1: Any? = storedValue
            // Fast path: the volatile read sees a finished value without taking the lock.
            if (value1 !== UninitializedValue) {
                return value1 as T
            }

            return synchronized(lock) {
                val value2 = storedValue
                // Checked again inside the lock because another thread may have finished
                // initializing while this one waited.
                if (value2 !== UninitializedValue) {
                    value2 as T
                }
                else {
                    val initializerValue = initializer!!
                    // If this throws, storedValue keeps the marker and the next access runs the
                    // initializer again.
                    val newValue: T = initializerValue()
                    storedValue = newValue
                    // Clearing the initializer releases whatever it captured, because it is not
                    // needed once storedValue is set.
                    initializer = null
                    newValue
                }
            }
        }

    override fun isInitialized(): Boolean = storedValue !== UninitializedValue

    override fun toString(): String = if (storedValue !== UninitializedValue) storedValue.toString() else "Lazy value not initialized yet."

    private fun writeReplace(): Any = InitializedLazy(value)
}
