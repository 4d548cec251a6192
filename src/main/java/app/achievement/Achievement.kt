/*
 * Describes one achievement for display, with one image for the unlocked state and one for the
 * locked state, and defines every achievement kind with the count it needs. The companion groups
 * kinds into the sent, received and invite series. AchievementPrefs backs each series with one
 * shared counter, so a single count decides several tiers at once. idsByType maps a subset of
 * kinds to fixed id strings.
 */
package app.achievement

import androidx.annotation.DrawableRes

data class Achievement(
        val type: AchievementType,
        val name: String,
        val description: String,
        @DrawableRes val imageResId: Int,
        @DrawableRes val disableImageResId: Int) {

        /**
         * limit is the count a kind needs, and within each commented series the limits rise tier
         * by tier. For example, a sent-today count of 25 is at or above COWBOY, PIRATE and FLASH
         * (5, 10, 20) but below NINJA (30).
         */
        enum class AchievementType(val limit: Int) {
                /**
                 * OVERALL and the six kinds after it belong to no series, so AchievementPrefs
                 * stores each of their counts under the kind's own name.
                 */
                OVERALL(Int.MAX_VALUE),
                EARLY_BIRD(20),
                BEST_EMPLOYEE(20),
                GOURMET(20),
                SOCIAL(20),
                VAMPIRE(20),
                ZOMBIE(20),

                // x messages a day
                COWBOY(5),
                PIRATE(10),
                FLASH(20),
                NINJA(30),
                BOSS(50),
                SUPERHERO(70),

                // x messages received
                POPULAR(10),
                SUPERSTAR(20),
                LOVER(50),
                KING(100),
                LEGEND(200),
                ALIEN(400),

                // x times app opened
                BRONZE_MEDAL(7),
                SILVER_MEDAL(14),
                GOLDEN_MEDAL(30),
                BRONZE_TROPHY(60),
                SILVER_TROPHY(90),
                GOLDEN_TROPHY(180),

                // x friends invited
                FIRST_FRIEND(1),
                FRIENDSHIP(5),
                MY_GANG(10)
        }

        companion object {
                /**
                 * linkedMapOf keeps insertion order. Iteration runs OVERALL, then the first tier
                 * of the received, app-opened and invite series, then the single-tier kinds.
                 * Higher tiers of those series have no entry, so lookups for them return null.
                 */
                val idsByType: Map<AchievementType, String> = linkedMapOf(
                    Achievement.AchievementType.OVERALL to "ACHIEVEMENT_ID_OVERALL",
                    Achievement.AchievementType.POPULAR to "ACHIEVEMENT_ID_POPULAR",
                    Achievement.AchievementType.BRONZE_MEDAL to "ACHIEVEMENT_ID_BRONZE_MEDAL",
                    Achievement.AchievementType.FIRST_FRIEND to "ACHIEVEMENT_ID_FIRST_FRIEND",
                    Achievement.AchievementType.EARLY_BIRD to "ACHIEVEMENT_ID_EARLY_BIRD",
                    Achievement.AchievementType.BEST_EMPLOYEE to "ACHIEVEMENT_ID_BEST_EMPLOYEE",
                    Achievement.AchievementType.GOURMET to "ACHIEVEMENT_ID_GOURMET",
                    Achievement.AchievementType.SOCIAL to "ACHIEVEMENT_ID_SOCIAL",
                    Achievement.AchievementType.VAMPIRE to "ACHIEVEMENT_ID_VAMPIRE",
                    Achievement.AchievementType.ZOMBIE to "ACHIEVEMENT_ID_ZOMBIE"
                )
                /**
                 * Each series array lists its tiers in ascending limit order, matching the enum.
                 */
                val sentTypes = arrayOf(
                    Achievement.AchievementType.COWBOY,
                    Achievement.AchievementType.PIRATE,
                    Achievement.AchievementType.FLASH,
                    Achievement.AchievementType.NINJA,
                    Achievement.AchievementType.BOSS,
                    Achievement.AchievementType.SUPERHERO)
                val receivedTypes = arrayOf(
                    Achievement.AchievementType.POPULAR,
                    Achievement.AchievementType.SUPERSTAR,
                    Achievement.AchievementType.LOVER,
                    Achievement.AchievementType.KING,
                    Achievement.AchievementType.LEGEND,
                    Achievement.AchievementType.ALIEN)
                val inviteTypes = arrayOf(
                    Achievement.AchievementType.FIRST_FRIEND,
                    Achievement.AchievementType.FRIENDSHIP,
                    Achievement.AchievementType.MY_GANG)
        }
}
