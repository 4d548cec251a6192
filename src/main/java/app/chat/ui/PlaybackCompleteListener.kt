package app.chat.ui

import com.arthenica.mobileffmpeg.ExecuteCallback
import java.io.File

/**
 * Hands the rendered voice file to the callback when FFmpeg returns 0, or null on any failure.
 */
class PlaybackCompleteListener(private val callback: (File?) -> Unit, private val file: File) : ExecuteCallback {
    override fun apply(executionId: Long, returnCode: Int) {
        callback(if (returnCode == 0 && file.exists()) file else null)
    }
}
