/*
 * Drag-only ItemTouchHelper callback for the sortable sticker list. Swipe directions are 0, so
 * swipes never start and onSwiped stays empty. A row fades to half opacity when a drag picks it up
 * and returns to full opacity when it is released.
 */
package com.soltetix.messenger.sticker

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

internal class StickerReorderCallback(
    dragDirs: Int
): ItemTouchHelper.SimpleCallback(
    dragDirs, 0
) {

    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        super.clearView(recyclerView, viewHolder)
        viewHolder.itemView.alpha = 1.0f
    }

    override fun onMove(
        recyclerView: RecyclerView,
        source: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder
    ): Boolean {
        // Works only when the list's adapter is a SortableRecyclerViewAdapter. moveItem reorders
        // the data first, then notifyItemMoved animates the same move, and returning true lets the
        // drag go on.
        val adapter = recyclerView.adapter as StickerStoreFragment.SortableRecyclerViewAdapter<*>
        val from = source.adapterPosition
        val to = target.adapterPosition
        adapter.moveItem(from, to)
        adapter.notifyItemMoved(from, to)
        return true
    }

    override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
            viewHolder?.itemView?.alpha = 0.5f
        }
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
    }

}
