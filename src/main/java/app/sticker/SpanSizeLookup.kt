/*
 * Tells a grid how many columns each item takes: one position spans the whole row, and every other
 * item takes a single column.
 */
package app.sticker

import androidx.recyclerview.widget.GridLayoutManager
import com.soltetix.messenger.utils.OrientationGridLayoutManager

class SpanSizeLookup(val layoutManager: OrientationGridLayoutManager): GridLayoutManager.SpanSizeLookup() {
    override fun getSpanSize(position: Int): Int {
        val spanCount = layoutManager.spanCount
        // With 4 columns this is position 16, the seventeenth item, which fills a full row.
        if (position == spanCount * 4) {
            return spanCount
        }

        return 1
    }
}
