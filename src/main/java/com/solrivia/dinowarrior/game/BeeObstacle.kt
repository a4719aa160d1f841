package com.solrivia.dinowarrior.game

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import kotlin.math.sin

/**
 * Flies 1.2x faster than baseSpeed. Each wing frame is drawn either above or below the body, and
 * the 6-row height covers both.
 */
class BeeObstacle(startX: Float, groundY: Float, screenWidth: Float, baseSpeed: Float) : Obstacle() {
    private var pixelSize = screenWidth / 120f
    private val paint = Paint().apply { isAntiAlias = false }

    private var wingUp = true
    private var wingTimer = 0f
    private var bobTimer = 0f
    private var bobOffset = 0f

    private val yellow = Color.rgb(255, 220, 40)
    private val black = Color.rgb(30, 30, 30)
    private val wingColor = Color.argb(180, 200, 220, 255)
    private val stinger = Color.rgb(60, 60, 60)
    private val eyeW = Color.WHITE

    init {
        width = pixelSize * 8
        height = pixelSize * 6
        x = startX
        // Starts 18 cells above the ground, so the bottom of the box is 12 cells up.
        y = groundY - pixelSize * 18
        speed = baseSpeed * 1.2f
    }

    override fun update(dt: Float) {
        x -= speed * dt
        wingTimer += dt
        // The timer is set back to 0 rather than reduced by 0.07, so the time over 0.07 is lost.
        // Each flap therefore lasts at least 0.07 s, and a little longer at low frame rates.
        if (wingTimer > 0.07f) {
            wingTimer = 0f
            wingUp = !wingUp
        }
        // Only the change of the bob is added to y, so the bee swings up to ±1.8 cells around its
        // height at any frame rate. The 2.7 is a Double, which is why that term needs toFloat.
        bobTimer += dt * 4f
        // Bobbing motion
        val bob = sin(bobTimer) * pixelSize * 1.2f + sin(bobTimer * 2.7).toFloat() * pixelSize * 0.6f
        y += bob - bobOffset
        bobOffset = bob
    }

    override fun draw(canvas: Canvas) {
        val p = pixelSize
        val bx = x
        val by = y

        fun px(col: Float, row: Float, color: Int) {
            paint.color = color
            canvas.drawRect(bx + col * p, by + row * p, bx + (col + 1) * p, by + (row + 1) * p, paint)
        }

        // Stinger (col 0)
        px(0f, 3f, stinger)

        // Body: cols 1-7 rows 2-3
        // yellow-black-yellow-black-yellow-yellow-eye
        px(1f, 2f, yellow); px(1f, 3f, yellow)   // col1 fat part
        px(2f, 2f, black); px(2f, 3f, black)     // col2
        px(3f, 2f, yellow); px(3f, 3f, yellow)   // col3
        px(4f, 2f, black); px(4f, 3f, black)     // col4
        px(5f, 2f, yellow); px(5f, 3f, yellow)   // col5
        px(6f, 2f, yellow); px(6f, 3f, yellow)   // col6
        // The eye sits on the upper cell of the head column.
        px(7f, 2f, eyeW)                          // eye
        px(7f, 3f, yellow)

        // Wings
        if (wingUp) {
            px(2f, 0f, wingColor); px(3f, 0f, wingColor); px(4f, 0f, wingColor)
            px(2f, 1f, wingColor); px(3f, 1f, wingColor); px(4f, 1f, wingColor)
        } else {
            px(2f, 4f, wingColor); px(3f, 4f, wingColor); px(4f, 4f, wingColor)
            px(2f, 5f, wingColor); px(3f, 5f, wingColor); px(4f, 5f, wingColor)
        }
    }
}
