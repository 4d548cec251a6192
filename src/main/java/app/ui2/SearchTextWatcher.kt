/*
 * Mirrors text typed into the search field into the adapter's query and toggles the clear button.
 */
package app.ui2

import android.text.Editable
import android.text.TextWatcher
import android.view.View

import androidx.recyclerview.widget.RecyclerView

class SearchTextWatcher<VH : RecyclerView.ViewHolder>(
    private val holder: SearchAdapter.SearchHolder,
    private val adapter: SearchAdapter<VH>
) : TextWatcher
{
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

    }

    override fun afterTextChanged(editable: Editable?) {
        // Uses isBlank, so text made only of whitespace hides the clear button.
        holder.clearButton.visibility = if (editable != null && !editable.isBlank()) View.VISIBLE else View.INVISIBLE
        // Assigning only on a real change prevents duplicate onQueryChanged calls, for example
        // when a bind's setText writes the same query.
        if (editable.toString() != adapter.query)
            adapter.query = editable.toString()
    }
}
