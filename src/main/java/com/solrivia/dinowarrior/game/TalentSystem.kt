package com.solrivia.dinowarrior.game

import android.content.Context

/**
 * Talents bought with XP in the upgrade screen. Levels and the XP pool live in the app's
 * SharedPreferences ("dino_warrior", beside the high score), so a new instance reads them back.
 */
class TalentSystem(context: Context) {

    /**
     * Declaration order is the row order of the upgrade screen, which has five rows.
     */
    enum class Talent(val displayName: String, val description: String, val maxLevel: Int) {
        TAIL("SCHWANZ", "LAENGER - WENIGER SCHADEN PRO TREFFER", 5),
        JUMP("SPRUNGKRAFT", "HOEHER SPRINGEN", 5),
        EXTRA_LIFE("EXTRA LEBEN", "+1 HERZ PRO STUFE", 5),
        SLOW_MOTION("ZEITLUPE", "DIE WELT LAEUFT LANGSAMER", 5),
        MAGNET("MAGNET", "SAMMELT ITEMS AUS DER NAEHE", 5)
    }

    private val prefs = context.getSharedPreferences("dino_warrior", Context.MODE_PRIVATE)

    var availableXp = prefs.getInt(KEY_XP, 0)
        private set

    private val levels = Talent.values().map { prefs.getInt(KEY_LEVEL + it.name, 0) }.toIntArray()

    fun getLevel(talent: Talent): Int = levels[talent.ordinal]

    fun addXp(amount: Int) {
        availableXp += amount
        save()
    }

    /**
     * The price rises by 100 XP with each level. 0 at maxLevel, where the upgrade screen shows MAX.
     */
    fun getCostForNextLevel(talent: Talent): Int {
        val level = getLevel(talent)
        return if (level >= talent.maxLevel) 0 else 100 * (level + 1)
    }

    fun canUpgrade(talent: Talent): Boolean =
        getLevel(talent) < talent.maxLevel && availableXp >= getCostForNextLevel(talent)

    fun upgrade(talent: Talent) {
        if (!canUpgrade(talent)) return
        availableXp -= getCostForNextLevel(talent)
        levels[talent.ordinal]++
        save()
    }

    /**
     * Game over clears every level and the XP pool.
     */
    fun resetAll() {
        levels.fill(0)
        availableXp = 0
        save()
    }

    // Dino adds a tail segment every two levels and a spike at level 5.
    fun getTailLevel(): Int = getLevel(Talent.TAIL)

    /**
     * Quarter hearts one hit takes: 4 (a whole heart) at tail level 0, down to 1 at level 5.
     */
    fun getDamagePerHit(): Int = (4 - (getLevel(Talent.TAIL) + 1) / 2).coerceAtLeast(1)

    // 1.0 at level 0, 1.4 at level 5.
    fun getJumpMultiplier(): Float = 1f + 0.08f * getLevel(Talent.JUMP)

    // Hearts on top of the base 3; 3 + 5 stays within GameView's maxHearts of 10.
    fun getExtraLives(): Int = getLevel(Talent.EXTRA_LIFE)

    // Factor on the scroll speed: 1.0 at level 0, 0.75 at level 5.
    fun getSpeedReduction(): Float = 1f - 0.05f * getLevel(Talent.SLOW_MOTION)

    // 1.0 gives the plain pickup bounds, 1.5 at level 5.
    fun getMagnetRange(): Float = 1f + 0.1f * getLevel(Talent.MAGNET)

    private fun save() {
        val editor = prefs.edit().putInt(KEY_XP, availableXp)
        for (talent in Talent.values()) editor.putInt(KEY_LEVEL + talent.name, getLevel(talent))
        editor.apply()
    }

    private companion object {
        const val KEY_XP = "talent_xp"
        const val KEY_LEVEL = "talent_level_"
    }
}
