/*
 * Walks an arithmetic progression from first toward last by step, and reports no elements when
 * step points away from last.
 */
package app.range

import java.util.NoSuchElementException

class IntProgressionIterator(first: Int, val last: Int, val step: Int) : IntIterator() {
    private var hasNext = if (step > 0) first <= last else first >= last
    private var next = if (hasNext) first else last
    override fun hasNext(): Boolean = hasNext

    override fun nextInt(): Int {
        val value = next
        // Last is detected by equality, so it is returned once and any further call then throws.
        if (value == last) {
            if (!hasNext) throw NoSuchElementException()
            hasNext = false
        } else {
            next += step
        }
        return value
    }
}
