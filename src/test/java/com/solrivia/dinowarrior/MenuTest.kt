/*
 * Tests of the pause overlay, the talent shop, the help screen and the sounds, all driven through
 * GameDriver. Talent levels and XP are committed to the shared preferences before a driver is
 * built, because TalentSystem reads them in its constructor. Closing any menu leads into a 3-2-1
 * countdown, which the countdown helper plays out, and the music runs only while the game itself
 * runs.
 */
package com.solrivia.dinowarrior

import android.content.Context
import android.media.AudioTrack
import com.solrivia.dinowarrior.GameDriver.Companion.GROUND_Y
import com.solrivia.dinowarrior.GameDriver.Companion.SPEED
import com.solrivia.dinowarrior.GameDriver.Companion.WIDTH
import com.solrivia.dinowarrior.game.BarrelObstacle
import com.solrivia.dinowarrior.game.Goodie
import com.solrivia.dinowarrior.game.TalentSystem.Talent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowAudioTrack
import java.nio.ByteBuffer
import java.nio.ByteOrder

@RunWith(RobolectricTestRunner::class)
class MenuTest {

    private val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("dino_warrior", Context.MODE_PRIVATE)

    /** Plays out the countdown with a tap on every frame and returns the numbers it showed. */
    private fun countdown(game: GameDriver): List<String> {
        // Taps on every frame, so callers can check that taps during the countdown start no jump;
        // distinct collapses the many frames that show one number, so a run of "3" frames becomes
        // a single entry.
        val shown = mutableListOf<String>()
        while (game.get<Boolean>("countdownActive")) {
            game.tapField()
            game.play(0.05f)
            shown += game.frame().filter { it in listOf("3", "2", "1") }
        }
        return shown.distinct()
    }

    @Test
    fun pauseFreezesThenCountsDownAndResumesInvincible() {
        val game = GameDriver()
        game.start()
        game.play(1f)
        game.tapText("PAUSE")
        val score = game.shown("PUNKTE:")
        // Two seconds of updates while paused must leave the score exactly as it was.
        game.play(2f)
        // The overlay (text and shadow) beside the button's label.
        assertEquals(3, game.frame().count { it == "PAUSE" })
        assertEquals(score, game.shown("PUNKTE:"))
        assertFalse(game.musicPlaying())

        game.tapField()
        assertEquals(listOf("3", "2", "1"), countdown(game))
        assertFalse(game.dino.isJumping)
        assertTrue(game.musicPlaying())
        // Just after the countdown the dino is still invincible: a barrel 20 px ahead leaves all
        // 12 quarters, three hearts of four quarters each.
        game.place(BarrelObstacle(0f, GROUND_Y, WIDTH, SPEED))
        game.play(0.5f)
        assertEquals(12, game.get<Int>("healthQuarters"))
        assertTrue(game.shown("PUNKTE:") > score)
    }

    /** What a run shows of the talents: score gain, jump height, damage of a hit, a coin beside the dino caught. */
    private fun talentEffects(game: GameDriver): List<Number> {
        // Four numbers in a fixed order: score gain over 10 s of cruising, jump height as ground y
        // minus the lowest y within 1 s of a tap (y grows downward), quarters lost to one barrel,
        // and 1 if a coin placed 5 px inside the dino's right edge is collected.
        val gain = game.scoreGain(10f)
        val ground = game.dino.y
        game.tapField()
        var peak = ground
        repeat(20) { game.play(0.05f); peak = minOf(peak, game.dino.y) }
        game.cruise(1f)
        val health = game.get<Int>("healthQuarters")
        game.place(BarrelObstacle(0f, GROUND_Y, WIDTH, SPEED))
        game.play(0.05f)
        val damage = health - game.get<Int>("healthQuarters")
        game.cruise(0.6f)
        val coin = game.placeGoodie(Goodie.TYPE_COIN, x = game.dino.x + game.dino.width - 5f)
        game.play(0.05f)
        return listOf(gain, ground - peak, damage, if (coin.collected) 1 else 0)
    }

    @Test
    fun shopBuysTalentsThatTakeHoldInPlay() {
        // The plain run also goes through the shop and its countdown once, so both runs reach
        // talentEffects the same way.
        val plain = GameDriver()
        plain.start()
        plain.tapText("SHOP")
        plain.tapText("X")
        countdown(plain)

        // 550 XP buys level 1 of all five talents at 100 each, leaving 50; any second level would
        // cost 200.
        prefs.edit().putInt("talent_xp", 550).commit()
        val game = GameDriver()
        game.start()
        // With health cut to one heart, 16 quarters after buying shows the extra-life purchase
        // fills health to the new maximum of four hearts rather than adding four quarters, which
        // would give 8.
        game["healthQuarters"] = 4
        game.tapText("SHOP")
        assertFalse(game.musicPlaying())
        val shop = game.frame()
        assertTrue(shop.containsAll(listOf("DINO UPGRADEN", "VERFUEGBAR: 550 XP")))
        for (talent in Talent.values()) assertTrue(shop.containsAll(listOf(talent.displayName, talent.description)))
        assertEquals(5, shop.count { it == "LVL 0/5" })
        assertEquals(5, shop.count { it == "100 XP" })
        assertEquals(5, shop.count { it == "UP" })

        repeat(5) { game.tapText("UP", it) }
        game.tapText("UP", 0)
        val bought = game.frame()
        assertTrue(bought.contains("VERFUEGBAR: 50 XP"))
        assertEquals(5, bought.count { it == "LVL 1/5" })
        assertEquals(16, game.get<Int>("healthQuarters"))
        assertEquals(1, game.dino.tailLevel)

        game.tapText("X")
        assertEquals(listOf("3", "2", "1"), countdown(game))
        val (plainGain, plainJump, plainDamage, plainCoin) = talentEffects(plain)
        val (gain, jump, damage, coin) = talentEffects(game)
        assertTrue("$gain vs $plainGain", gain.toInt() < plainGain.toInt())
        assertTrue("$jump vs $plainJump", jump.toFloat() > plainJump.toFloat() * 1.1f)
        // Damage per hit is 4 - (tail + 1) / 2 in integer maths: 4 - 0 = 4 at tail 0, 4 - 1 = 3 at
        // tail 1.
        assertEquals(listOf(4, 3), listOf(plainDamage, damage))
        assertEquals(listOf(0, 1), listOf(plainCoin, coin))
    }

