package com.solrivia.dinowarrior.game

import android.graphics.Canvas
import android.graphics.RectF

/**
 * Base of every obstacle, holes included. Subclasses set x, y, width, height and speed in init and
 * move themselves in update.
 */
abstract class Obstacle {
    var x = 0f
    var y = 0f
    var width = 0f
    var height = 0f
    var speed = 0f

    /**
     * Cleared when GameView crushes or blocks the obstacle; it is then skipped and not drawn.
     */
    var active = true

    abstract fun update(dt: Float)

    abstract fun draw(canvas: Canvas)

    /**
     * A new RectF on every call, like Goodie.getBounds.
     */
    fun getBounds(): RectF = RectF(x, y, x + width, y + height)

    /**
     * True once the right edge has passed the screen's left edge; GameView then drops it.
     */
    fun isOffScreen(): Boolean = x + width < 0f
}
