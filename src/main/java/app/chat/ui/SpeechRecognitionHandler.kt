/*
 * Acts on a voice-input choice. Choice 1 closes the host's panel and starts the system speech
 * recogniser in free-form mode with request code 1, and choice 2 switches a ChatBaseActivity to
 * panel mode 5. These match the values VoicePickerDialog's buttons pass to onSelected.
 */
package app.chat.ui

import android.content.ActivityNotFoundException
import android.content.Intent
import android.speech.RecognizerIntent
import androidx.fragment.app.FragmentActivity
import app.ui3.ChatHost
import com.soltetix.messenger.chat.ChatInputFragment

internal class SpeechRecognitionHandler(
    private val fragment: ChatInputFragment,
    private val activity: FragmentActivity
) : (Any) -> Unit {

    override fun invoke(value: Any) {
        // A non-Int value throws ClassCastException, and any other Int is ignored.
        when (value as Int) {
            1 -> {
                try {
                    (fragment.activity as? ChatHost)?.setPanelMode(0)
                    fragment.startActivityForResult(
                        Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
                            .putExtra(
                                RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM
                            ),
                        1
                    )
                } catch (_: ActivityNotFoundException) {
                }
            }
            2 -> {
                (activity as? ChatBaseActivity)?.setPanelMode(5)
            }
        }
    }
}
