/*
 * A callback that does nothing, with one shared INSTANCE exposed as a static field for Java
 * callers.
 */
package com.soltetix.messenger.main

class ReturnUnitActionA : () -> Unit {
    override fun invoke() {
        // No-op callback.
    }

    companion object {
        @JvmField
        val INSTANCE = ReturnUnitActionA()
    }
}
