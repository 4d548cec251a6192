/*
 * Shows one sticker set, chosen by the setId argument, either as a grid of its stickers or as a
 * download panel while the set is still locked. onViewCreated fills the panel once with a preview,
 * the name, the price and a download button. refreshView runs from onActivityCreated and from
 * every onResume, reads the unlock state again and switches which of the two views is visible.
 * Both look up the set through the app's sticker manager and stop without error if no set matches
 * the id.
 */
package app.sticker

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui3.createSpinnerDrawable
import com.bumptech.glide.Glide
import com.soltetix.messenger.App
import com.soltetix.messenger.sticker.DailyGiftSet
import messenger.messenger.messenger.messenger.R

class StickerSetFragment: Fragment() {
    companion object {
        const val DEFAULT_VALUE = 0
    }

    /**
     * Each access looks the view up again, so these may only be used while the fragment's view
     * exists.
     */
    private val recyclerView: RecyclerView get() = requireView().findViewById(R.id.recyclerView)
    private val view_download: View get() = requireView().findViewById(R.id.view_download)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val context = view.context

        val app = App.getApp(context)
        val manager = app.stickerManager

        // Only a missing arguments bundle throws; a bundle without the key gives 0 from getLong,
        // and 0 is then passed to findStickerSet.
        val setId = arguments?.getLong("setId") ?: throw RuntimeException("setId argument not supplied to StickerSetFragment")
        val set = manager.findStickerSet(setId) ?: return

        recyclerView.layoutManager = GridLayoutManager(context, 4)

        // Daily gift sets never get the download panel filled or its button wired.
        if (set !is DailyGiftSet) {
            if (!manager.isUnlocked(set)) {
                val imageUri = set.stickers[0].mediumImageUri

                Glide.with(context)
                    .load(imageUri)
                    .placeholder(createSpinnerDrawable(context))
                    .into(
                        view_download.findViewById<ImageView>(R.id.imageView_preview))

                view_download.findViewById<TextView>(R.id.textView_title)?.text = set.getLocalizedName()
                // A price of 0 shows the free-set text, and any other price shows the number.
                view_download.findViewById<TextView>(R.id.textView_desc)?.text = if (set.price == 0.toInt()) view.context.getString(R.string.sticker_freeSet) else set.price.toString()

                view_download.findViewById<ProgressBar>(R.id.progressBar_download)?.visibility = View.GONE

                // The button passes this fragment, the context and the set to
                // StickerSetOpenListener.
                view_download.findViewById<Button>(R.id.button_download).setOnClickListener(
                        StickerSetOpenListener(
                            this,
                            context,
                            set
                        )
                )
            }
        }
    }

    fun refreshView() {
        // refreshView can run while the fragment is not attached, and without a context there is
        // nothing to look up.
        if (context == null) {
            return
        }

        val context = requireContext()

        val app = App.getApp(context)
        val manager = app.stickerManager

        val setId = arguments?.getLong("setId") ?: throw RuntimeException("setId argument not supplied to StickerSetFragment")
        val set = manager.findStickerSet(setId) ?: return

        val unlocked = manager.isUnlocked(set)

        recyclerView.visibility = if (unlocked) View.VISIBLE else View.GONE
        view_download.visibility = if (unlocked) View.GONE else View.VISIBLE

        if (unlocked) {
            // A new adapter is built on every refresh while unlocked, so each onResume rebinds the
            // grid from the current set.
            recyclerView.adapter = StickerAdapter(
                set,
                clickable = true,
                stickerManager = manager
            )
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        refreshView()
    }

    override fun onResume() {
        super.onResume()
        refreshView()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_sticker_set, container, false)
    }
}
