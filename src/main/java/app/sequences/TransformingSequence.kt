/*
 * Lazy mapped view of a sequence: each iterator wraps a fresh source iterator and applies the
 * transformer only when next is called.
 */
package app.sequences

public class TransformingSequence<T, out R> constructor(val sequence: Sequence<T>, val transformer: (T) -> R) : Sequence<R> {
	override public fun iterator(): Iterator<R> {
		return object: Iterator<R> {
val iterator = sequence.iterator()
override public open fun hasNext(): Boolean {
	return iterator.hasNext()
}
override public open operator fun next(): R {
	return transformer.invoke(iterator.next())
}
}
	}

}
