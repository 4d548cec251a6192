// Stand-in for the Giphy SDK (com.giphy.sdk:ui), which is not served on Maven Central.
package com.giphy.sdk.ui.views

import android.content.DialogInterface
import androidx.fragment.app.DialogFragment
import com.giphy.sdk.core.models.Media
import com.giphy.sdk.ui.GPHContentType
import com.giphy.sdk.ui.GPHSettings

/**
 * Without the Giphy service there is nothing to pick from: the dialog shows empty and reports
 * its dismissal to the activity when that is a GifSelectionListener.
 */
class GiphyDialogFragment : DialogFragment() {
    interface GifSelectionListener {
        fun onGifSelected(media: Media, searchTerm: String?, selectedContentType: GPHContentType)
        fun onDismissed(selectedContentType: GPHContentType)
        fun didSearchTerm(term: String)
    }

    var settings: GPHSettings = GPHSettings()

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        (activity as? GifSelectionListener)?.onDismissed(settings.mediaTypeConfig.firstOrNull() ?: GPHContentType.gif)
    }

    companion object {
        fun newInstance(settings: GPHSettings): GiphyDialogFragment = GiphyDialogFragment().also { it.settings = settings }
    }
}
