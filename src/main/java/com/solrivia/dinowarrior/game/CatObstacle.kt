/*
 * A running cat that moves left 10% faster than the base speed and cycles through four leg frames.
 * It hops and hunches at random intervals, which are fixed for each instance. update changes only
 * x and the animation state. draw adds jumpOffset when painting, so y itself stays at ground level
 * during a hop. Every cell goes through a local px that mirrors columns when facingLeft, so the
 * layout is written once, facing right.
 */
package com.solrivia.dinowarrior.game

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint

class CatObstacle(startX: Float, groundY: Float, screenWidth: Float, baseSpeed: Float) : Obstacle() {
    private var pixelSize = screenWidth / 120f
    private val paint = Paint().apply { isAntiAlias = false }

    private var legFrame = 0
    private var legTimer = 0f
    /**
     * This is decided once per cat and only mirrors the drawing; the movement is leftward either
     * way.
     */
    private val facingLeft = Math.random() < 0.4  // 40% face left
    private val groundLevel = groundY

    // Jump behavior
    private var jumpOffset = 0f       // 0 = on ground, negative = in air
    private var jumpTimer = 0f
    /**
     * Gives 2 to 5 seconds between hops.
     */
    private val jumpInterval = 2f + (Math.random() * 3f).toFloat()
    private var hunchTimer = 0f
    private var isHunched = false
    /**
     * Gives 3 to 7 seconds between hunch toggles.
     */
    private val hunchInterval = 3f + (Math.random() * 4f).toFloat()

    private val orange = Color.rgb(230, 150, 50)
    private val darkOrange = Color.rgb(190, 110, 30)
    private val cream = Color.rgb(255, 220, 170)
    private val nose = Color.rgb(240, 150, 150)
    private val eyeG = Color.rgb(100, 200, 50)
    private val eyeB = Color.BLACK

    // Tail on left, head facing right; mirrored when facing left

    init {
        width = pixelSize * 10
        height = pixelSize * 9
        x = startX
        y = groundLevel - height
        speed = baseSpeed * 1.1f
    }

    override fun update(dt: Float) {
        x -= speed * dt
        legTimer += dt
        if (legTimer > 0.09f) {
            legTimer = 0f
            // Each of the four frames lasts 0.09 s. Frames 1 and 3 both give the legs zero offset.
            legFrame = (legFrame + 1) % 4
        }
        // Jump randomly
        jumpTimer += dt
        // Requiring jumpOffset == 0 blocks a new hop while airborne. jumpTimer keeps counting, so
        // a hop that falls due mid-air fires right after landing.
        if (jumpTimer >= jumpInterval && jumpOffset == 0f) {
            jumpTimer = 0f
            // The hop reaches its full 4-cell height at once and then only descends.
            jumpOffset = -pixelSize * 4f  // Jump up
        }
        if (jumpOffset < 0f) {
            // The cat falls at 12 cells per second, so a 4-cell hop lands after about 1/3 s. Any
            // overshoot is clamped back to exactly 0.
            jumpOffset += pixelSize * 12f * dt  // Fast fall
            if (jumpOffset >= 0f) jumpOffset = 0f
        }
        // Hunch randomly
        hunchTimer += dt
        if (hunchTimer >= hunchInterval) {
            hunchTimer = 0f
            // Each interval toggles the pose, so the cat alternates between hunched and upright,
            // and each phase lasts hunchInterval.
            isHunched = !isHunched
        }
    }

    override fun draw(canvas: Canvas) {
        val p = pixelSize
        val bx = x
        val by = y + jumpOffset
        // When facing left, mirrored columns are measured back from the sprite's right edge.
        val ox = if (facingLeft) width else 0f

        fun px(col: Float, row: Float, color: Int) {
            val cx = if (facingLeft) {
                // For example, facing left, col 0 gives cx = width - p, the rightmost cell, and
                // col 9 gives cx = 0.
                ox - (col + 1) * p
            } else {
                col * p + ox
            }
            paint.color = color
            canvas.drawRect(bx + cx, by + row * p, bx + cx + p, by + (row + 1) * p, paint)
        }

        // Tail
        if (isHunched) {
            // When hunched, the tail moves up a row into row -1, above y.
            px(0f, -1f, darkOrange); px(0f, 0f, orange)
        } else {
            px(0f, 0f, darkOrange); px(0f, 1f, orange)
        }
        px(1f, 2f, orange)

        // Head
        px(7f, 0f, darkOrange); px(9f, 0f, darkOrange)   // ears
        px(7f, 1f, orange); px(8f, 1f, orange); px(9f, 1f, orange)
        px(7f, 2f, orange); px(8f, 2f, eyeG); px(9f, 2f, eyeB)  // face + eye
        px(7f, 3f, orange); px(8f, 3f, cream); px(9f, 3f, nose)  // snout

        // Body, top row raised by one when hunched
        val hunchOffset = if (isHunched) -1f else 0f
        for (row in 3..5) {
            var bodyRow = row.toFloat()
            // Only the top body row rises with the hunch. The belly rows 4 and 5 stay in place.
            if (row == 3) bodyRow += hunchOffset
            for (col in 2..6) {
                val inBelly = col in 3..5 && row in 4..5
                val color = if (inBelly) cream else orange
                px(col.toFloat(), bodyRow, color)
            }
        }
        // Back stripes
        px(2f, hunchOffset + 3f, darkOrange)
        px(4f, hunchOffset + 3f, darkOrange)
        px(6f, hunchOffset + 3f, darkOrange)

        // Legs animation
        val frontOff = when (legFrame) {
            // Half-cell shifts move the legs by fractional cells, and the front and back pairs
            // move opposite ways.
            0 -> -0.5f; 2 -> 0.5f; else -> 0f
        }
        val backOff = when (legFrame) {
            0 -> 0.5f; 2 -> -0.5f; else -> 0f
        }
        // Legs at cols 3 and 5 share one offset, cols 4 and 6 the other
        px(3f + frontOff, 6f, orange); px(3f + frontOff, 7f, darkOrange)
        px(4f + backOff, 6f, orange); px(4f + backOff, 7f, darkOrange)
        px(5f + frontOff, 6f, orange); px(5f + frontOff, 7f, darkOrange)
        px(6f + backOff, 6f, orange); px(6f + backOff, 7f, darkOrange)
    }
}
