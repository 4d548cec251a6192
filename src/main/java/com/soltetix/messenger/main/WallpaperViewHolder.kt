/*
 * Holds one wallpaper cell and exposes its root view as view, the same object as itemView.
 */
package com.soltetix.messenger.main

import android.view.View

import androidx.recyclerview.widget.RecyclerView

class WallpaperViewHolder(val view: View) : RecyclerView.ViewHolder(view)
