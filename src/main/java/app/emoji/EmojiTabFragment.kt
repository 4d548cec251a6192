/*
 * Shows one emoji category as a grid and reports taps to the keyboard. The category comes from the
 * ARG_EMOJI_TYPE argument. onActivityCreated builds an EmojiGridAdapter for it and sizes the grid
 * columns. For type 1 it also builds a looping Lottie drawable and a DownloadItemHolder for an
 * extra archive, which onStart and onStop register and unregister. Each tapped cell sends a local
 * ACTION_EMOJI broadcast holding the emoji and whether the recent list changed.
 */
package app.emoji

import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.GridView
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.ui2.DownloadItemHolder
import com.airbnb.lottie.LottieCompositionFactory
import com.airbnb.lottie.LottieDrawable
import com.soltetix.messenger.App
import com.soltetix.messenger.emoji.EmojiTextView
import emoji.EmojiHelper
import java.lang.ref.WeakReference
import messenger.messenger.messenger.messenger.R

class EmojiTabFragment : Fragment() {

    /**
     * Public so the keyboard's receiver can refresh the recent page. It is null until
     * onActivityCreated.
     */
    var gridAdapter: EmojiGridAdapter? = null

    /**
     * Set only for type 1, and only when the Lottie asset loads.
     */
    var downloader: DownloadItemHolder? = null

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Null when no arguments were given. The adapter then loads no list and the grid is empty.
        val category = arguments?.getInt("ARG_EMOJI_TYPE")

        gridAdapter = EmojiGridAdapter(
            requireContext(),
            category
        )

        // Columns are 60 dp on the type-1 page and 45 dp elsewhere, matching the cell sizes set in
        // getView. At density 2.0 that is 120 or 90 pixels.
        requireView().findViewById<GridView>(R.id.gridView).columnWidth =
            (requireView().findViewById<GridView>(R.id.gridView).context.resources.displayMetrics.density * (if (category == 1) 60 else 45)).toInt()
        requireView().findViewById<GridView>(R.id.gridView).adapter = gridAdapter

        if (category != null && category == 1) {
            // Loaded synchronously. A failed load gives a null value, and the page then gets no
            // downloader.
            val animation = LottieCompositionFactory.fromAssetSync(context, "emoji.json", "asset_emoji.json").value

            animation?.let {
                val drawable = LottieDrawable()
                drawable.setComposition(it)
                drawable.repeatCount = ValueAnimator.INFINITE
                drawable.playAnimation()

                val downloader = DownloadItemHolder(
                    requireView().findViewById(R.id.view_download),
                    "animated.zip",
                    drawable,
                    getString(R.string.emoji_animated),
                    R.string.download_emojisTeaser
            )
                // When the archive arrives, the grid reloads and re-reads the animated list from
                // the emoji helper.
                downloader.onDownloaded = {
                    gridAdapter?.notifyDataSetChanged()
                }

                this.downloader = downloader
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_emojitab, container, false)
    }

    override fun onStart() {
        super.onStart()

        downloader?.register()
    }

    override fun onStop() {
        super.onStop()

        downloader?.unregister()
    }

    class EmojiGridAdapter(private val context: Context, private val emojiType: Int?) : BaseAdapter() {

        private val repository = App.getApp(context).prefs
        private val layoutInflater = LayoutInflater.from(context)

        private var emojis: List<String>? = null
        init {
            loadEmojis()
        }

        /**
         * Ids are positions, so an id belongs to a slot rather than to a particular emoji.
         */
        override fun hasStableIds(): Boolean {
            return true
        }

        override fun getItemId(position: Int) = position.toLong()

        override fun getItem(position: Int): String? = emojis?.get(position)

        /**
         * Types 0 to 9 map to the recent list, the animated list and eight fixed category lists.
         * Any other value, or null, leaves the list null and the count 0.
         */
        fun loadEmojis() {
            this.emojis = when (emojiType) {
                0 -> repository.recentlyUsedEmoji
                1 -> App.getApp(context).emojiHelper.animatedEmoji
                2 -> EmojiHelper.smileys
                3 -> EmojiHelper.animals
                4 -> EmojiHelper.food
                5 -> EmojiHelper.activities
                6 -> EmojiHelper.travel
                7 -> EmojiHelper.objects
                8 -> EmojiHelper.symbols
                9 -> EmojiHelper.flags
                else -> null
            }
        }

        override fun getCount() = emojis?.size ?: 0

        override fun getView(i: Int, view: View?, parent: ViewGroup): View {
            val isAnimated = emojiType == 0 || emojiType == 1
            // Recycled views are reused as they are. The item_emoji root must be an EmojiTextView,
            // or the cast throws.
            val itemView = (view ?: layoutInflater.inflate(R.layout.item_emoji, parent, false)) as EmojiTextView

            itemView.typeface = App.getApp(context).emojiHelper.typeface
            // 40 dp for type 1, 30 dp otherwise.
            itemView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, if (emojiType == 1) 40f else 30f)
            val flp = itemView.layoutParams
            flp.width = (itemView.context.resources.displayMetrics.density * (if (emojiType == 1) 60 else 45)).toInt()
            flp.height = (itemView.context.resources.displayMetrics.density * (if (emojiType == 1) 60 else 45)).toInt()

            itemView.animated = isAnimated
            itemView.text = getItem(i)

            // The listener is replaced on each bind, so a recycled cell sends the emoji for its
            // current position.
            itemView.setOnClickListener {
                val weakReference = WeakReference<String>(getItem(i))
                val intent = Intent("com.soltetix.messenger.emoji.ACTION_EMOJI")
                intent.putExtra("com.soltetix.messenger.emoji.EXTRA_EMOJI", weakReference.get())
                // addRecentEmoji runs before the broadcast, so its boolean result tells the
                // keyboard whether to reload the recent page.
                intent.putExtra("com.soltetix.messenger.emoji.EXTRA_RECENT_CHANGED", repository.addRecentEmoji(weakReference.get()!!))

                LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
            }

            return itemView
        }

        /**
         * Reloads first so getCount and getItem already see the new list when the grid redraws.
         * For example, after a tap changes the recent list, page 0 re-reads it from prefs.
         */
        override fun notifyDataSetChanged() {
            loadEmojis()

            super.notifyDataSetChanged()
        }
    }

}
