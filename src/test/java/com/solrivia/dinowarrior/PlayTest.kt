/*
 * Gameplay tests through GameDriver, from the ready screen to game over, with the background and
 * the flying obstacles also tested on their own. Most tests put an obstacle, hole or goodie at the
 * dino, step updateGame in 0.05 s frames and read the outcome from drawn texts or private GameView
 * fields. Preferences written before a driver is built set the talent levels and high score of
 * that run, and cruise clears every spawn so random obstacles cannot disturb a measurement.
 */
package com.solrivia.dinowarrior

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import com.solrivia.dinowarrior.GameDriver.Companion.GROUND_Y
import com.solrivia.dinowarrior.GameDriver.Companion.SPEED
import com.solrivia.dinowarrior.GameDriver.Companion.WIDTH
import com.solrivia.dinowarrior.game.BarrelObstacle
import com.solrivia.dinowarrior.game.BeeObstacle
import com.solrivia.dinowarrior.game.BirdObstacle
import com.solrivia.dinowarrior.game.Goodie
import com.solrivia.dinowarrior.game.HoleObstacle
import com.solrivia.dinowarrior.game.Obstacle
import com.solrivia.dinowarrior.game.ParallaxBackground
import com.solrivia.dinowarrior.game.ParallaxBackground.Biome
import com.solrivia.dinowarrior.game.ScorpionObstacle
import com.solrivia.dinowarrior.game.SnakeObstacle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import kotlin.math.abs

@RunWith(RobolectricTestRunner::class)
class PlayTest {

    private val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("dino_warrior", Context.MODE_PRIVATE)

    @Test
    fun readyScreenStartsRunWithTalentHearts() {
        // Extra-life level 2 gives 3 + 2 hearts, 20 quarters, once the run starts.
        prefs.edit().putInt("talent_level_EXTRA_LIFE", 2).commit()
        val game = GameDriver()
        assertTrue(game.frame().containsAll(listOf("DINO WARRIOR", "TIPPEN = SPRINGEN", "SPRINGE UEBER HINDERNISSE!", "START")))

        game.tapField()
        assertTrue(game.frame().contains("START"))

        game.start()
        assertTrue(game.frame().contains("PUNKTE:0"))
        assertEquals(20, game.get<Int>("healthQuarters"))
    }

    @Test
    fun tapJumpsOnceAndLands() {
        val game = GameDriver()
        game.start()
        val ground = game.dino.y
        game.tapField()
        game.play(0.2f)
        assertTrue(game.dino.y < ground - 100f)
        // The second tap comes while airborne; 0.5 s later the dino is back at the same ground y,
        // and the effects track got one jump sound per tap.
        game.tapField()
        game.play(0.5f)
        assertFalse(game.dino.isJumping)
        assertEquals(ground, game.dino.y, 0.01f)
        assertEquals(listOf("jump", "jump"), game.effects)
    }

    @Test
    fun scoreCountsSecondsAndDistanceAndHeartsComeEvery1000() {
        val game = GameDriver()
        game.start()
        game.play(2.1f)
        // Distance gives 8 after 2.1 s at the starting speed; the second adds one.
        assertEquals(9, game.shown("PUNKTE:"))

        // Reaching 1000 adds a heart, 12 to 16 quarters; at 2000 with 38 quarters the gain stops
        // at 40, the ten-heart maximum.
        game["score"] = 1000
        game.play(0.05f)
        assertEquals(16, game.get<Int>("healthQuarters"))
        game["healthQuarters"] = 38
        game["score"] = 2000
        game.play(0.05f)
        assertEquals(40, game.get<Int>("healthQuarters"))
    }

    @Test
    fun worldSpeedsUpAndSlowMotionTalentSlowsIt() {
        val fast = GameDriver().apply { start() }
        // Score includes distance, so the gain over 2 s measures speed; after 60 s of cruising it
        // must be more than double.
        val early = fast.scoreGain(2f)
        fast.cruise(60f)
        val late = fast.scoreGain(2f)
        assertTrue("$early -> $late", late > early * 2)

        // Slow motion level 5 scales scroll speed by 1 - 0.05 * 5 = 0.75, so after the same 60 s
        // the gain stays under 0.8 of the fast run's.
        prefs.edit().putInt("talent_level_SLOW_MOTION", 5).commit()
        val slow = GameDriver().apply { start() }
        slow.cruise(60f)
        val slowed = slow.scoreGain(2f)
        assertTrue("$late vs $slowed", slowed < late * 0.8f)
    }

