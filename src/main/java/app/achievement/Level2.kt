package app.achievement

/**
 * The levels reached by the overall sent count (Achievement.AchievementType.OVERALL), lowest first.
 * limit is the count that reaches the level. Level names are the strings at R.string.g10n_level0 + ordinal.
 */
enum class Level2(val limit: Int) {
    ROOKIE(0),
    TALKER(100),
    CHATTER(500),
    STAR(2000),
    ROYALTY(5000)
}
