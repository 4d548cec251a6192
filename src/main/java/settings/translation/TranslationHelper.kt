/*
 * Runs one text through on-device ML Kit translation, driven by dialogs. pickTargetLanguage first
 * fills in a missing source language through language identification, then asks for a target.
 * downloadModels asks for confirmation and downloads a model under a progress dialog, and
 * translate2 does the actual translation. sourceLanguage, targetLanguage and translatedText are
 * shared, mutable state: each async step sets them and later steps read them. The listener objects
 * get this helper and the caller's callback so the chain can continue. translate2 needs both
 * language fields set to tags that ML Kit supports.
 */
package settings.translation

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.dialog.MessageDialog
import app.ui3.BaseAdActivity
import com.google.mlkit.common.model.DownloadConditions
import com.google.mlkit.common.model.RemoteModelManager
import com.google.mlkit.nl.languageid.LanguageIdentification
import com.google.mlkit.nl.translate.TranslateLanguage
import com.google.mlkit.nl.translate.TranslateRemoteModel
import com.google.mlkit.nl.translate.Translation
import com.google.mlkit.nl.translate.TranslatorOptions
import com.soltetix.messenger.App
import messenger.messenger.messenger.messenger.R

class TranslationHelper(val text: String) {
    @JvmField
    var sourceLanguage: String? = null
    @JvmField
    var targetLanguage: String? = null
    @JvmField
    var translatedText: String? = null

    /**
     * Works in two passes. With confirmed false it only shows a confirmation dialog, or a
     * no-internet dialog when offline. The dialog's button calls this method again with confirmed
     * true. Each call downloads only modelsToDownload[0] and hands the whole list to the success
     * listener.
     */
    fun downloadModels(modelsToDownload: List<String>, confirmed: Boolean, activity: Activity, callback: (TranslationHelper) -> Unit) {
        if (!confirmed) {
            val connected = App.getApp(activity).isNetworkConnected
            if (connected) {
                val title = activity.getString(R.string.settings_translate_download_title)
                val description = activity.getString(R.string.settings_translate_download_text)
                val dialog = MessageDialog(activity, R.drawable.translate, title, description)
                dialog.setCloseButton(null)
                val downloadText = activity.getString(R.string.download_download)
                // Re-enters with confirmed = true, so the second pass skips this dialog and starts
                // the download.
                val listener = { downloadModels(modelsToDownload, true, activity, callback) }
                dialog.setPositiveButton(downloadText, 0, listener)
                dialog.show()
            } else {
                (activity as? BaseAdActivity)?.showNoInternetDialog()
            }
            // Both unconfirmed branches stop here, so nothing is downloaded or translated until
            // the user confirms.
            return
        }

        // An empty list means every needed model is already on the device, so translation starts
        // at once.
        val empty = modelsToDownload.isEmpty()
        if (empty) {
            translate2(activity, callback)
        } else {
            // Made non-cancelable so the user can't dismiss it while the download runs. The
            // success and failure listeners receive it.
            val progressDialog = AlertDialog
                .Builder(activity)
                .setCancelable(false)
                .setView(R.layout.dialog_progress)
                .show()
            // Makes the dialog window transparent so only the progress layout shows.
            progressDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

            App.logEvent("Translation.downloadModels", "Downloading ${modelsToDownload[0]}")
            // fromLanguageTag returns null for tags that ML Kit translation doesn't support, and
            // the !! below then throws. The list should hold only supported tags.
            val modelToDownload = TranslateLanguage.fromLanguageTag(modelsToDownload[0])
            val model = TranslateRemoteModel
                .Builder(modelToDownload!!)
                .build()
            RemoteModelManager
                .getInstance()
                .download(model, DownloadConditions.Builder().build())
                .addOnSuccessListener(TranslateLanguagesChainListener(progressDialog, activity, this, modelsToDownload, callback))
                .addOnFailureListener(DismissAndRetryListener(progressDialog, this, activity))
        }
    }

    /**
     * Shows a plain error dialog whose OK button is wired to NoOpClickListener.INSTANCE.
     */
    fun showTranslateError(activity: Activity) {
        AlertDialog
            .Builder(activity)
            .setTitle(R.string.settings_translate)
            .setMessage(R.string.settings_translate_error)
            .setPositiveButton(R.string.app_ok, NoOpClickListener.INSTANCE)
            .show()
    }

    /**
     * Has two stages. While sourceLanguage is null, language identification runs on the text and
     * its listeners take over. Otherwise the target picker is shown. The picker preselects the
     * current target and offers "original" once a target exists.
     */
    fun pickTargetLanguage(activity: Activity, onTranslated: (TranslationHelper) -> Unit) {
        val nullSource = sourceLanguage == null
        if (nullSource) {
            val identifier = LanguageIdentification
                .getClient()
            identifier
                .identifyLanguage(text)
                .addOnSuccessListener(IdentifyLanguageSuccessListener(activity, this, onTranslated))
                .addOnFailureListener(ShowLanguagePickerOnFailure(this, activity, onTranslated))
                .addOnCompleteListener { identifier.close() }
        } else {
            showLanguagePicker(activity, R.string.settings_translate_to, targetLanguage) { language ->
                if (language != null) {
                    targetLanguage = language
                    // "original" is the entry the picker inserts to undo a translation. It clears
                    // both fields, and the callback gets a helper with no translatedText.
                    if (language == "original") {
                        targetLanguage = null
                        translatedText = null
                        onTranslated(this)
                    } else {
                        targetLanguage?.let {
                            App.logEvent("Translation.translate", "Picked target language as $it")

                            // Lists the translation models already on the device.
                            // CheckDownloadedModelsListener gets this helper and onTranslated to
                            // carry the flow on.
                            RemoteModelManager
                                .getInstance()
                                .getDownloadedModels(TranslateRemoteModel::class.java)
                                .addOnSuccessListener(CheckDownloadedModelsListener(activity, this, onTranslated))
                                .addOnFailureListener(RetryOnFailureListener(this, activity))
                        }
                    }
                }
            }
        }
    }