    @Test
    fun obstaclesAndHolesSpawnWithMinimumGap() {
        val game = GameDriver()
        game.start()
        val seen = HashSet<Any>()
        val kinds = HashSet<String>()
        // 12000 frames of 0.05 s are ten minutes of play, with invincibility and wig set again
        // each frame. Each new spawn must find every other obstacle or hole at x at most 0.7 *
        // 1920 = 1344, and all eight kinds must turn up.
        repeat(12000) {
            game.dino.invincibleTimer = 10f
            game.dino.hasWig = true
            game.play(0.05f)
            val all: List<Obstacle> = game.get<List<Obstacle>>("obstacles") + game.get<List<Obstacle>>("holes")
            for (new in all.filter { seen.add(it) }) {
                kinds.add(new.javaClass.simpleName)
                for (other in all) if (other !== new) assertTrue(other.x <= WIDTH * 0.7f)
            }
        }
        assertEquals(setOf("BarrelObstacle", "DogObstacle", "CatObstacle", "SnakeObstacle", "BirdObstacle",
            "BeeObstacle", "ScorpionObstacle", "HoleObstacle"), kinds)
    }

    @Test
    fun hitCostsDamageAndEquipmentUnlessVestTakesIt() {
        val game = GameDriver()
        game.start()
        game.dino.hasHat = true
        // At tail level 0 a barrel costs 4 quarters, 12 to 8, and takes the hat.
        game.place(BarrelObstacle(0f, GROUND_Y, WIDTH, SPEED))
        game.play(0.05f)
        assertEquals(8, game.get<Int>("healthQuarters"))
        assertFalse(game.dino.hasHat)
        assertTrue(game.frame().contains("LEBEN VERLOREN!"))
        // Blinking invincible: a second barrel does nothing.
        game.place(BarrelObstacle(0f, GROUND_Y, WIDTH, SPEED))
        game.play(0.6f)
        assertEquals(8, game.get<Int>("healthQuarters"))

        // After 2 s of cruising the blinking is over; a vest then takes the hit instead of health
        // and is the only item lost.
        game.cruise(2f)
        game.dino.hasVest = true
        game.dino.hasHat = true
        game.place(BarrelObstacle(0f, GROUND_Y, WIDTH, SPEED))
        game.play(0.05f)
        assertEquals(8, game.get<Int>("healthQuarters"))
        assertFalse(game.dino.hasVest)
        assertTrue(game.dino.hasHat)
    }

    @Test
    fun scorpionAndSnakePoisonAndWeakenTheJump() {
        val game = GameDriver()
        game.start()
        // A scorpion poisons for 20 s and a snake for 15, as the status text shows; 2.5 s into the
        // poison a jump peaks below 80 px, while an unpoisoned one is above 100 px after just 0.2
        // s.
        game.place(ScorpionObstacle(0f, GROUND_Y, WIDTH, SPEED))
        game.play(0.05f)
        assertTrue(game.frame().contains("GIFT! 20s"))
        game.cruise(2.5f)
        val ground = game.dino.y
        game.tapField()
        var peak = ground
        repeat(20) { game.play(0.05f); peak = minOf(peak, game.dino.y) }
        assertTrue("peak ${ground - peak}", ground - peak < 80f)

        val snaked = GameDriver()
        snaked.start()
        snaked.place(SnakeObstacle(0f, GROUND_Y, WIDTH, SPEED))
        snaked.play(0.05f)
        assertTrue(snaked.frame().contains("GIFT! 15s"))
    }

