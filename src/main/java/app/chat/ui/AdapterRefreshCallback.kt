/*
 * Callback that ignores the translation helper it receives and redraws every row of the given chat
 * adapter.
 */
package app.chat.ui

import settings.translation.TranslationHelper
import kotlin.jvm.internal.Lambda

class AdapterRefreshCallback(private val adapter: ChatMessageAdapter) : Lambda<Unit>(1), Function1<TranslationHelper, Unit> {
	override fun invoke(translation: TranslationHelper) {
		adapter.notifyDataSetChanged()
	}
}
