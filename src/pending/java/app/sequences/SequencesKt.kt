/*
 * Wraps an iterator as a sequence, adding ConstrainedSequence unless already one.
 */
package app.sequences

public fun <T> Iterator<T>.asSequence(): Sequence<T> {val b: Sequence<T> = IteratorSequence(this); return if (b !is ConstrainedSequence<*>) ConstrainedSequence(b) else b}
