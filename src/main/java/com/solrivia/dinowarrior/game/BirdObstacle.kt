/*
 * A flying bird that moves left at 85% of the base speed and flaps every 0.15 s. It also weaves
 * vertically along a sine path keyed to its own x. update first moves x, then applies only the
 * change in the wave to y. draw paints a 10 by 6 cell sprite and picks the wing rows from wingUp.
 */
package com.solrivia.dinowarrior.game

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import kotlin.math.sin

class BirdObstacle(startX: Float, groundY: Float, screenWidth: Float, baseSpeed: Float, private val flyHeight: Int = 0) : Obstacle() {
    private var pixelSize = screenWidth / 120f
    private val paint = Paint().apply { isAntiAlias = false }

    private var wingUp = true
    private var wingTimer = 0f
    private var waveOffset = 0f

    private val bodyColor = Color.rgb(100, 80, 60)
    private val wingColor = Color.rgb(130, 110, 80)
    private val darkColor = Color.rgb(60, 50, 35)
    private val beak = Color.rgb(220, 180, 40)
    private val eyeW = Color.WHITE
    private val eyeB = Color.BLACK

    init {
        width = pixelSize * 10
        height = pixelSize * 6
        x = startX
        // A flyHeight of 0 places the bird 20 cells above the ground, and any other value places
        // it 14 cells above. With 10 px cells, that is 200 px versus 140 px.
        y = if (flyHeight == 0) groundY - pixelSize * 20 else groundY - pixelSize * 14
        speed = baseSpeed * 0.85f
    }

    /**
     * The wave is computed from x, not time, and only its change is added to y. So the bird swings
     * up to 4.5 cells around its height, and the path depends on position alone.
     */
    override fun update(dt: Float) {
        // x must move first, because the wave below is computed from the new x.
        x -= speed * dt
        wingTimer += dt
        // The timer resets to zero rather than subtracting 0.15, so any surplus time is dropped
        // and the wings toggle at most once per frame.
        if (wingTimer > 0.15f) {
            wingTimer = 0f
            wingUp = !wingUp
        }
        // Gentle wave motion
        val wave = sin(x * 0.008f) * pixelSize * 3f + sin(x * 0.022f) * pixelSize * 1.5f
        // waveOffset starts at 0, so the first update adds the whole wave value at once and shifts
        // the bird away from its initial height.
        y += wave - waveOffset
        waveOffset = wave
    }

    override fun draw(canvas: Canvas) {
        val p = pixelSize
        val bx = x
        val by = y

        fun px(col: Float, row: Float, color: Int) {
            paint.color = color
            canvas.drawRect(bx + col * p, by + row * p, bx + (col + 1) * p, by + (row + 1) * p, paint)
        }

        // Body: cols 3-6, rows 2-3
        px(3f, 2f, bodyColor); px(4f, 2f, bodyColor); px(5f, 2f, bodyColor); px(6f, 2f, bodyColor)
        px(3f, 3f, bodyColor); px(4f, 3f, bodyColor); px(5f, 3f, bodyColor); px(6f, 3f, bodyColor)
        // Head: cols 7-8
        px(7f, 2f, eyeW)
        px(7f, 3f, bodyColor); px(8f, 3f, bodyColor)
        // Eye
        px(8f, 2f, eyeB)
        // Beak
        px(9f, 3f, beak)
        // Tail
        px(1f, 2f, darkColor); px(2f, 2f, wingColor)
        px(0f, 1f, darkColor)

        // The up pose uses rows 0 and 1 and the down pose uses rows 4 and 5, so both stay inside
        // the 6-row height.
        if (wingUp) {
            // Wings up
            px(3f, 1f, wingColor)
            px(4f, 0f, wingColor); px(5f, 0f, wingColor); px(6f, 1f, wingColor)
        } else {
            // Wings down
            px(3f, 4f, wingColor)
            px(4f, 5f, wingColor); px(5f, 5f, wingColor); px(6f, 4f, wingColor)
        }
    }
}
