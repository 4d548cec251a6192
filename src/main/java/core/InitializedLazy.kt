/*
 * A Lazy whose value is fixed at construction and always counts as initialized.
 */
package core

import java.io.Serializable

class InitializedLazy<out T>(override val value: T) : Lazy<T>, Serializable {
    override fun isInitialized(): Boolean = true

    override fun toString(): String = value.toString()

}
