/*
 * Receives the language the user picked as the text's source and stores it, even when null; a
 * non-null choice is logged and the flow moves on to picking the target language.
 */
package settings.translation

import android.app.Activity
import com.soltetix.messenger.App

class OriginalLanguageCallback (private val owner: TranslationHelper, private val activity: Activity, private val callback: (TranslationHelper) -> Unit) :
    (String?) -> Unit {
    override fun invoke(value: String?) {
        owner.sourceLanguage = value
        value?.let {
            App.logEvent("Translation.originalLangUndetermined", "Picked original language as $it")
            owner.pickTargetLanguage(activity, callback)
        }
    }
}
