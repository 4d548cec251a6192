package app.upload

import com.google.api.client.googleapis.media.MediaHttpUploader
import com.google.api.client.googleapis.media.MediaHttpUploaderProgressListener

/**
 * Reports a Drive media upload as backup progress: the upload fills 75 to 100.
 */
class UploadProgressListener(private val callback: (Int) -> Unit) : MediaHttpUploaderProgressListener {
	override fun progressChanged(uploader: MediaHttpUploader) {
		if (uploader.uploadState == MediaHttpUploader.UploadState.MEDIA_IN_PROGRESS) {
			callback(75 + (uploader.progress * 25).toInt())
		}
	}
}
