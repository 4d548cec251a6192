/*
 * Lets a RecyclerView adapter hold a bare ImageView as a row.
 */
package com.soltetix.messenger.chat

import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView

class WallpaperImageViewHolder(view: ImageView) : RecyclerView.ViewHolder(view)
