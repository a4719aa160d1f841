/*
 * Draws a burning barrel that slides left at the base speed and sits on the ground line. update
 * moves it and advances a timer, and draw turns that timer into two flicker indices that choose
 * the fire colors above the barrel. Every shape is a square cell of pixelSize, offset from x and
 * y.
 */
package com.solrivia.dinowarrior.game

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint

class BarrelObstacle(startX: Float, groundY: Float, screenWidth: Float, baseSpeed: Float) : Obstacle() {
    /**
     * Cells are 1/120 of the screen width. For example, a 1200 px screen gives 10 px cells, so the
     * barrel is 60 by 80 px.
     */
    private var pixelSize = screenWidth / 120f
    private val paint = Paint().apply { isAntiAlias = false }

    private var fireTimer = 0f

    private val barrel = Color.rgb(139, 69, 19)
    private val barrelLight = Color.rgb(180, 100, 50)
    private val band = Color.rgb(80, 80, 90)
    private val bandLight = Color.rgb(120, 120, 130)
    private val fireYellow = Color.rgb(255, 220, 50)
    private val fireOrange = Color.rgb(255, 140, 30)
    private val fireRed = Color.rgb(220, 60, 20)

    init {
        width = pixelSize * 6
        height = pixelSize * 8
        x = startX
        // y is the top edge, so the bottom rests on groundY. The fire rows are negative, so they
        // are painted above y, outside the height.
        y = groundY - height
        speed = baseSpeed
    }

    override fun update(dt: Float) {
        x -= speed * dt
        // The timer grows by 6 per second, so flicker1 steps through its three values about 7.8
        // times a second.
        fireTimer += dt * 6f
    }

    override fun draw(canvas: Canvas) {
        val p = pixelSize
        val bx = x
        val by = y

        // The two indices use different rates and phases. For example, at fireTimer 1.0, flicker1
        // is int(1.3) % 3 = 1 and flicker2 is int(2.7) % 3 = 2.
        val flicker1 = (fireTimer * 1.3f).toInt() % 3
        val flicker2 = ((fireTimer * 1.7f) + 1f).toInt() % 3

        // Fills one cell at grid position (col, row) relative to the top-left corner. Negative
        // rows land above the barrel.
        fun px(col: Float, row: Float, color: Int) {
            paint.color = color
            canvas.drawRect(bx + col * p, by + row * p, bx + (col + 1) * p, by + (row + 1) * p, paint)
        }

        // Fire, lowest row just above the barrel (4px wide centered)
        px(1f, -1f, if (flicker1 == 0) fireOrange else fireYellow)
        px(2f, -1f, fireYellow)
        px(3f, -1f, if (flicker2 == 0) fireRed else fireOrange)
        px(4f, -1f, fireOrange)

        // Fire, middle row
        px(2f, -2f, if (flicker1 == 1) fireYellow else fireOrange)
        px(3f, -2f, if (flicker2 == 1) fireOrange else fireYellow)
        if (flicker1 == 0) px(1f, -2f, fireRed)
        if (flicker2 == 2) px(4f, -2f, fireRed)

        // Fire, top tip
        px(2f, -3f, if (flicker1 == 2) fireYellow else fireRed)

        // Top band (row 0 of barrel)
        for (c in 0..5) px(c.toFloat(), 0f, band)

        // Barrel rows 1-6, bands on rows 2 and 5
        for (row in 1..6) {
            val isBand = (row == 2 || row == 5)
            for (c in 0..5) {
                // Band rows are lit only at column 0. Plain rows are lit at columns 0 and 1 and
                // dark elsewhere.
                val color = if (isBand) {
                    if (c == 0) bandLight else band
                } else {
                    when {
                        c == 0 -> barrelLight
                        c == 5 -> barrel
                        c == 1 -> barrelLight
                        else -> barrel
                    }
                }
                px(c.toFloat(), row.toFloat(), color)
            }
        }

        // Bottom band (row 7)
        for (c in 0..5) px(c.toFloat(), 7f, band)
    }
}
