/*
 * Represents a hole in the sidewalk that slides left at exactly baseSpeed and is drawn as flat
 * rectangles rather than cells. Its height is a quarter of the ground height, and it is placed to
 * straddle groundY. getTopBounds() gives a rectangle over the middle 80% of its width, from 5 px
 * above the top down through the top 30% of its height.
 */
package com.solrivia.dinowarrior.game

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF

class HoleObstacle(
    startX: Float, groundY: Float, groundHeight: Float,
    screenWidth: Float, baseSpeed: Float
) : Obstacle() {

    private val paint = Paint().apply { isAntiAlias = false }
    /**
     * Keeps the groundY passed to the constructor, readable by other code.
     */
    val groundTop: Float = groundY

    private val pixelSize = screenWidth / 120f
    private val sidewalkH = groundHeight * 0.25f

    private val holeBlack = Color.rgb(20, 15, 10)
    private val holeDark = Color.rgb(40, 30, 15)
    private val edge = Color.rgb(100, 70, 30)

    init {
        width = pixelSize * 12
        height = sidewalkH
        x = startX
        // The top sits 55% of sidewalkH above groundY, and the other 45% lies below it. For
        // example, groundHeight 200 gives sidewalkH 50, a top at groundY−27.5 and a bottom at
        // groundY+22.5.
        y = groundY - sidewalkH * 0.55f
        speed = baseSpeed
    }

    override fun update(dt: Float) {
        x -= speed * dt
    }

    override fun draw(canvas: Canvas) {
        val p = pixelSize

        paint.color = edge
        canvas.drawRect(x, y, x + p, y + p * 2, paint)
        canvas.drawRect(x + width - p, y, x + width, y + p * 2, paint)

        // Fills between the edge posts. Later rectangles paint over earlier ones, so the dark
        // strip at the top covers the tops of both posts and of the black fill.
        paint.color = holeBlack
        canvas.drawRect(x + p, y, x + width - p, y + height, paint)

        paint.color = holeDark
        canvas.drawRect(x, y, x + width, y + p, paint)

        paint.color = edge
        canvas.drawRect(x, y + height - p, x + width, y + height, paint)

        paint.color = edge
        // Two single-cell specks inside the hole.
        canvas.drawRect(x + p * 3, y + p * 3, x + p * 4, y + p * 4, paint)
        canvas.drawRect(x + p * 7, y + p * 4, x + p * 8, y + p * 5, paint)
    }

    fun getTopBounds(): RectF {
        return RectF(x + width * 0.1f, y - 5, x + width * 0.9f, y + height * 0.3f)
    }
}
