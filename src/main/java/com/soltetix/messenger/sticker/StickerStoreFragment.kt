/*
 * Shows sticker sets in one of two modes chosen by browseMode: a grid built through
 * NativeAdAdapter and StickerStoreBinder, or a linear list whose rows can be reordered by
 * dragging. The buttons, the tabs and restored state all set browseMode and then call refresh,
 * which reloads the sets and rebuilds the adapter and layout manager from scratch. In the list,
 * StickerTouchListener is attached to each row's reorder view, and each row's onStartDrag is a
 * StartDragAction that starts a drag on the adapter's ItemTouchHelper. That helper's callback
 * calls moveItem, which swaps the sets and saves the new order.
 */
package com.soltetix.messenger.sticker

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.tabs.TabLayout
import com.soltetix.messenger.App
import com.soltetix.messenger.utils.EmptyListView
import com.soltetix.messenger.utils.NoInternetView
import com.soltetix.messenger.utils.OrientationGridLayoutManager

import app.sticker.SpanSizeLookup
import app.sticker.StickerStoreBinder
import app.sticker.StickerTouchListener
import app.sticker.StickerUnlockListener

import app.ui.BaseFragment

import app.ui2.NativeAdAdapter

import messenger.messenger.messenger.messenger.R

import java.util.Collections

class StickerStoreFragment: BaseFragment() {

    companion object {
        /**
         * The same key holds the display-mode string in the arguments and the browseMode boolean
         * in saved state. They live in different bundles, so they do not clash.
         */
        private const val EXTRA_MODE = "StickerBrowseFragment.EXTRA_MODE"

        /**
         * The mode only picks which controls are shown ("buttons" or "tabs"). It does not set
         * browseMode, which starts as true.
         */
        fun newInstance(mode: String): StickerStoreFragment {
            return StickerStoreFragment().apply {
                arguments = Bundle().apply {
                    putString(EXTRA_MODE, mode)
                }
            }
        }
    }

    /**
     * True shows the grid and false shows the sortable list. refresh reads it on every call.
     */
    @JvmField var browseMode = true
    override fun getScreen(): App.AnalyticsEvent? = App.AnalyticsEvent.TabStickers

    override fun getTitleRes() = R.string.main_stickers

