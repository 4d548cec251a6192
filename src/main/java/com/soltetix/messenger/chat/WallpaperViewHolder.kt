package com.soltetix.messenger.chat

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Plain holder with no extra fields. Binding code works on itemView directly.
 */
class WallpaperViewHolder(view: View) : RecyclerView.ViewHolder(view)
