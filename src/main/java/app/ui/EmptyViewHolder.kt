/*
 * Wraps a row view that has no fields or binding of its own.
 */
package app.ui

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class EmptyViewHolder(view: View): RecyclerView.ViewHolder(view)
