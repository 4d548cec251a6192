/*
 * Wraps a view for a RecyclerView list, with no extra fields or binding logic.
 */
package com.soltetix.messenger.main

import android.view.View

import androidx.recyclerview.widget.RecyclerView

class SimpleViewHolder(view: View) : RecyclerView.ViewHolder(view)
