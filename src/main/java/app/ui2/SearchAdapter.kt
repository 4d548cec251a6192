/*
 * Wraps another RecyclerView adapter and adds a search row at position 0, shifting every inner
 * position down by one. The search row uses a single SearchHolder that is created once and
 * rebound. Each bind installs a fresh SearchTextWatcher, which writes typed text back into query.
 * The query setter forwards each change to onQueryChanged, and updateQuery lets code push a new
 * query into the field. Focus is saved when the row is detached and restored on the next bind.
 */
package app.ui2

import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageButton

import androidx.recyclerview.widget.RecyclerView

import app.ui3.ChatActionClickListener
import app.chat.ui.MultiClickListener2

import messenger.messenger.messenger.messenger.R

open class SearchAdapter<VH : RecyclerView.ViewHolder>(
    val innerAdapter: RecyclerView.Adapter<VH>,
    val onQueryChanged: (String) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>()
{
    /**
     * Every assignment calls onQueryChanged, even when the value does not change.
     * SearchTextWatcher compares the text first to avoid extra calls.
     */
    var query = ""
        set(value)
        {
            field = value
            onQueryChanged(field)
        }

    var onClose: (() -> Unit)? = null

    var searchHolder : SearchHolder? = null

    /**
     * Rebinding row 0 copies the new query into the search field.
     */
    fun updateQuery(value: String) {
        query = value

        notifyItemChanged(0)
    }

    override fun getItemCount(): Int {
        // The extra row is the search field, so an empty inner adapter still yields one item.
        return innerAdapter.itemCount + 1
    }

    // View type 3 is the search row at position 0
    override fun getItemId(position: Int): Long {
        return if (getItemViewType(position) == 3)
            0
        else
            innerAdapter.getItemId(position - 1)
    }

    override fun getItemViewType(position: Int): Int {
        return if (position == 0)
            3
        else
            innerAdapter.getItemViewType(position - 1)
    }

    /**
     * The cached searchHolder is bound rather than the holder argument. This is safe because the
     * search row only ever receives that one instance.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (getItemViewType(position) == 3)
        {
            val holder = searchHolder ?: return
            // setText runs only when the text differs, so a rebind does not rewrite what the user
            // is typing.
            if (holder.searchField.text.toString() != this.query)
                holder.searchField.setText(this.query)

            // The previous watcher is removed first, so repeated binds never stack several
            // watchers on one field.
            holder.textWatcher?.let { holder.searchField.removeTextChangedListener(it) }
            val watcher = SearchTextWatcher(holder, this)
            holder.textWatcher = watcher
            holder.searchField.addTextChangedListener(watcher)

            if (holder.focused)
                holder.searchField.requestFocus()

            // The clear button shows only when there is text, and the mic only when the field is
            // empty. Because the clear button uses INVISIBLE, its space stays reserved.
            holder.clearButton.visibility =
                if (holder.searchField.text.isNullOrEmpty())
                    View.INVISIBLE
                else
                    View.VISIBLE

            holder.clearButton.setOnClickListener(MultiClickListener2(holder, 4))

            holder.micButton.visibility =
                if (holder.searchField.text.isNullOrEmpty())
                    View.VISIBLE
                else
                    View.GONE

            holder.micButton.setOnClickListener(ChatActionClickListener(this, holder, 2))
        } else
            (innerAdapter as RecyclerView.Adapter<RecyclerView.ViewHolder>).onBindViewHolder(holder, position - 1)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder
    {
        // The search view is inflated once and returned again on every later request for view type
        // 3.
        if (viewType == 3)
        {
            return if (searchHolder == null) {
                searchHolder = SearchHolder(LayoutInflater.from(parent.context).inflate(R.layout.listitem_search, parent, false))
                searchHolder!!
            }
            else
                searchHolder!!
        }
        else
            return innerAdapter.onCreateViewHolder(parent, viewType)
    }

    /**
     * Focus is captured before the row leaves the window, so the next bind can call requestFocus
     * again.
     */
    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        if (holder is SearchHolder)
            holder.focused = searchHolder?.searchField?.hasFocus() ?: false

        super.onViewDetachedFromWindow(holder)
    }

    /**
     * Besides its views, this holder keeps the remembered focus state and the watcher currently
     * attached, so the adapter can detach that watcher on rebind.
     */
    class SearchHolder(view: View) : RecyclerView.ViewHolder(view)
    {
        companion object {
            const val TYPE_SEARCH = 0
        }

        val searchField = itemView.findViewById<EditText>(R.id.editText_search)
        val clearButton = itemView.findViewById<ImageButton>(R.id.button_clearSearch)
        val micButton = itemView.findViewById<ImageButton>(R.id.button_microphone)

        var focused = false

        var textWatcher: TextWatcher? = null
    }
}
