package app.chat.ui

import android.media.MediaPlayer
import android.view.View
import android.widget.ImageButton
import android.widget.ProgressBar
import messenger.messenger.messenger.messenger.R
import java.io.File

/**
 * Plays the rendered voice in the fragment's player. Nothing plays when rendering failed or the
 * fragment is no longer shown.
 */
class PlayAudioAction(private val fragment: AudioFragment) : (File?) -> Unit {
    override fun invoke(file: File?) {
        if (file == null || !fragment.isResumed) return
        fragment.player = MediaPlayer().apply {
            setDataSource(file.path)
            prepare()
            setOnCompletionListener(PlaybackCompletionListener(fragment))
            start()
        }
        fragment.view?.findViewById<ProgressBar>(R.id.progressBar_background)?.visibility = View.VISIBLE
        fragment.view?.findViewById<ImageButton>(R.id.button)?.setImageResource(R.drawable.ic_stop)
        fragment.updateProgress()
    }
}
