/*
 * Declares a serializable Failure wrapper around a Throwable and a static helper that pulls that
 * Throwable out of any value, giving null for anything that is not a Failure.
 */
package core

import java.io.Serializable

class Result<ValuesT>() : Serializable {
  class Failure(val exception: Throwable): Serializable {
    override fun equals(other: Any?): Boolean = other is Failure && exception == other.exception
    override fun hashCode(): Int = exception.hashCode()
    override fun toString(): String = "Failure($exception)"
  }

  companion object{
    @JvmStatic
    fun exceptionOrNull(value: Any?): Throwable? = when (value) {
      is Failure -> value.exception
      else -> null
    }
  }
}
