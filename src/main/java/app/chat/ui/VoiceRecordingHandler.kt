package app.chat.ui

import android.view.View
import app.utils.FileUtils
import com.soltetix.messenger.App
import java.io.File

internal class VoiceRecordingHandler(
    private val fragment: ChatBaseActivity,
    private val anchorView: View
) : (File?) -> Unit {

    override fun invoke(file: File?) {
        // A null file sends nothing, logs nothing and leaves the panel unchanged.
        if (file == null) return
        // Sent as audio/mp3 with no accompanying text.
        fragment.sendAttachment(null, "audio/mp3", FileUtils.readBytes(file))
        App.logEvent(anchorView.context, App.AnalyticsEvent.VoiceSent)
        fragment.setPanel(0)
    }
}
