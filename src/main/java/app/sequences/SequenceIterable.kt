/*
 * Adapts a Sequence to Iterable; each iterator() call asks the sequence anew.
 */
package app.sequences

public class SequenceIterable<out T: Any?>(val sequence: Sequence<T>) : Iterable<T> {
	override public fun iterator(): Iterator<T> {
		return sequence.iterator()
	}

}
