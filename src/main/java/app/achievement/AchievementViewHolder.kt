/*
 * Holds the views of one achievement row, looked up once at construction so binding can set the
 * avatar, progress, check mark and title without repeated lookups.
 */
package app.achievement

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.soltetix.messenger.g10n.ProgressBar
import messenger.messenger.messenger.messenger.R

class AchievementViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        val avatarImage: ImageView = view.findViewById(R.id.imageView_avatar)
        val progressBar: ProgressBar = view.findViewById(R.id.progressBar_achievement)
        val checkIcon: View = view.findViewById(R.id.imageView_check)
        val titleText: TextView = view.findViewById(R.id.textView_title)
}
