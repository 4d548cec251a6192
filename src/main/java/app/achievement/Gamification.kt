package app.achievement

import android.content.Context
import messenger.messenger.messenger.messenger.R
import java.util.Locale

/**
 * The app's achievements: the stored counts and one Achievement for each type shown. OVERALL has
 * no Achievement of its own; its count only raises the levels (Level2).
 */
class Gamification(context: Context) {
    val achievementPrefs = AchievementPrefs(context.getSharedPreferences("achievements", Context.MODE_PRIVATE))

    val achievements: Map<Achievement.AchievementType, Achievement>

    init {
        // Names and descriptions are listed in enum order after OVERALL. Images are found by name:
        // g10n_<type> when earned, g10n_<type>_disabled before.
        val names = context.resources.getStringArray(R.array.g10n_achievement_names)
        val descriptions = context.resources.getStringArray(R.array.g10n_achievement_descriptions)
        val map = linkedMapOf<Achievement.AchievementType, Achievement>()
        for (type in Achievement.AchievementType.values()) {
            if (type == Achievement.AchievementType.OVERALL) {
                continue
            }
            val image = "g10n_" + type.name.lowercase(Locale.US)
            map[type] = Achievement(
                type,
                names[type.ordinal - 1],
                descriptions[type.ordinal - 1],
                context.resources.getIdentifier(image, "drawable", context.packageName),
                context.resources.getIdentifier(image + "_disabled", "drawable", context.packageName)
            )
        }
        achievements = map
    }

    /** The stored count of the type; the types of one group share a counter. */
    fun countFor(type: Achievement.AchievementType): Int = achievementPrefs.getCountForType(type)

    /** The best daily sent count ever reached; it keeps the daily tiers (COWBOY..SUPERHERO) won after the day ends. */
    fun total(): Int = achievementPrefs.sentCountMax
}
