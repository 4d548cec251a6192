/*
 * An open NullPointerException subclass that is created without a message.
 */
package core

open class NullValueException (

) : NullPointerException()
