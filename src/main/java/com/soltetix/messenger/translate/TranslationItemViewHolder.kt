/*
 * A plain holder for translation rows; binding looks up its views itself.
 */
package com.soltetix.messenger.translate

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class TranslationItemViewHolder(view: View) : RecyclerView.ViewHolder(view)
