/*
 * Moves and draws a pixel-art dog that runs left across the screen on the ground line, with a
 * four-step leg cycle and a small vertical wobble. The constructor sizes the dog on a grid of 120
 * cells across the screen, then picks a random facing and a random speed. update() moves x and
 * advances the timers. draw() reads legFrame and facingLeft and paints each cell through a local
 * helper that can mirror columns.
 */
package com.solrivia.dinowarrior.game

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import kotlin.math.sin

class DogObstacle(
    startX: Float, groundY: Float, screenWidth: Float, baseSpeed: Float
) : Obstacle() {

    private val paint = Paint().apply { isAntiAlias = false }

    /**
     * The cell size is one 120th of the screen width, so a 1200 px screen gives 10 px cells and a
     * 100×80 px dog.
     */
    private val pixelSize = screenWidth / 120f
    private var legFrame = 0
    private var legTimer = 0f
    private var wobbleTimer = 0f
    /**
     * Roughly 30% of dogs are drawn mirrored; this only affects drawing, since update() always
     * moves left.
     */
    private val facingLeft = Math.random() < 0.3
    /**
     * The multiplier falls in [0.9, 1.3). With the 1.15 factor in init, the final speed is between
     * 1.035× and 1.495× baseSpeed.
     */
    private var speedVariation = 0.9f + (Math.random() * 0.4f).toFloat()

    private val brown = Color.rgb(139, 90, 43)
    private val darkBrown = Color.rgb(100, 60, 20)
    private val tan = Color.rgb(200, 160, 100)
    private val nose = Color.rgb(30, 20, 10)
    private val tongue = Color.rgb(220, 80, 80)
    private val eyeW = Color.WHITE
    private val eyeB = Color.BLACK

    init {
        width = pixelSize * 10
        height = pixelSize * 8
        x = startX
        // Puts the dog's bottom edge on groundY.
        y = groundY - height
        speed = baseSpeed * 1.15f * speedVariation
    }

    override fun update(dt: Float) {
        x -= speed * dt
        wobbleTimer += dt
        // Adds up to ±0.3 px to y on every call, whatever dt is. The sine at 6 rad/s repeats about
        // every 1.05 s.
        y += sin(wobbleTimer * 6f) * 0.3f
        legTimer += dt
        // legFrame steps through 0..3, one step every 0.08 s, so a full leg cycle takes about 0.32
        // s.
        if (legTimer > 0.08f) {
            legTimer = 0f
            legFrame = (legFrame + 1) % 4
        }
    }

    override fun draw(canvas: Canvas) {
        val p = pixelSize
        val ox = x
        val oy = y
        val mx = if (facingLeft) width else 0f

        // Mirrors the column index when the dog faces left
        fun drawPx(col: Float, row: Float, color: Int) {
            // When facing left, mx is the full width, so column c maps to width − (c+1)·p. Column
            // 0 becomes the rightmost cell (9p) and column 9 becomes 0.
            val drawCol = if (facingLeft) mx - (col + 1) * p else mx + col * p
            paint.color = color
            canvas.drawRect(ox + drawCol, oy + row * p, ox + drawCol + p, oy + (row + 1) * p, paint)
        }

        // Tail
        drawPx(0f, 1f, brown)
        drawPx(0f, 0f, darkBrown)

        // Body
        for (c in 1..6) {
            drawPx(c.toFloat(), 2f, brown)
            drawPx(c.toFloat(), 3f, if (c in 2..5) tan else brown)
            drawPx(c.toFloat(), 4f, brown)
        }

        // Back
        drawPx(1f, 1f, brown)
        drawPx(2f, 1f, brown)

        // Head
        drawPx(7f, 1f, brown)
        drawPx(8f, 1f, brown)
        drawPx(7f, 2f, brown)
        drawPx(8f, 2f, eyeW)
        drawPx(9f, 2f, eyeB)
        drawPx(7f, 3f, brown)
        drawPx(8f, 3f, tan)
        drawPx(9f, 3f, nose)

        // Ears
        drawPx(7f, 0f, darkBrown)

        // Tongue
        if (legFrame % 2 == 0) {
            drawPx(9f, 4f, tongue)
        }

        // Legs
        val la = when (legFrame) {
            0 -> -0.5f
            1 -> 0f
            2 -> 0.5f
            else -> 0f
        }
        val lb = when (legFrame) {
            0 -> 0.5f
            1 -> 0f
            2 -> -0.5f
            else -> 0f
        }

        // Front legs
        drawPx(5f + la, 5f, darkBrown)
        drawPx(5f + la, 6f, darkBrown)
        drawPx(6f + lb, 5f, darkBrown)
        drawPx(6f + lb, 6f, darkBrown)
        // Back legs
        drawPx(2f + lb, 5f, darkBrown)
        drawPx(2f + lb, 6f, darkBrown)
        drawPx(3f + la, 5f, darkBrown)
        drawPx(3f + la, 6f, darkBrown)
    }
}
