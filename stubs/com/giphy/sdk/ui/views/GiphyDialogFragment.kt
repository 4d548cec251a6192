// Stand-in for the Giphy SDK (com.giphy.sdk:ui), which is not served on Maven Central.
package com.giphy.sdk.ui.views

import android.content.DialogInterface
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import androidx.fragment.app.DialogFragment
import com.bumptech.glide.Glide
import com.giphy.sdk.core.models.Image
import com.giphy.sdk.core.models.Images
import com.giphy.sdk.core.models.Media
import com.giphy.sdk.ui.GPHContentType
import com.giphy.sdk.ui.GPHSettings
import com.giphy.sdk.ui.Giphy
import org.json.JSONObject
import java.net.URL

/**
 * Lists the GIFs of the server's trending list (GET {Giphy.baseUrl}/v1/gifs/trending with the
 * configured API key), one still each; a tap hands that GIF to the activity when it is a
 * GifSelectionListener and closes the dialog. A server that can't be reached leaves the list empty.
 */
class GiphyDialogFragment : DialogFragment() {
    interface GifSelectionListener {
        fun onGifSelected(media: Media, searchTerm: String?, selectedContentType: GPHContentType)
        fun onDismissed(selectedContentType: GPHContentType)
        fun didSearchTerm(term: String)
    }

    /**
     * Only the first media type is read, and the theme and image format are ignored, unlike the
     * Giphy picker, which applies them.
     */
    var settings: GPHSettings = GPHSettings()
    private var picked = false

    private val contentType get() = settings.mediaTypeConfig.firstOrNull() ?: GPHContentType.gif

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val list = LinearLayout(requireContext()).apply { orientation = LinearLayout.VERTICAL }
        val handler = Handler(Looper.getMainLooper())
        val url = Uri.parse(Giphy.baseUrl).buildUpon().appendEncodedPath("v1/gifs/trending")
                .appendQueryParameter("api_key", Giphy.apiKey).build().toString()
        Thread {
            val gifs = try { trending(URL(url).readText()) } catch (e: Exception) { emptyList() }
            handler.post { if (isAdded) gifs.forEach { list.addView(tile(it)) } }
        }.start()
        return ScrollView(requireContext()).apply {
            minimumHeight = (200 * resources.displayMetrics.density).toInt()
            addView(list)
        }
    }

    private fun tile(media: Media) = ImageView(requireContext()).apply {
        val images = media.images
        layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (150 * resources.displayMetrics.density).toInt())
                .apply { bottomMargin = (4 * resources.displayMetrics.density).toInt() }
        scaleType = ImageView.ScaleType.CENTER_CROP
        setBackgroundColor(Color.LTGRAY)
        contentDescription = media.id
        // asBitmap loads one still frame of each GIF, where the Giphy picker plays them.
        Glide.with(this@GiphyDialogFragment).asBitmap().load((images.fixedHeight ?: images.original)?.gifUrl).into(this)
        // The search term is always null and didSearchTerm is never called, since this stub shows
        // only the trending list with no search box; the Giphy picker lets the user search.
        setOnClickListener {
            picked = true
            (activity as? GifSelectionListener)?.onGifSelected(media, null, contentType)
            dismiss()
        }
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        if (!picked) (activity as? GifSelectionListener)?.onDismissed(contentType)
    }

    companion object {
        fun newInstance(settings: GPHSettings): GiphyDialogFragment = GiphyDialogFragment().also { it.settings = settings }

        /** The items of a trending answer: each `id` with its `images` renditions (sizes come as strings). */
        private fun trending(json: String): List<Media> {
            val data = JSONObject(json).getJSONArray("data")
            return List(data.length()) {
                val item = data.getJSONObject(it)
                val images = item.getJSONObject("images")
                fun image(name: String) = images.optJSONObject(name)?.let { r ->
                    Image(r.optString("url").ifEmpty { null }, r.optString("size").toIntOrNull(),
                            r.optString("mp4").ifEmpty { null }, r.optString("mp4_size").toIntOrNull())
                }
                Media(item.getString("id"), Images(image("original"), image("fixed_height"), image("fixed_height_downsampled"), image("downsized_small")))
            }
        }
    }
}