    override fun getIconRes() = R.drawable.ic_stickers

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_sticker_store, container, false)

    /**
     * onViewCreated has already refreshed using the default browseMode. When state is restored,
     * this sets the saved mode and refreshes a second time to show it. On a fresh start it does
     * nothing more.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        savedInstanceState?.let {
            browseMode = it.getBoolean(EXTRA_MODE)
            refresh()
        }
    }

    /**
     * Only request code 1 with RESULT_OK is handled. If the host activity was started with
     * StickerSetActivity.EXTRA_SEND_FINISHES set to true, the result data is passed on to the
     * host's caller and the host finishes. Otherwise the result is not acted on here.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            if (activity?.intent?.getBooleanExtra("StickerSetActivity.EXTRA_SEND_FINISHES",
                    false) == true) {
                activity?.setResult(Activity.RESULT_OK, data)
                activity?.finish()
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(EXTRA_MODE, browseMode)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<Button>(R.id.button_browse).setOnClickListener {
            browseMode = true
            refresh()
        }
        view.findViewById<Button>(R.id.button_stickers).setOnClickListener {
            browseMode = false
            refresh()
        }
        view.findViewById<TabLayout>(R.id.tabLayout).addOnTabSelectedListener(
            object: TabLayout.OnTabSelectedListener {
                override fun onTabReselected(p0: TabLayout.Tab?) = Unit

                override fun onTabUnselected(p0: TabLayout.Tab?) = Unit

                override fun onTabSelected(p0: TabLayout.Tab?) {
                    // Tab 0 means browse. Any other tab, or a null tab, means the sortable list.
                    browseMode = p0?.position == 0
                    refresh()
                }

            }
        )

        // Any value other than "buttons" or "tabs" hides both control groups, so browseMode stays
        // at its default or restored value.
        val displayMode = arguments?.getString(EXTRA_MODE, "tabs") ?: "tabs"
        view.findViewById<Group>(R.id.group_buttons).visibility =
                (if (displayMode == "buttons") View.VISIBLE else View.GONE)
        view.findViewById<Group>(R.id.group_tabs).visibility =
                (if (displayMode == "tabs") View.VISIBLE else View.GONE)

        refresh()
    }

    /**
     * Must only run while the fragment has a view, because every lookup uses view!! and throws
     * without one. Each call fetches a fresh list and replaces both the adapter and the layout
     * manager.
     */
    fun refresh() {
        view!!.findViewById<Button>(R.id.button_browse).isSelected = browseMode
        view!!.findViewById<Button>(R.id.button_stickers).isSelected = !browseMode
        val recyclerView = view!!.findViewById<RecyclerView>(R.id.recyclerView)
        val context = view!!.findViewById<Button>(R.id.button_browse).context
        // The last flag is browseMode, so the same call serves both modes. The other three flags
        // are fixed.
        val stickerSets = App.getApp(context).stickerManager.getStickerSetsFiltered(
            false,
            true,
            false,
            browseMode
        )
        // In browse mode the no-internet view appears only when the list is empty and the network
        // is down. In the sortable mode an empty list shows the no-stickers state instead. When
        // sets exist, neither view is shown.
        if (browseMode) {
            view!!.findViewById<NoInternetView>(R.id.view_noInternet).visibility =
                    (if (stickerSets.isEmpty() && !App.getApp(context).isNetworkConnected())
                        View.VISIBLE else View.GONE)
            view!!.findViewById<EmptyListView>(R.id.view_emptyList).visibility = View.GONE
        } else {
            view!!.findViewById<NoInternetView>(R.id.view_noInternet).visibility = View.GONE
            if (stickerSets.isEmpty()) {
                view!!.findViewById<EmptyListView>(R.id.view_emptyList).showState(R.drawable.no_stickers,
                    R.string.sticker_noStickers, R.string.sticker_noStickersDesc, false)
            } else {
                view!!.findViewById<EmptyListView>(R.id.view_emptyList).visibility = View.GONE
            }
        }

        view!!.findViewById<RecyclerView>(R.id.recyclerView).visibility =
                if (stickerSets.isEmpty()) View.GONE else View.VISIBLE

        if (browseMode) {
            // Detaches the sortable adapter's ItemTouchHelper first. Otherwise it would stay
            // hooked to this RecyclerView and keep handling drags on the grid.
            if (recyclerView.adapter is StickerSortAdapter) {
                (recyclerView.adapter as StickerSortAdapter).attachToRecyclerView(null)
            }
            val layoutManager = OrientationGridLayoutManager(
                context,
                3,
                5
            )
            layoutManager.spanSizeLookup = SpanSizeLookup(layoutManager)
            recyclerView.adapter =
                    NativeAdAdapter(stickerSets.size, R.layout.listitem_sticker,
                        layoutManager.spanCount * 4, StickerStoreBinder(stickerSets, this))
            recyclerView.layoutManager = layoutManager
        } else {
            if (recyclerView.adapter is StickerSortAdapter) {
                (recyclerView.adapter as StickerSortAdapter).attachToRecyclerView(null)
            }
            // A new StickerSortAdapter owns a new ItemTouchHelper, so it must be attached here or
            // dragging will not work in the new list.
            recyclerView.layoutManager = LinearLayoutManager(context)
            recyclerView.adapter = StickerSortAdapter(context, stickerSets)
            (recyclerView.adapter as StickerSortAdapter).attachToRecyclerView(recyclerView)
        }
    }

    /**
     * Base for reorderable adapters. StickerReorderCallback casts the RecyclerView's adapter to
     * this type, calls moveItem and then notifyItemMoved.
     */
    abstract class SortableRecyclerViewAdapter<VH : RecyclerView.ViewHolder> : RecyclerView.Adapter<VH>() {

        abstract fun moveItem(fromPosition: Int, toPosition: Int)

        /**
         * Created on first use, one per adapter instance, and allows only up and down drags.
         * attachToRecyclerView(null) detaches it.
         */
        val itemTouchHelper by lazy(TouchHelperInitializer)

        fun attachToRecyclerView(recyclerView: RecyclerView?) = itemTouchHelper.attachToRecyclerView(recyclerView)

        /**
         * Each invoke builds a new helper and a new callback, so adapters never share one.
         */
        object TouchHelperInitializer : () -> ItemTouchHelper {
            override fun invoke(): ItemTouchHelper {
                return ItemTouchHelper(StickerReorderCallback(ItemTouchHelper.UP or ItemTouchHelper.DOWN))
            }
        }
    }

    /**
     * onStartDrag is the hook a row uses to begin a drag. StickerSortAdapter passes in a
     * StartDragAction bound to itself.
     */
    class StickerViewHolder(
        view: View,
        val onStartDrag: (StickerViewHolder) -> Unit
    ) : RecyclerView.ViewHolder(view) {

        val avatarView: ImageView = itemView.findViewById(R.id.imageView_avatar)
        val titleView: TextView = itemView.findViewById(R.id.textView_title)
        val deleteView: View = itemView.findViewById(R.id.imageView_delete)
        private val reorderView: View = itemView.findViewById(R.id.imageView_reorder)

        init {
            reorderView.setOnTouchListener(StickerTouchListener(this))
        }
    }

    /**
     * Inner, so each delete listener can reach the enclosing fragment. The list is reordered in
     * place, so it must allow its elements to be replaced, or moveItem throws.
     */
    inner class StickerSortAdapter(
        private val context: Context,
        private val stickers: List<StickerSet>
    ) : SortableRecyclerViewAdapter<StickerViewHolder>() {

        override fun getItemCount() = stickers.size

        /**
         * The callback calls this with the dragged row's position and the position it moves onto.
         * The swap puts the dragged row in the target slot: [A, B, C] with A dragged down becomes
         * [B, A, C]. After every step, the ids of the whole list are saved in their new order.
         */
        override fun moveItem(fromPosition: Int, toPosition: Int) {
            Collections.swap(stickers, fromPosition, toPosition)
            App.getApp(context).stickerManager.saveStickerSetsOrder(stickers.map { it.id }.toList())
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StickerViewHolder {
            val itemView = LayoutInflater.from(parent.context)
                .inflate(R.layout.listitem_sticker_sortable, parent, false)
            return StickerViewHolder(itemView, StartDragAction(this))
        }

        /**
         * A new StickerUnlockListener is set on every bind, built from this adapter, the bound set
         * and the fragment. This way a recycled row never keeps the listener of the set it showed
         * before.
         */
        override fun onBindViewHolder(holder: StickerViewHolder, position: Int) {
            stickers[position].let {
                holder.titleView.text = it.getLocalizedName()
                holder.avatarView.setImageURI(it.iconUri)
                holder.deleteView.setOnClickListener(
                    StickerUnlockListener(
                        this,
                        it,
                        this@StickerStoreFragment
                    )
                )
            }
        }
    }

}
