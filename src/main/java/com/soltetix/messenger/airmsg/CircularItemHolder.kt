/*
 * Bare RecyclerView view holder that only wraps its item view.
 */
package com.soltetix.messenger.airmsg

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class CircularItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
