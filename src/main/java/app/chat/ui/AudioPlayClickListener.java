/*
 * Toggles playback of an MMS message's audio attachment for a row in a MediaCursorAdapter, using
 * the adapter's mediaPlayer and playingMessageId fields as shared state. A click on a message
 * other than the one recorded as playing releases the adapter's old player, clears the id, and
 * looks in the MMS part provider for that message's first part whose content type starts with
 * "audio/". It then prepares that part asynchronously, and AudioPreparedListener starts it and
 * records the id. A click on the message already recorded as playing pauses or resumes the shared
 * player and redraws that row.
 */
package app.chat.ui;

import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;

import app.messages.model.Message2;

public final class AudioPlayClickListener implements View.OnClickListener {
    public final MediaCursorAdapter adapter;
    public final Message2 message;
    public final int position;

    public AudioPlayClickListener(MediaCursorAdapter audioAdapter, Message2 message2, int i) {
        this.adapter = audioAdapter;
        this.message = message2;
        this.position = i;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        try {
            MediaCursorAdapter adapter = this.adapter;
            Message2 msg = this.message;
            int position = this.position;
            Long playingId = adapter.playingMessageId;
            long messageId = msg.getMessageId();
            // A null id or a different id means a new message; only an equal id toggles. While a
            // player is still preparing, the id is null, so clicking the same message again goes
            // down this branch and starts over.
            if (playingId == null || playingId.longValue() != messageId) {
                MediaPlayer oldPlayer = adapter.mediaPlayer;
                if (oldPlayer != null) {
                    oldPlayer.release();
                }
                // Stays null until AudioPreparedListener.onPrepared sets it, so no row shows as
                // playing during preparation.
                adapter.playingMessageId = null;
                // Find the audio part of this MMS and start preparing it
                try (Cursor cursor = adapter.context.getContentResolver()
                        .query(Uri.parse("content://mms/part"), null, "mid=" + msg.getSystemId(), null, null)) {
                    // With a null cursor or no audio part, nothing new is prepared and the adapter
                    // keeps no id.
                    if (cursor != null) {
                        while (cursor.moveToNext()) {
                            String contentType = cursor.getString(cursor.getColumnIndex("ct"));
                            if (contentType != null && contentType.startsWith("audio/")) {
                                MediaPlayer player = new MediaPlayer();
                                try {
                                    player.setDataSource(adapter.context,
                                            Uri.parse("content://mms/part/" + cursor.getString(cursor.getColumnIndex("_id"))));
                                } catch (Throwable setFailed) {
                                    player.release();
                                    throw setFailed;
                                }
                                player.setOnPreparedListener(new AudioPreparedListener(player, adapter, msg));
                                player.setOnCompletionListener(new CompletionListener(adapter, position));
                                player.prepareAsync();
                                // This becomes the shared player that the else branch pauses or
                                // resumes and that the next click on another message releases.
                                adapter.mediaPlayer = player;
                                // Only the first audio part found is played; later parts are
                                // ignored.
                                break;
                            }
                        }
                    }
                }
            } else {
                MediaPlayer player = adapter.mediaPlayer;
                if (player != null && player.isPlaying()) {
                    MediaPlayer current = adapter.mediaPlayer;
                    if (current != null) {
                        current.pause();
                    }
                } else {
                    MediaPlayer current = adapter.mediaPlayer;
                    if (current != null) {
                        current.start();
                    }
                }
                // Redraws only this row so its play or pause state matches the player.
                adapter.notifyItemChanged(position);
            }
        } catch (Throwable thrown) {
            // Rethrows any throwable unchanged, including checked ones such as IOException from
            // setDataSource, without wrapping it. The `throw` keyword is only there to satisfy the
            // compiler, because the method itself always throws.
            throw sneakyThrow(thrown);
        }
    }

    /** Rethrows a checked exception without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable propagates as it is.
        throw (T) thrown;
    }
}
