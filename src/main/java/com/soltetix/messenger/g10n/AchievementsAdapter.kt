/*
 * Binds each achievement to a row with a progress ring, a locked or unlocked image, a check mark,
 * a title and a click listener. Progress is read from the gamification counts each time a row is
 * bound. An achievement counts as complete once its progress reaches its type's limit.
 */
package com.soltetix.messenger.g10n

import app.achievement.Achievement
import app.achievement.AchievementClickListener
import app.achievement.AchievementViewHolder
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import messenger.messenger.messenger.messenger.R

class AchievementsAdapter(
        private val achievements: List<Achievement>,
        private val activity: AchievementsActivity
) : RecyclerView.Adapter<AchievementViewHolder>() {

    override fun getItemCount(): Int = achievements.size

    override fun onBindViewHolder(holder: AchievementViewHolder, position: Int) {
        val achievement: Achievement = achievements[position]
        val stats = activity.getApp().gamification
        val type = achievement.type
        // Types from COWBOY to SUPERHERO in enum order are complete once the overall total reaches
        // their limit; for example, with a limit of 50 and a total of 60, progress becomes 50 even
        // if the type's own count is lower.
        var progress: Int = stats.countFor(type)
        if (type >= Achievement.AchievementType.COWBOY && type <= Achievement.AchievementType.SUPERHERO &&
                stats.total() >= type.limit) progress = type.limit
        // 15 consecutive color resources, cycled by achievement type
        val color = ContextCompat.getColor(holder.progressBar.context, type.ordinal % 15 + R.color.achievementColor0)
        holder.progressBar.min = minOf(progress, type.limit)
        holder.progressBar.max = type.limit
        holder.progressBar.setProgressColor(color)
        // Animates from whatever value the recycled ring last held to the new progress.
        holder.progressBar.animateProgress(progress.toFloat(), true)
        // The full image and the check mark show only when progress is at least the limit.
        holder.avatarImage.setImageResource(if (progress >= type.limit) achievement.imageResId
                else achievement.disableImageResId)
        holder.checkIcon.visibility = if (progress >= type.limit) View.VISIBLE else View.GONE
        holder.titleText.text = achievement.name
        holder.itemView.setOnClickListener(AchievementClickListener(holder, achievement))
    }

    /**
     * The row is inflated without being attached, because RecyclerView adds it to the parent
     * itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AchievementViewHolder =
            AchievementViewHolder(activity.layoutInflater.inflate(R.layout.listitem_g10n_achievement, parent, false))
}