    @Test
    fun mohawkBlocksBirdsAndBeesStarAndMegaDestroy() {
        val game = GameDriver()
        game.start()
        game.dino.hasMohawk = true
        // Bird and bee are lowered to 50 px below the dino's top so they overlap it; the mohawk
        // blocks both, for 40 XP and at least 30 points with no health lost.
        game.place(BirdObstacle(0f, GROUND_Y, WIDTH, SPEED)).y = game.dino.y + 50f
        game.play(0.05f)
        game.place(BeeObstacle(0f, GROUND_Y, WIDTH, SPEED)).y = game.dino.y + 50f
        game.play(0.05f)
        assertEquals(40, game.shown("XP:"))
        assertTrue(game.shown("PUNKTE:") >= 30)
        assertEquals(12, game.get<Int>("healthQuarters"))

        game.placeGoodie(Goodie.TYPE_STAR)
        game.play(0.05f)
        // Under the star a barrel is destroyed instead of hurting; star and barrel together add 35
        // XP.
        val barrel = game.place(BarrelObstacle(0f, GROUND_Y, WIDTH, SPEED))
        game.play(0.05f)
        assertFalse(barrel.active)
        assertEquals(40 + 20 + 15, game.shown("XP:"))

        // Five seconds of cruising let the star run out, so what follows is mega mode's own
        // effect: a crushed scorpion gives 30 XP and at least 25 points, with no damage and no
        // poison.
        game.cruise(5f)
        game.dino.isMegaMode = true
        game.dino.megaModeTimer = 15f
        val score = game.shown("PUNKTE:")
        val crushed = game.place(ScorpionObstacle(0f, GROUND_Y, WIDTH, SPEED))
        game.play(0.05f)
        assertFalse(crushed.active)
        assertEquals(75 + 30, game.shown("XP:"))
        assertTrue(game.shown("PUNKTE:") >= score + 25)
        assertEquals(12, game.get<Int>("healthQuarters"))
        assertFalse(game.dino.isPoisoned)
    }

    @Test
    fun holeTakesHeartAndEquipmentUnlessWigOrMega() {
        val game = GameDriver()
        game.start()
        // Each hole starts a twentieth of the screen width, 96 px, left of the dino's centre line,
        // so the dino stands over it.
        fun hole() = game.get<MutableList<HoleObstacle>>("holes")
            .add(HoleObstacle(game.dino.x + game.dino.width / 2 - WIDTH / 20, GROUND_Y, 1080f - GROUND_Y, WIDTH, SPEED))

        game.dino.hasShoes = true
        hole()
        // Falling in costs a heart, 12 to 8 quarters, and the shoes, and the dino ends back on the
        // ground line at GROUND_Y minus its height.
        game.play(1f)
        assertEquals(8, game.get<Int>("healthQuarters"))
        assertFalse(game.dino.hasShoes)
        assertEquals(GROUND_Y - game.dino.height, game.dino.y, 0.01f)

        game.cruise(2f)
        game.dino.hasWig = true
        hole()
        game.play(1f)
        assertFalse(game.dino.isFalling)
        assertTrue(game.dino.hasWig)

        game.dino.hasWig = false
        // In mega mode the dino still falls but keeps health and shoes and is out again within 1
        // s.
        game.dino.isMegaMode = true
        game.dino.megaModeTimer = 15f
        game.dino.hasShoes = true
        hole()
        game.play(0.05f)
        assertTrue(game.dino.isFalling)
        game.play(1f)
        assertEquals(8, game.get<Int>("healthQuarters"))
        assertTrue(game.dino.hasShoes)
        assertFalse(game.dino.isFalling)
    }

    @Test
    fun eachGoodieDoesItsJob() {
        val game = GameDriver()
        game.start()
        fun pick(type: Int) { game.placeGoodie(type); game.play(0.05f) }

        var score = game.shown("PUNKTE:")
        // A coin gives 10 XP and 50 points, a gem 25 XP and 100 points; one extra point is allowed
        // for the frame's own scoring.
        pick(Goodie.TYPE_COIN)
        assertEquals(10, game.shown("XP:"))
        assertTrue(game.shown("PUNKTE:") - score in 50..51)
        score = game.shown("PUNKTE:")
        pick(Goodie.TYPE_GEM)
        assertEquals(35, game.shown("XP:"))
        assertTrue(game.shown("PUNKTE:") - score in 100..101)

        val items = listOf<Pair<Int, () -> Boolean>>(
            Goodie.TYPE_WING to { game.dino.hasWings }, Goodie.TYPE_WIG to { game.dino.hasWig },
            Goodie.TYPE_MOHAWK to { game.dino.hasMohawk }, Goodie.TYPE_ROLLERSKATE to { game.dino.hasRollerskates },
            Goodie.TYPE_HAT to { game.dino.hasHat }, Goodie.TYPE_VEST to { game.dino.hasVest },
            Goodie.TYPE_SHOES to { game.dino.hasShoes }, Goodie.TYPE_PANTS to { game.dino.hasPants })
        for ((i, item) in items.withIndex()) {
            // Equipment is stripped just before the hat, so hat, vest, shoes and pants are then
            // the only items held; before each pickup the rocket pack must still be absent.
            if (i == 4) game.dino.stripEquipment()
            assertFalse(game.dino.hasRocketPack)
            pick(item.first)
            assertTrue("type ${item.first}", item.second())
        }
        // The pants completed hat, vest, shoes and pants.
        assertTrue(game.dino.hasRocketPack)

        pick(Goodie.TYPE_STAR)
        assertTrue(game.dino.isInvincible)
        game.cruise(5f)
        assertFalse(game.dino.isInvincible)

        // Nine apples show APFEL:9/10; the tenth switches mega mode on.
        repeat(9) { pick(Goodie.TYPE_APPLE) }
        assertTrue(game.frame().contains("APFEL:9/10"))
        pick(Goodie.TYPE_APPLE)
        assertTrue(game.frame().contains("MEGA!"))
        assertTrue(game.dino.isMegaMode)
    }

