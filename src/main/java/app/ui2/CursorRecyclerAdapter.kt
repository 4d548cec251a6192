package app.ui2

import android.content.Context
import android.database.Cursor
import android.database.DataSetObserver
import androidx.recyclerview.widget.RecyclerView

/**
 * RecyclerView adapter over a Cursor. Rows are identified by the cursor's "_id" column; a
 * subclass binds one row at a time through [onBindViewHolder] with the cursor moved to it.
 */
abstract class CursorRecyclerAdapter<VH : RecyclerView.ViewHolder>(
    protected val adapterContext: Context,
    cursor: Cursor?
) : RecyclerView.Adapter<VH>() {
    var cursor: Cursor? = cursor
        private set
    private var dataValid: Boolean = cursor != null
    private var rowIdColumn: Int = cursor?.getColumnIndex("_id") ?: -1
    private val dataSetObserver = NotifyingDataSetObserver()

    init {
        cursor?.registerDataSetObserver(dataSetObserver)
        setHasStableIds(true)
    }

    abstract fun onBindViewHolder(holder: VH, cursor: Cursor)

    override fun getItemCount(): Int {
        val c = cursor
        return if (dataValid && c != null) c.count else 0
    }

    override fun getItemId(position: Int): Long {
        val c = cursor
        return if (dataValid && c != null && rowIdColumn >= 0 && c.moveToPosition(position)) c.getLong(rowIdColumn) else RecyclerView.NO_ID
    }

    /**
     * The cursor moved to the given adapter position.
     */
    open fun getCursorAt(position: Int): Cursor {
        val c = cursor ?: throw IllegalStateException("this should only be called when the cursor is valid")
        if (!c.moveToPosition(position)) throw IllegalStateException("couldn't move cursor to position $position")
        return c
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        if (!dataValid) throw IllegalStateException("this should only be called when the cursor is valid")
        onBindViewHolder(holder, getCursorAt(position))
    }

    /**
     * Changes the underlying cursor; the old cursor is closed.
     */
    fun changeCursor(newCursor: Cursor?) {
        swapCursor(newCursor)?.close()
    }

    /**
     * Swaps in a new cursor and returns the old one without closing it.
     */
    fun swapCursor(newCursor: Cursor?): Cursor? {
        if (newCursor === cursor) return null
        val oldCursor = cursor
        oldCursor?.unregisterDataSetObserver(dataSetObserver)
        cursor = newCursor
        if (newCursor != null) {
            newCursor.registerDataSetObserver(dataSetObserver)
            rowIdColumn = newCursor.getColumnIndex("_id")
            dataValid = true
        } else {
            rowIdColumn = -1
            dataValid = false
        }
        notifyDataSetChanged()
        return oldCursor
    }

    private inner class NotifyingDataSetObserver : DataSetObserver() {
        override fun onChanged() {
            dataValid = true
            notifyDataSetChanged()
        }

        override fun onInvalidated() {
            dataValid = false
            notifyDataSetChanged()
        }
    }
}
