/*
 * Closed integer range with step 1, in which any two empty ranges are equal.
 */
package app.range

class IntRange(start: Int, endInclusive: Int) : IntProgression(start, endInclusive, 1) {
    override fun equals(other: Any?): Boolean =
            other is IntRange &&
                    (isEmpty() && other.isEmpty() ||
                            first == other.first && last == other.last)

    /**
     * All empty ranges hash to -1 to agree with equals, and 1..3 hashes to 31 * 1 + 3 = 34.
     */
    override fun hashCode(): Int =
            if (isEmpty()) -1
            else 31 * first + last

    override fun isEmpty(): Boolean = first > last

    override fun toString(): String = "$first..$last"

    companion object {
        val EMPTY = IntRange(1, 0)
    }
}
