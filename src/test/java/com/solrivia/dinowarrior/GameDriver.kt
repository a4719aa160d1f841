package com.solrivia.dinowarrior

import android.graphics.Bitmap
import android.graphics.Canvas
import android.media.AudioTrack
import android.view.MotionEvent
import android.view.ViewGroup
import com.solrivia.dinowarrior.game.BarrelObstacle
import com.solrivia.dinowarrior.game.Dino
import com.solrivia.dinowarrior.game.GameView
import com.solrivia.dinowarrior.game.Goodie
import com.solrivia.dinowarrior.game.Obstacle
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioTrack
import org.robolectric.shadows.ShadowCanvas
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Plays MainActivity's GameView as the platform and a player do: a 1920x1080 surface, frames
 * drawn with drawGame, taps as MotionEvents and updateGame in steps of at most 0.05 s.
 */
class GameDriver {
    val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    val view = controller.get().findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as GameView
    lateinit var canvas: ShadowCanvas
    private val sound: Any = this["soundManager"]

    /** The effects written to the effects AudioTrack, by SoundManager's names, in order. */
    val effects = CopyOnWriteArrayList<String>()

    init {
        view.surfaceChanged(shadowOf(view).fakeSurfaceHolder, 0, 1920, 1080)
        ShadowAudioTrack.addAudioDataListener { track, data, _ ->
            if (track === sound("effects")) {
                listOf("jump", "coin", "gem", "hit", "gameOver")
                    .firstOrNull { data.contentEquals(sound(it) as ByteArray) }?.let(effects::add)
            }
        }
    }

    fun musicPlaying() =
        sound("musicThread") != null && (sound("music") as AudioTrack).playState == AudioTrack.PLAYSTATE_PLAYING

    fun sound(name: String): Any? =
        sound.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(sound)

    /** Draws one frame and returns its texts in drawing order. */
    fun frame(): List<String> {
        val c = Canvas(Bitmap.createBitmap(1920, 1080, Bitmap.Config.ARGB_8888))
        view.drawGame(c)
        canvas = shadowOf(c)
        return (0 until canvas.textHistoryCount).map { canvas.getDrawnTextEvent(it).text }
    }

    fun tap(x: Float, y: Float) {
        val event = MotionEvent.obtain(0L, 0L, MotionEvent.ACTION_DOWN, x, y, 0)
        view.dispatchTouchEvent(event)
        event.recycle()
    }

    /** Draws a frame and taps the n-th drawn text [label], just above its baseline. */
    fun tapText(label: String, n: Int = 0) {
        frame()
        val text = (0 until canvas.textHistoryCount).map { canvas.getDrawnTextEvent(it) }
            .filter { it.text == label }[n]
        tap(text.x, text.y - 2f)
    }

    fun start() = tapText("START")

    /** A tap that hits no button. */
    fun tapField() = tap(1000f, 300f)

    val dino: Dino get() = this["dino"]

    /** The number after [prefix] in the frame's texts, e.g. "PUNKTE:" or "XP:". */
    fun shown(prefix: String): Int = frame().first { it.startsWith(prefix) }.removePrefix(prefix).trim().toInt()

    /** Puts an obstacle where the dino stands; the game's update does the rest. */
    fun <T : Obstacle> place(obstacle: T, dx: Float = 20f): T {
        obstacle.x = dino.x + dx
        this.get<MutableList<Obstacle>>("obstacles").add(obstacle)
        return obstacle
    }

    /** Ends the run the way the game does: a barrel hits a dino on its last heart. */
    fun endRun() {
        this["healthQuarters"] = 1
        place(BarrelObstacle(0f, GROUND_Y, WIDTH, SPEED))
        play(0.05f)
    }

    fun placeGoodie(type: Int, x: Float = dino.x, y: Float = dino.y): Goodie =
        Goodie(x, GROUND_Y, WIDTH, 0f, type).also {
            it.y = y
            this.get<MutableList<Goodie>>("goodies").add(it)
        }

    fun play(seconds: Float) {
        var left = seconds
        while (left > 1e-4f) {
            val dt = minOf(0.05f, left)
            view.updateGame(dt)
            left -= dt
        }
    }

    /** Plays on while the player dodges everything: whatever spawns is taken away. */
    fun cruise(seconds: Float) {
        repeat(Math.round(seconds / 0.05f)) {
            for (list in listOf("obstacles", "holes", "goodies")) get<MutableList<*>>(list).clear()
            play(0.05f)
        }
    }

    fun scoreGain(seconds: Float): Int {
        val before = shown("PUNKTE:")
        cruise(seconds)
        return shown("PUNKTE:") - before
    }

    @Suppress("UNCHECKED_CAST")
    operator fun <T> get(name: String): T = field(name).get(view) as T

    operator fun set(name: String, value: Any?) = field(name).set(view, value)

    companion object {
        const val WIDTH = 1920f
        const val GROUND_Y = 1080f * 0.78f
        const val SPEED = 400f
    }

    private fun field(name: String) = GameView::class.java.getDeclaredField(name).apply { isAccessible = true }
}
