/*
 * Persists achievement progress in SharedPreferences: a queue of names waiting to be shown, plus
 * the counters that decide achievements. getCountForType and setCountForType route every tier of
 * the sent, received, app-opened and invite series to one shared key per series, and any other
 * kind to a key named after the kind. The sent-today count resets only when read through
 * getCountForType on a new day. A caller should therefore read before incrementing and writing
 * back, so the stored day is refreshed before the new count lands.
 */
package app.achievement

import android.content.SharedPreferences
import com.soltetix.messenger.App
import java.util.Date

class AchievementPrefs(val prefs: SharedPreferences) {
    /**
     * The queue is stored as one comma-joined string, and an absent or empty value reads as an
     * empty list. Each get builds a fresh list, so changes to it persist only when the list is
     * assigned back.
     */
    var pendingAchievements: MutableList<String>
        get() {
        val pendingAchievements = prefs.getString("achievementsOrLevelUpsPending", "")
        return if (!pendingAchievements.isNullOrEmpty()) pendingAchievements.split(",").toMutableList() else mutableListOf()
    }

        set(name) =
            prefs.edit().putString("achievementsOrLevelUpsPending", name.joinToString(",")).apply()

    /** Queues an achievement or level name (AchievementType or Level2) to be shown. */
    fun addPendingAchievement(name: String) {
        // Reads the list, appends, then assigns it back so the setter rewrites the whole string;
        // duplicate names are kept.
        pendingAchievements = pendingAchievements.apply { add(name) }
    }

    fun getCountForType(type: Achievement.AchievementType) =
            when (type) {
                Achievement.AchievementType.COWBOY,
                Achievement.AchievementType.PIRATE,
                Achievement.AchievementType.FLASH,
                Achievement.AchievementType.NINJA,
                Achievement.AchievementType.BOSS,
                Achievement.AchievementType.SUPERHERO -> {
                    // The stored day is compared with today's formatted date. When they differ,
                    // the count is zeroed and the new day saved before reading, so a count of 12
                    // left from yesterday reads as 0 today.
                    val todayForSentCount = prefs.getString("todayForSentCount", "")
                    val today = App.fileDateFormat.format(Date())

                    if (todayForSentCount != today) {
                        prefs.edit().run {
                            putString("todayForSentCount", today)
                            putInt("sentCountToday", 0)
                            apply()
                        }
                    }

                    prefs.getInt("sentCountToday", 0)
                }
                Achievement.AchievementType.POPULAR,
                Achievement.AchievementType.SUPERSTAR,
                Achievement.AchievementType.LOVER,
                Achievement.AchievementType.KING,
                Achievement.AchievementType.LEGEND,
                Achievement.AchievementType.ALIEN -> prefs.getInt("received", 0)
                Achievement.AchievementType.BRONZE_MEDAL,
                Achievement.AchievementType.SILVER_MEDAL,
                Achievement.AchievementType.GOLDEN_MEDAL,
                Achievement.AchievementType.BRONZE_TROPHY,
                Achievement.AchievementType.SILVER_TROPHY,
                Achievement.AchievementType.GOLDEN_TROPHY -> prefs.getInt("appOpened", 0)
                Achievement.AchievementType.FIRST_FRIEND,
                Achievement.AchievementType.FRIENDSHIP,
                Achievement.AchievementType.MY_GANG -> prefs.getInt("invites", 0)
                else -> prefs.getInt(type.name, 0)
            }

    /**
     * apply() updates the in-memory preferences at once and writes to disk in the background.
     */
    fun setCountForType(type: Achievement.AchievementType, value: Int) {
        when (type) {
            Achievement.AchievementType.COWBOY,
            Achievement.AchievementType.PIRATE,
            Achievement.AchievementType.FLASH,
            Achievement.AchievementType.NINJA,
            Achievement.AchievementType.BOSS,
            Achievement.AchievementType.SUPERHERO -> prefs.edit().run {
                putInt("sentCountToday", value)

                // The all-time best only grows. Writing 8 after a best of 12 stores 8 as today's
                // count and leaves the best at 12.
                val best = prefs.getInt("sentCountMax", 0)
                if (value > best) {
                    putInt("sentCountMax", value)
                }
                apply()
            }
            Achievement.AchievementType.POPULAR,
            Achievement.AchievementType.SUPERSTAR,
            Achievement.AchievementType.LOVER,
            Achievement.AchievementType.KING,
            Achievement.AchievementType.LEGEND,
            Achievement.AchievementType.ALIEN -> prefs.edit().putInt("received", value).apply()
            Achievement.AchievementType.BRONZE_MEDAL,
            Achievement.AchievementType.SILVER_MEDAL,
            Achievement.AchievementType.GOLDEN_MEDAL,
            Achievement.AchievementType.BRONZE_TROPHY,
            Achievement.AchievementType.SILVER_TROPHY,
            Achievement.AchievementType.GOLDEN_TROPHY -> prefs.edit().putInt("appOpened", value).apply()
            Achievement.AchievementType.FIRST_FRIEND,
            Achievement.AchievementType.FRIENDSHIP,
            Achievement.AchievementType.MY_GANG -> prefs.edit().putInt("invites", value).apply()
            else -> prefs.edit().putInt(type.name, value).apply()
        }
    }

    /**
     * Highest sent-today count ever written through setCountForType; nothing in this class resets
     * it.
     */
    val sentCountMax
        get() = prefs.getInt("sentCountMax", 0)
}
