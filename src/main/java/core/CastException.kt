/*
 * A ClassCastException that can be subclassed and carries only a message.
 */
package core

open class CastException (message: String) : ClassCastException(message)
