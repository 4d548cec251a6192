/*
 * Puts a translation result into the chat input, falling back to the original text when
 * translatedText is null.
 */
package app.chat.ui

import com.soltetix.messenger.chat.ChatInputFragment
import settings.translation.TranslationHelper

internal class TranscriptionHandler(
    private val fragment: ChatInputFragment
) : (TranslationHelper) -> Unit {

    override fun invoke(trans: TranslationHelper) {
        fragment.setMessageText(trans.translatedText ?: trans.text)
    }
}
