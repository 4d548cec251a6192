/*
 * Sends a finished voice recording as an audio/mp3 attachment, logs VoiceSent and closes the
 * panel; a null file does nothing.
 */
package app.chat.ui

import android.view.View
import kotlin.io.readBytes
import com.soltetix.messenger.App
import java.io.File

internal class VoiceRecordingHandler(
    private val fragment: ChatBaseActivity,
    private val anchorView: View
) : (File?) -> Unit {

    override fun invoke(file: File?) {
        if (file == null) return
        // The whole file is read into memory at once.
        fragment.sendAttachment(null, "audio/mp3", file.readBytes())
        App.logEvent(anchorView.context, App.AnalyticsEvent.VoiceSent)
        fragment.setPanelMode(0)
    }
}