    @Test
    fun magnetTalentWidensPickup() {
        val plain = GameDriver().apply { start() }
        // A coin 20 px past the dino's right edge is missed in a plain run; magnet level 5 widens
        // pickup to 1.5 times and catches it.
        val beside = plain.dino.x + plain.dino.width + 20f
        val missed = plain.placeGoodie(Goodie.TYPE_COIN, x = beside)
        plain.play(0.05f)
        assertFalse(missed.collected)

        prefs.edit().putInt("talent_level_MAGNET", 5).commit()
        val magnet = GameDriver().apply { start() }
        val caught = magnet.placeGoodie(Goodie.TYPE_COIN, x = beside)
        magnet.play(0.05f)
        assertTrue(caught.collected)
    }

    @Test
    fun gameOverShowsResultResetsTalentsAndTapLeadsToFreshRun() {
        // One coin earns 10 XP; three barrels of 4 quarters each, 2.05 s apart so the blinking is
        // over each time, empty the 12 quarters. The old record of 1000 stays unbeaten and the
        // jump level is 0 in the preferences.
        prefs.edit().putInt("talent_level_JUMP", 3).putInt("high_score", 1000).commit()
        val game = GameDriver()
        game.start()
        game.placeGoodie(Goodie.TYPE_COIN)
        game.play(0.05f)
        repeat(3) {
            game.place(BarrelObstacle(0f, GROUND_Y, WIDTH, SPEED))
            game.play(0.05f)
            game.cruise(2.05f)
        }
        val over = game.frame()
        assertTrue(over.containsAll(listOf("GAME OVER", "REKORD: 1000", "+10 XP VERDIENT!")))
        assertTrue(over.any { it.startsWith("PUNKTE: ") })
        assertEquals(0, prefs.getInt("talent_level_JUMP", -1))

        // The game-over tap leads to the ready screen, and the next run starts at 0 points with 12
        // quarters.
        game.tapField()
        assertTrue(game.frame().contains("START"))
        game.start()
        assertTrue(game.frame().contains("PUNKTE:0"))
        assertEquals(12, game.get<Int>("healthQuarters"))
    }

    @Test
    fun resizeAndGameOverTapWaitForTheFrameBeingDrawn() {
        val game = GameDriver()
        // The loop thread updates and draws a frame while it holds the holder's lock.
        fun duringFrame(action: () -> Unit, unchanged: () -> Boolean) {
            // Holds the holder's lock on the test thread, as the loop thread does for a frame,
            // while the action runs on another thread; through the 300 ms join the action must
            // stay blocked with state unchanged, and it finishes only once the lock is released.
            val other = Thread(action)
            synchronized(game.view.holder) {
                other.start()
                other.join(300)
                assertTrue(unchanged())
            }
            other.join()
        }
        game.start()
        val obstacles = game.get<List<Obstacle>>("obstacles")
        game.place(BarrelObstacle(0f, GROUND_Y, WIDTH, SPEED), dx = 500f)
        // surfaceChanged clears the obstacles, but only after the frame in progress is done.
        duringFrame({ game.view.surfaceChanged(game.view.holder, 0, 1920, 1080) }) { obstacles.isNotEmpty() }
        assertTrue(obstacles.isEmpty())

        game.endRun()
        // Likewise the game-over tap leaves GAME_OVER only after the frame, then leads to the
        // ready screen.
        duringFrame({ game.tapField() }) { game.get<Any>("gameState").toString() == "GAME_OVER" }
        assertTrue(game.frame().contains("START"))
    }

