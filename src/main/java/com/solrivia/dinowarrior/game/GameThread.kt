/*
 * Runs the game loop on its own thread. Each pass measures the elapsed time, locks the surface
 * canvas, and calls gameView.updateGame and then drawGame while holding the holder's monitor. It
 * then posts the frame and sleeps for whatever is left of a 60 fps budget. The loop lasts while
 * running is true.
 */
package com.solrivia.dinowarrior.game

import android.graphics.Canvas
import android.view.SurfaceHolder

class GameThread(
    private val surfaceHolder: SurfaceHolder,
    private val gameView: GameView
) : Thread() {

    /**
     * Checked at the top of each pass. It must be true before start(), or run() returns at once;
     * set it false to end the loop.
     */
    var running = false
    private val targetFPS = 60
    private val targetFrameTime = 1000.0 / targetFPS

    override fun run() {
        var previousTime = System.nanoTime()
        while (running) {
            val currentTime = System.nanoTime()
            // Converts nanoseconds to seconds.
            val dt = (currentTime - previousTime) / 1_000_000_000f
            previousTime = currentTime

            // Caps a step at 0.05 s, so a 0.2 s stall moves objects only as far as 0.05 s would.
            val clampedDt = if (dt > 0.05f) 0.05f else dt

            var canvas: Canvas? = null
            try {
                canvas = surfaceHolder.lockCanvas()
                if (canvas != null) {
                    synchronized(surfaceHolder) {
                        gameView.updateGame(clampedDt)
                        gameView.drawGame(canvas)
                    }
                }
            } catch (_: Exception) {
            } finally {
                // Runs in finally, so a canvas that was locked is posted even when update or draw
                // throws.
                canvas?.let {
                    try { surfaceHolder.unlockCanvasAndPost(it) } catch (_: Exception) {}
                }
            }

            val frameTime = (System.nanoTime() - currentTime) / 1_000_000.0
            // The budget is about 16.67 ms. A 5 ms frame sleeps 11 ms, because toLong truncates.
            val sleepTime = (targetFrameTime - frameTime).toLong()
            if (sleepTime > 0) {
                try {
                    Thread.sleep(sleepTime)
                } catch (e: InterruptedException) {
                }
            }
        }
    }
}
