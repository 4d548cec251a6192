/*
 * Singleton action that does nothing, for callers that need a callback.
 */
package app.chat.ui

import kotlin.jvm.internal.Lambda

object NoOpAction : Lambda<Unit>(0), Function0<Unit>
{
	override fun invoke()
	{
	}
}
