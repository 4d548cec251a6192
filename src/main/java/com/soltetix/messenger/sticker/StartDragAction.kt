package com.soltetix.messenger.sticker

import kotlin.jvm.internal.Lambda

// Starts a drag of the given row through the adapter's ItemTouchHelper.
internal class StartDragAction(
    private val adapter: StickerStoreFragment.StickerSortAdapter
): Lambda<Unit>(1), (StickerStoreFragment.StickerViewHolder) -> Unit {

    /**
     * This drag is ignored unless the helper is attached to the holder's RecyclerView.
     */
    override fun invoke(viewHolder: StickerStoreFragment.StickerViewHolder) {
        adapter.itemTouchHelper.startDrag(viewHolder)
    }

}