    @Test
    fun talentsSurviveRestartShowMaxAndResetAtGameOver() {
        // With the tail at its maximum the shop shows MAX and no UP for that row, so the first UP
        // is the jump's at 100 XP, leaving 200.
        prefs.edit().putInt("talent_xp", 300).putInt("talent_level_TAIL", 5).commit()
        val first = GameDriver()
        first.start()
        first.tapText("SHOP")
        assertTrue(first.frame().contains("MAX"))
        // The tail's row has no UP button; the first is the jump's.
        first.tapText("UP", 0)
        // The activity is torn down and a new driver built, so the second shop can only show the
        // bought level through the preferences.
        first.controller.pause().stop().destroy()

        val game = GameDriver()
        game.start()
        game.tapText("SHOP")
        val shop = game.frame()
        assertTrue(shop.containsAll(listOf("VERFUEGBAR: 200 XP", "LVL 5/5", "LVL 1/5", "MAX")))
        game.tapText("X")
        countdown(game)
        game.play(1f)
        game.endRun()
        assertTrue(game.frame().contains("GAME OVER"))

        // The tap on the game-over screen returns to the ready screen; the shop then shows the
        // reset: 0 XP and every talent at level 0.
        game.tapField()
        game.start()
        game.tapText("SHOP")
        val reset = game.frame()
        assertTrue(reset.contains("VERFUEGBAR: 0 XP"))
        assertEquals(5, reset.count { it == "LVL 0/5" })
    }

    @Test
    fun helpListsItemsAndClosesIntoCountdown() {
        val game = GameDriver()
        game.start()
        game.tapText("?")
        val help = game.frame()
        assertTrue(help.contains("HILFE - ITEMS"))
        val rows = listOf("MUENZE", "EDELSTEIN", "WESTE", "HUT", "SCHUHE / HOSE", "ROLLSCHUHE", "PERUECKE / PUNK",
            "FLUEGEL", "STERN", "VOLLES SET", "RAKETE+FLUEGEL")
        assertTrue(help.containsAll(rows))
        assertFalse(game.musicPlaying())

        game.tapText("X")
        assertEquals(listOf("3", "2", "1"), countdown(game))
        assertTrue(game.musicPlaying())
    }

    @Test
    fun musicOnlyWhilePlayingEffectsSoundAndDestroyReleases() {
        // Keeps, per track, the loudest absolute sample ever written; the lock is needed because
        // the music feeder writes from its own thread while effects come from the test thread.
        val samples = HashMap<AudioTrack, Int>()
        ShadowAudioTrack.addAudioDataListener { track, data, _ ->
            val shorts = ByteBuffer.wrap(data).order(ByteOrder.nativeOrder()).asShortBuffer()
            var loudest = 0
            while (shorts.hasRemaining()) loudest = maxOf(loudest, Math.abs(shorts.get().toInt()))
            synchronized(samples) { samples.merge(track, loudest, ::maxOf) }
        }
        val game = GameDriver()
        val music = game.sound("music") as AudioTrack
        val effects = game.sound("effects") as AudioTrack
        assertFalse(game.musicPlaying())
        game.start()
        assertTrue(game.musicPlaying())
        game.controller.pause()
        assertFalse(game.musicPlaying())
        game.controller.resume()
        assertTrue(game.musicPlaying())
        // Paused from the in-game button, an activity pause and resume must not bring the music
        // back.
        game.tapText("PAUSE")
        game.controller.pause().resume()
        assertFalse(game.musicPlaying())
        game.tapField()
        countdown(game)

        // Effects are matched by exact byte content and must arrive as jump from this tap, coin,
        // gem, then hit and gameOver from the barrel in endRun.
        game.tapField()
        game.placeGoodie(Goodie.TYPE_COIN)
        game.play(0.05f)
        game.placeGoodie(Goodie.TYPE_GEM)
        game.play(0.05f)
        game.cruise(1.2f)
        game.endRun()
        assertEquals(listOf("jump", "coin", "gem", "hit", "gameOver"), game.effects)
        assertFalse(game.musicPlaying())
        synchronized(samples) {
            // Effects are synthesised at volume 0.25 and the tune at 0.12, peaks near 8191 and
            // 3932 of 32767, so above 1000 shows audible samples reached each track.
            assertTrue(samples.getValue(music) > 1000)
            assertTrue(samples.getValue(effects) > 1000)
        }

        // Destroying the activity releases both tracks, which then report themselves
        // uninitialized.
        game.controller.pause().stop().destroy()
        assertEquals(AudioTrack.STATE_UNINITIALIZED, music.state)
        assertEquals(AudioTrack.STATE_UNINITIALIZED, effects.state)
    }
}
