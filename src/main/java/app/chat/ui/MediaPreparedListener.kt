package app.chat.ui

import android.media.MediaPlayer
import app.messages.model.Message2

/**
 * Starts a voice message once asynchronous preparation ends, then marks it as playing so the
 * list redraws its play state.
 */
class MediaPreparedListener(private val player: MediaPlayer, private val adapter: ChatMessageAdapter, private val message: Message2) : MediaPlayer.OnPreparedListener {
    override fun onPrepared(mediaPlayer: MediaPlayer) {
        player.start()
        adapter.playingMessageId = message.messageId
        adapter.notifyDataSetChanged()
    }
}
