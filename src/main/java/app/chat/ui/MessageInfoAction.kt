/*
 * Action that lets the user pick a target language for a message and redraws the adapter once the
 * helper calls back.
 */
package app.chat.ui

import android.app.Activity
import android.content.Context
import settings.translation.TranslationHelper
import app.messages.model.Message2
import kotlin.jvm.internal.Lambda

class MessageInfoAction(
		private val adapter: ChatMessageAdapter,
		private val message: Message2,
		private val context: Context
) : Lambda<Unit>(0), Function0<Unit> {
	override fun invoke() {
		// Create the translation helper for the message on first use
		if (!adapter.translations.containsKey(message.messageId)) {
			// Helpers are cached per message id in the adapter, so later taps reuse the same one.
			// A null body becomes empty text.
			adapter.translations[message.messageId] = TranslationHelper(message.body.orEmpty())
		}

		// The context must be an Activity, otherwise this cast throws.
		adapter.translations[message.messageId]!!.pickTargetLanguage((context as Activity),
				AdapterRefreshCallback(adapter))
	}
}
