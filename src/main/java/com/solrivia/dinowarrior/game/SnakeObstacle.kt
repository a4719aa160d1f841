/*
 * Moves and draws a pixel-art snake that slides left at 0.9× baseSpeed. One timer drives both a
 * wave along its body and a flicking tongue. update() only moves x and advances waveTimer. In
 * draw(), every cell is shifted vertically by a sine whose phase depends on the cell's column.
 * isVenomous and poisonDuration are exposed but not read in this class.
 */
package com.solrivia.dinowarrior.game

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import kotlin.math.sin

class SnakeObstacle(
    startX: Float, groundY: Float, screenWidth: Float, baseSpeed: Float
) : Obstacle() {

    private val paint = Paint().apply { isAntiAlias = false }

    private val pixelSize = screenWidth / 120f
    private var waveTimer = 0f

    val isVenomous = true
    val poisonDuration = 15f

    private val snakeGreen = Color.rgb(50, 160, 50)
    private val snakeDark = Color.rgb(30, 110, 30)
    private val snakeYellow = Color.rgb(200, 200, 50)
    private val eyeR = Color.rgb(220, 40, 40)
    private val tongue = Color.rgb(220, 50, 50)

    init {
        width = pixelSize * 12
        height = pixelSize * 4
        x = startX
        y = groundY - height
        speed = baseSpeed * 0.9f
    }

    override fun update(dt: Float) {
        x -= speed * dt
        // The phase advances 6 rad/s, so one wave cycle lasts about 1.05 s.
        waveTimer += dt * 6f
    }

    override fun draw(canvas: Canvas) {
        val p = pixelSize
        val ox = x
        val oy = y

        fun drawPx(col: Float, row: Float, color: Int) {
            paint.color = color
            // Each column adds 0.8 rad of phase, so the wave travels along the body. Columns 0 and
            // 4 differ by 3.2 rad and move nearly opposite each other. The amplitude is half a
            // cell up or down.
            val waveOffset = sin(waveTimer + col * 0.8f) * p * 0.5f
            canvas.drawRect(
                ox + col * p, oy + row * p + waveOffset,
                ox + (col + 1) * p, oy + (row + 1) * p + waveOffset, paint
            )
        }

        // Snake body (wavy)
        drawPx(0f, 2f, snakeDark)
        drawPx(1f, 1f, snakeGreen)
        drawPx(1f, 2f, snakeYellow)
        drawPx(2f, 1f, snakeGreen)
        drawPx(2f, 2f, snakeGreen)
        drawPx(3f, 1f, snakeDark)
        drawPx(3f, 2f, snakeGreen)
        drawPx(4f, 1f, snakeGreen)
        drawPx(4f, 2f, snakeYellow)
        drawPx(5f, 1f, snakeGreen)
        drawPx(5f, 2f, snakeGreen)
        drawPx(6f, 1f, snakeDark)
        drawPx(6f, 2f, snakeGreen)
        drawPx(7f, 1f, snakeGreen)
        drawPx(7f, 2f, snakeYellow)
        drawPx(8f, 1f, snakeGreen)
        drawPx(8f, 2f, snakeGreen)

        // Head
        drawPx(9f, 0f, snakeGreen)
        drawPx(9f, 1f, snakeGreen)
        drawPx(10f, 0f, snakeGreen)
        drawPx(10f, 1f, eyeR)

        // Tongue (flicking)
        if (sin(waveTimer) > 0) {
            drawPx(11f, 0f, tongue)
            drawPx(11f, 1f, tongue)
        }
    }
}
