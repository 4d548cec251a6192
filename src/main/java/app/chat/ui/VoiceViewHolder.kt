package app.chat.ui

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * One item of the voice filter carousel; AudioFragment binds its views directly.
 */
class VoiceViewHolder(view: View) : RecyclerView.ViewHolder(view)
