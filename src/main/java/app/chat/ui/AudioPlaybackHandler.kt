/*
 * Plays the first part of a Message2 through a new MediaPlayer stored on the adapter. Messages
 * whose parts are null or empty, or whose first part has no URI, are skipped.
 */
package app.chat.ui

import android.media.MediaPlayer
import android.net.Uri
import app.messages.model.Message2
import kotlin.jvm.internal.Lambda

public class AudioPlaybackHandler public constructor(public val adapter: ChatMessageAdapter) : Lambda<Unit>(1), (Any?) -> Unit {
	override public fun invoke(msg: Any?) {
		val msg = msg as Message2;run {
			val uri: Uri? = msg.parts?.let{
				it.firstOrNull()?.uri
			}
						if(uri != null) {
				adapter.mediaPlayer = MediaPlayer().apply {
					setDataSource(adapter.context, uri)
					setOnPreparedListener(MediaPreparedListener(this, adapter, msg))
					setOnCompletionListener(MediaCompletionListener(adapter))
					// Prepares asynchronously; MediaPreparedListener receives the player once it
					// is ready.
					prepareAsync()
				}
			}
		}
	}

}