    @Test
    fun newHighScoreIsKeptAfterRestart() {
        val first = GameDriver()
        first.start()
        // The first run's score becomes the high score; the second activity reads it back and
        // shows it as the record.
        first.cruise(5f)
        first.endRun()
        assertTrue(first.frame().contains("NEUER HIGHSCORE!"))
        val best = first.get<Int>("score")
        first.controller.pause().stop().destroy()

        val second = GameDriver()
        second.start()
        second.endRun()
        assertTrue(second.frame().contains("REKORD: $best"))
    }

    @Test
    fun biomesChangeEvery45SecondsAndCarsDrive() {
        val game = GameDriver()
        game.start()
        val background: ParallaxBackground = game["background"]
        val biomes = mutableListOf(background.currentBiome)
        // Time stands 0.1 s before and 0.1 s after each multiple of 45 s in turn; the biome must
        // be unchanged before and changed after, and five changes cycle back to MOUNTAINS.
        game.cruise(0.1f)
        repeat(5) {
            game.cruise(44.8f)
            assertEquals(biomes.last(), background.currentBiome)
            game.cruise(0.2f)
            biomes.add(background.currentBiome)
        }
        assertEquals(listOf(Biome.MOUNTAINS, Biome.DESERT, Biome.BEACH, Biome.TUNNEL, Biome.JUNGLE, Biome.MOUNTAINS), biomes)

        // Cars come every 6 to 14 s; their windows are the only rects in this colour.
        fun carWindow(): Float? {
            // Cruises in 0.5 s steps until a car window is drawn, then checks its left edge has
            // moved 0.1 s later.
            game.frame()
            return (0 until game.canvas.rectPaintHistoryCount).map { game.canvas.getDrawnRect(it) }
                .firstOrNull { it.paint.color == android.graphics.Color.rgb(140, 195, 230) }?.left
        }
        var seen = carWindow()
        while (seen == null) { game.cruise(0.5f); seen = carWindow() }
        game.cruise(0.1f)
        assertNotEquals(seen, carWindow())
    }

    @Test
    fun birdsAndBeesSwingAroundTheirHeightAtAnyFrameRate() {
        // Each flyer runs once at 60 and once at 20 frames per second; the 60 fps copy stays
        // within 1920 / 120 * 4.5 = 72 px of its start height, and after 1 s both agree within 0.5
        // px, so the swing follows elapsed time rather than frame count.
        for (make in listOf({ BirdObstacle(WIDTH, GROUND_Y, WIDTH, SPEED) }, { BeeObstacle(WIDTH, GROUND_Y, WIDTH, SPEED) })) {
            val fast: Obstacle = make()
            val slow: Obstacle = make()
            val start = fast.y
            repeat(60) {
                fast.update(1 / 60f)
                if (it % 3 == 2) slow.update(1 / 20f)
                assertEquals(start, fast.y, WIDTH / 120f * 4.5f)
            }
            assertEquals(fast.y, slow.y, 0.5f)
        }
    }

    @Test
    fun cloudsScrollOnWithoutJumps() {
        val background = ParallaxBackground().apply { init(WIDTH, 1080f, GROUND_Y) }
        // Cloud rects are picked by colour and listed by left edge in drawing order, which the zip
        // below relies on to pair each cloud with itself.
        fun clouds(): List<Float> {
            val canvas = shadowOf(Canvas().also(background::draw))
            return (0 until canvas.rectPaintHistoryCount).map { canvas.getDrawnRect(it) }
                .filter { it.paint.color == Color.rgb(240, 245, 255) }.map { it.left }
        }
        // 40 s at top speed: the clouds scroll more than a screen width.
        var before = clouds()
        repeat(800) {
            background.update(0.05f, 2.5f)
            val now = clouds()
            for ((a, b) in before.zip(now)) {
                // Each frame every cloud moves 2.5 px left, or 2.5 px left plus 1.2 screen widths
                // (2304 px) right when it wraps; any other step fails.
                assertTrue("$a -> $b", abs(b - a + 2.5f) < 0.1f || abs(b - a + 2.5f - WIDTH * 1.2f) < 0.1f)
            }
            before = now
        }
    }
}
