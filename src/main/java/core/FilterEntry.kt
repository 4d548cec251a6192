/*
 * Holds two values as an immutable, serializable pair whose equality and hash depend on both
 * values.
 */
package core

import java.io.Serializable

class FilterEntry<out A, out B>(val first: A, val second: B) : Serializable {

    override fun toString(): String = "($first, $second)"

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        return other is FilterEntry<*, *> && first == other.first && second == other.second
    }

    /**
     * Null parts hash as 0, so (null, x) hashes to the hash of x.
     */
    override fun hashCode(): Int = (first?.hashCode() ?: 0) * 31 + (second?.hashCode() ?: 0)
}
