/*
 * Moves and draws a pixel-art scorpion that crawls left at 0.8× baseSpeed. Its legs step every 0.1
 * s and its tail sways on a sine. update() advances the position and the legTimer and tailTimer
 * values, and draw() reads them to offset the leg and tail cells. isVenomous and poisonDuration
 * are exposed but not read in this class.
 */
package com.solrivia.dinowarrior.game

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import kotlin.math.sin

class ScorpionObstacle(
    startX: Float, groundY: Float, screenWidth: Float, baseSpeed: Float
) : Obstacle() {

    private val paint = Paint().apply { isAntiAlias = false }

    private val pixelSize = screenWidth / 120f
    private var legFrame = 0
    private var legTimer = 0f
    private var tailTimer = 0f

    val isVenomous = true
    /**
     * A fixed value, larger than the snake's 15.
     */
    val poisonDuration = 20f

    private val body = Color.rgb(140, 80, 30)
    private val bodyDark = Color.rgb(100, 55, 15)
    private val claw = Color.rgb(160, 100, 40)
    private val stinger = Color.rgb(200, 50, 50)
    private val eye = Color.BLACK

    init {
        width = pixelSize * 10
        height = pixelSize * 6
        x = startX
        y = groundY - height
        speed = baseSpeed * 0.8f
    }

    override fun update(dt: Float) {
        x -= speed * dt
        legTimer += dt
        if (legTimer > 0.1f) {
            legTimer = 0f
            legFrame = (legFrame + 1) % 4
        }
        // The tail phase advances 3 rad/s, so one sway lasts about 2.09 s.
        tailTimer += dt * 3f
    }

    override fun draw(canvas: Canvas) {
        val p = pixelSize
        val ox = x
        val oy = y

        // The swing is in pixels, at most ±0.5p. The tail cells divide it by p to get back to
        // rows, so they shift by up to ±0.5 row.
        val tailSwing = sin(tailTimer) * p * 0.5f

        fun drawPx(col: Float, row: Float, color: Int) {
            paint.color = color
            canvas.drawRect(ox + col * p, oy + row * p, ox + (col + 1) * p, oy + (row + 1) * p, paint)
        }

        // Tail
        drawPx(1f, 0f + tailSwing / p, bodyDark)
        drawPx(0f, 1f + tailSwing / p, bodyDark)
        drawPx(0f, 2f, body)
        // The stinger's row is −0.5 plus the swing, so it can reach a full cell above y, outside
        // the height box.
        drawPx(1f, -0.5f + tailSwing / p, stinger)
        // Uses half the swing, so this cell moves less than the rest of the tail.
        drawPx(2f, 0f + tailSwing / p * 0.5f, stinger)

        // Body
        drawPx(2f, 2f, body)
        drawPx(3f, 2f, body)
        drawPx(4f, 2f, body)
        drawPx(5f, 2f, body)
        drawPx(2f, 3f, bodyDark)
        drawPx(3f, 3f, body)
        drawPx(4f, 3f, body)
        drawPx(5f, 3f, bodyDark)

        drawPx(3f, 1f, body)
        drawPx(4f, 1f, body)

        // Head
        drawPx(6f, 2f, body)
        drawPx(7f, 2f, body)
        drawPx(6f, 3f, body)
        drawPx(7f, 3f, eye)

        // Claw (pincers)
        drawPx(7f, 1f, claw)
        drawPx(8f, 1f, claw)
        drawPx(9f, 0f, claw)

        // Other claw
        drawPx(7f, 4f, claw)
        drawPx(8f, 4f, claw)
        drawPx(9f, 5f, claw)

        // Legs
        val la = when (legFrame) { 0 -> -0.3f; 1 -> 0f; 2 -> 0.3f; else -> 0f }
        drawPx(3f + la, 4f, bodyDark)
        drawPx(4f - la, 4f, bodyDark)
        drawPx(5f + la, 4f, bodyDark)
    }
}
