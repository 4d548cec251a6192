/*
 * Runs when the player created by AudioPlayClickListener finishes preparing asynchronously. It
 * starts playback, records the message as playing on the adapter, and redraws every row so both
 * the old and the new row update.
 */
package app.chat.ui;

import android.media.MediaPlayer;

import app.messages.model.Message2;

public final class AudioPreparedListener implements MediaPlayer.OnPreparedListener {
    public final MediaPlayer player;
    public final MediaCursorAdapter adapter;
    public final Message2 message;

    public AudioPreparedListener(MediaPlayer mediaPlayer, MediaCursorAdapter audioAdapter, Message2 message2) {
        this.player = mediaPlayer;
        this.adapter = audioAdapter;
        this.message = message2;
    }

    @Override // android.media.MediaPlayer.OnPreparedListener
    public final void onPrepared(MediaPlayer mediaPlayer) {
        // Uses the stored player. AudioPlayClickListener registers this listener on that same
        // instance, so it matches the callback argument.
        this.player.start();
        this.adapter.playingMessageId = Long.valueOf(this.message.getMessageId());
        this.adapter.notifyDataSetChanged();
    }
}