    /**
     * Requires sourceLanguage and targetLanguage to be non-null, supported tags, since the !!
     * calls throw otherwise. The translator is closed on completion whatever the outcome.
     */
    fun translate2(activity: Activity, callback: (TranslationHelper) -> Unit) {
        val progressDialog = AlertDialog.Builder(activity).setCancelable(false).setView(R.layout.dialog_progress).show()
        progressDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        // The lookup is null-safe, so a layout without this id simply leaves the default text.
        val textView = progressDialog.findViewById<TextView>(R.id.textView)
        textView?.setText(R.string.settings_translate_translating)

        App.logEvent("Translation.translateInternal", "Translating $text from $sourceLanguage to $targetLanguage")

        val options = TranslatorOptions
            .Builder()
            .setSourceLanguage(TranslateLanguage.fromLanguageTag(sourceLanguage!!)!!)
            .setTargetLanguage(TranslateLanguage.fromLanguageTag(targetLanguage!!)!!)
            .build()

        val translator = Translation
            .getClient(options)
        translator
            .translate(text)
            .addOnSuccessListener(SetLanguageSuccessListener(progressDialog, activity, this, callback))
            .addOnFailureListener(DismissAndRetryListener(progressDialog, this, activity))
            .addOnCompleteListener { translator.close() }
    }

    companion object {
        /**
         * Each pair holds a language tag, which is passed to TranslateLanguage.fromLanguageTag,
         * and a name shown in the picker. The picker lists them in this order.
         */
        @JvmField
        val LANGUAGES = arrayOf(
            Pair("af", "Afrikaans"),
            Pair("ar", "عرب,ى"),
            Pair("be", "Беларуская"),
            Pair("bg", "български"),
            Pair("bn", "বাংলা"),
            Pair("ca", "Català"),
            Pair("cs", "Čeština"),
            Pair("cy", "Cymraeg"),
            Pair("da", "Dansk"),
            Pair("de", "Deutsche"),
            Pair("el", "Ελληνικά"),
            Pair("en", "English"),
            Pair("eo", "Esperanto"),
            Pair("es", "Español"),
            Pair("et", "Eestlane"),
            Pair("fa", "فارس,ی"),
            Pair("fi", "Suomalainen"),
            Pair("fr", "Français"),
            Pair("ga", "Gaeilge"),
            Pair("gl", "Galego"),
            Pair("gu", "ગુજરાતી"),
            Pair("he", "עִברִי,ת"),
            Pair("hi", "הינדי,ת"),
            Pair("hr", "Hrvatski"),
            Pair("ht", "Ayisyen"),
            Pair("hu", "Magyar"),
            Pair("id", "Bahasa Indonesia"),
            Pair("is", "Íslenska"),
            Pair("it", "Italiano"),
            Pair("ja", "日本語"),
            Pair("ka", "ქართველი"),
            Pair("kn", "ಕನ್ನಡ"),
            Pair("ko", "한국어"),
            Pair("lt", "Lietuvis"),
            Pair("lv", "Latvietis"),
            Pair("mk", "Македонски"),
            Pair("mr", "मराठी"),
            Pair("ms", "Bahasa Melayu"),
            Pair("mt", "Malti"),
            Pair("nl", "Nederlands"),
            Pair("no", "Norsk"),
            Pair("pl", "Polskie"),
            Pair("pt", "Português"),
            Pair("ro", "Română"),
            Pair("ru", "P\u0443\u0441\u0441\u043a\u0438\u0439"),
            Pair("sk", "Slovenčina"),
            Pair("sl", "Slovenščina"),
            Pair("sq", "Shqiptare"),
            Pair("sv", "Svenska"),
            Pair("sw", "Kiswahili"),
            Pair("ta", "தமிழ்"),
            Pair("te", "తెలుగు"),
            Pair("th", "ไทย"),
            Pair("tl", "Tagalog"),
            Pair("tr", "Türk"),
            Pair("uk", "Український"),
            Pair("ur", "ارد,و"),
            Pair("vi", "Tiếng Việt"),
            Pair("zh", "中國人"),
        )

        @JvmStatic
        fun showLanguagePicker(activity: Activity, title: Int, currentLanguage: String?, callback: (String?) -> Unit) {
            // The array is copied so that inserting "original" never changes the shared LANGUAGES
            // array.
            val languages = LANGUAGES.toMutableList()
            // Once a translation is shown, offer switching back to the untranslated text
            if (currentLanguage != null) {
                val text = activity.getString(R.string.settings_translate_original)
                val entry = Pair("original", text)
                languages.add(0, entry)
            }

            // Only the display names go to the dialog; the tags stay in languages, index for
            // index.
            val names = languages.map { it.second }.toTypedArray()
            // Returns -1 when currentLanguage is null or not listed, so no item is checked. For
            // example, "de" sits at index 9 in LANGUAGES, and at index 10 once "original" is
            // inserted at 0.
            val selected = languages.indexOfFirst { it.first == currentLanguage }
            // The listener gets the same list that was inserted into, so a clicked index maps back
            // to the right tag.
            val listener = LanguageItemClickListener(callback, languages)

            AlertDialog
                .Builder(activity)
                .setTitle(title)
                .setSingleChoiceItems(names, selected, listener)
                .setNegativeButton(R.string.app_cancel, NullLanguageClickListener(callback))
                .show()
        }
    }
}
