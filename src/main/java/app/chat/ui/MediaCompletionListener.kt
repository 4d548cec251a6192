package app.chat.ui

import android.media.MediaPlayer

/**
 * Redraws the list when a voice message ends, so its row shows the play icon again.
 */
class MediaCompletionListener(private val adapter: ChatMessageAdapter) : MediaPlayer.OnCompletionListener {
    override fun onCompletion(mediaPlayer: MediaPlayer) {
        adapter.notifyDataSetChanged()
    }
}
