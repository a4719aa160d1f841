/*
 * Shows a still splash screen, then starts MainActivity after a delay posted on a main-looper
 * Handler. SplashView draws one frame each time its surface is created or changes, with no render
 * loop. All sizes come from the smaller screen side, so the sprite, title, divider and credits
 * scale together. They are stacked as one block centered vertically, while the last text line is
 * pinned near the bottom edge.
 */
package com.solrivia.dinowarrior

import android.content.Context
import android.content.Intent
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.view.WindowInsets
import android.view.WindowInsetsController
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import kotlin.math.min

@Suppress("DEPRECATION")
class SplashActivity : AppCompatActivity() {

    /**
     * Bound to the main looper so the delayed start and finish() run on the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        val splashView = SplashView(this)
        setContentView(splashView)

        // Remove navigation bar
        hideSystemUI()

        // After 3000 ms the game starts. finish() removes the splash, so Back does not return to
        // it. onDestroy drops a start that is still pending.
        handler.postDelayed({
            startActivity(Intent(this, MainActivity::class.java))
            finish()
        }, 3000)
    }

    override fun onDestroy() {
        // A null token removes every callback and message of this handler, not just one of them.
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    private fun hideSystemUI() {
        if (Build.VERSION.SDK_INT >= 30) {
            window.insetsController?.let { controller ->
                controller.hide(WindowInsets.Type.statusBars() or WindowInsets.Type.navigationBars())
                controller.systemBarsBehavior =
                    WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            }
        } else {
            @Suppress("DEPRECATION")
            window.decorView.systemUiVisibility = (
                View.SYSTEM_UI_FLAG_FULLSCREEN
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            )
        }
    }

    /**
     * Has no drawing thread of its own; it draws only inside the surface callbacks, so
     * surfaceDestroyed has nothing to stop.
     */
    inner class SplashView(context: Context) : SurfaceView(context), SurfaceHolder.Callback {

        /**
         * Shared by the divider and every sprite cell, with the color set before each draw;
         * antialiasing off keeps cell edges hard.
         */
        private val paint = Paint().apply { isAntiAlias = false }

        init {
            holder.addCallback(this)
        }

        override fun surfaceCreated(holder: SurfaceHolder) {
            // lockCanvas returns null when the surface cannot be drawn, and the frame is then
            // skipped; each canvas that was locked must go back through unlockCanvasAndPost.
            val canvas = holder.lockCanvas() ?: return
            drawSplash(canvas)
            holder.unlockCanvasAndPost(canvas)
        }

        override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
            // Redrawn because drawSplash reads all sizes from the canvas, so a new width or height
            // gives a new layout.
            val canvas = holder.lockCanvas() ?: return
            drawSplash(canvas)
            holder.unlockCanvasAndPost(canvas)
        }

        override fun surfaceDestroyed(holder: SurfaceHolder) {}

        private fun drawSplash(canvas: Canvas) {
            // The px unit is 1/80 of min(w, h) and the text scale 1/800 of it; for 1080 x 2400, px
            // = 13.5 and scale = 1.35, giving title 108, credits 37.8, small text 29.7 and spacing
            // 81.
            val w = canvas.width.toFloat()
            val h = canvas.height.toFloat()
            val centerX = w / 2f

            // Pixelgroesse proportional zur kleineren Bildschirmseite
            val px = min(w, h) / 80f

            // Skalierungsfaktor basierend auf kleinerer Dimension (Tablet-tauglich)
            val scale = min(w, h) / 800f

            // Hintergrund
            canvas.drawColor(Color.rgb(15, 30, 15))

            // Texte skaliert
            val titleSize = 80f * scale
            val creditSize = 28f * scale
            val smallSize = 22f * scale
            val spacing = 6f * px

            // Dino-Sprite Hoehe (10px hoch)
            val dinoTotalHeight = 10 * px * 3f

            // Gesamthoehe des Inhalts
            val totalHeight = dinoTotalHeight +
                spacing + titleSize +
                spacing * 0.8f +
                creditSize * 2.5f +
                spacing +
                creditSize * 1.5f

            // Centers the estimated content height; in the 1080 x 2400 example the sprite is 30 px
            // = 405, the total 405 + 81 + 108 + 64.8 + 94.5 + 81 + 56.7 = 891, so startY = (2400 -
            // 891) / 2 = 754.5.
            val startY = (h - totalHeight) / 2f

            // Dino-Sprite (pixelig) - skaliert
            val spriteSize = px * 3f
            // Each sprite cell is 3 px; the sprite is centered as 12 cells wide, while
            // drawDinoSplash fills columns 1 to 10 of it.
            val spriteWidth = 12 * spriteSize
            val dinoX = centerX - spriteWidth / 2f
            val dinoY = startY

            drawDinoSplash(canvas, dinoX, dinoY, spriteSize)

            // Titel
            val titleTop = dinoY + dinoTotalHeight + spacing
            val titlePaint = Paint().apply {
                color = Color.rgb(56, 168, 56)
                typeface = Typeface.MONOSPACE
                isFakeBoldText = true
                isAntiAlias = false
                textAlign = Paint.Align.CENTER
                textSize = titleSize
            }
            val shadowPaint = Paint().apply {
                color = Color.rgb(20, 60, 20)
                typeface = Typeface.MONOSPACE
                isFakeBoldText = true
                isAntiAlias = false
                textAlign = Paint.Align.CENTER
                textSize = titleSize
            }
            // The shadow goes first, shifted 4 pixels right and down (a fixed offset, not scaled),
            // and the title is drawn over it; y is the text baseline.
            canvas.drawText("DINO WARRIOR", centerX + 4f, titleTop + 4f, shadowPaint)
            canvas.drawText("DINO WARRIOR", centerX, titleTop, titlePaint)

            // Trennlinie
            val lineY = titleTop + spacing * 0.8f
            paint.color = Color.rgb(56, 168, 56)
            val lineWidth = w * 0.3f
            // The divider spans the middle 30 % of the width and is one px unit tall.
            canvas.drawRect(centerX - lineWidth / 2f, lineY, centerX + lineWidth / 2f, lineY + px, paint)

            // Idee & Realisierung
            val creditsY = lineY + spacing
            val creditPaint = Paint().apply {
                color = Color.rgb(150, 190, 150)
                typeface = Typeface.MONOSPACE
                isAntiAlias = false
                textAlign = Paint.Align.CENTER
                textSize = creditSize
            }
            canvas.drawText("by Max Beispiel", centerX, creditsY, creditPaint)
            // The second credit line sits 1.5 times the credit text size below the first.
            canvas.drawText("Idee Erika Beispiel", centerX, creditsY + creditSize * 1.5f, creditPaint)

            // Untere Zeile
            val bottomPaint = Paint().apply {
                color = Color.rgb(60, 100, 60)
                typeface = Typeface.MONOSPACE
                isAntiAlias = false
                textAlign = Paint.Align.CENTER
                textSize = smallSize
            }
            // Placed two text sizes up from the bottom edge, independent of startY, so it does not
            // move with the centered block.
            canvas.drawText("Example Software 2026", centerX, h - smallSize * 2f, bottomPaint)
        }

        /**
         * Here px is the cell size passed in (spriteSize), not the px unit of drawSplash; cells
         * form a grid of columns 0 to 10 and rows 0 to 9 from the top-left corner (x, y), and
         * unset cells keep the background.
         */
        private fun drawDinoSplash(canvas: Canvas, x: Float, y: Float, px: Float) {
            // Gruene Shades
            val dg = Color.rgb(34, 120, 34)
            val mg = Color.rgb(56, 168, 56)
            val lg = Color.rgb(100, 200, 100)
            val bl = Color.rgb(180, 220, 140)
            val ew = Color.WHITE
            val eb = Color.BLACK
            val sk = Color.rgb(40, 100, 40)

            // Fills one cell; the shared paint color is set on each call because the previous cell
            // may have used another shade.
            fun p(col: Int, row: Int, color: Int) {
                paint.color = color
                canvas.drawRect(
                    x + col * px, y + row * px, x + (col + 1) * px, y + (row + 1) * px, paint
                )
            }

            // Zeile 0: Zacken
            p(2, 0, sk); p(4, 0, sk); p(6, 0, sk)
            // Zeile 1: Haar/Stirn
            p(1, 1, dg); p(2, 1, mg); p(3, 1, mg); p(4, 1, mg)
            p(5, 1, mg); p(6, 1, mg); p(7, 1, dg)
            // Zeile 2: Augen
            p(1, 2, mg); p(2, 2, mg); p(3, 2, mg); p(4, 2, mg)
            p(5, 2, ew); p(6, 2, eb); p(7, 2, mg); p(8, 2, mg)
            // Zeile 3: Schnauze
            for (c in 1..9) p(c, 3, mg)
            p(10, 3, dg)
            // Zeile 4: Maul
            for (c in 2..6) p(c, 4, mg)
            for (c in 7..9) p(c, 4, dg)
            // Zeile 5: Hals
            p(2, 5, mg); p(3, 5, mg); p(4, 5, lg); p(5, 5, mg)
            // Zeile 6-7: Koerper
            for (r in 6..7) {
                p(1, r, mg); p(2, r, mg); p(3, r, lg)
                p(4, r, bl); p(5, r, lg); p(6, r, mg)
            }
            p(7, 6, dg); p(7, 7, dg); p(8, 7, dg)
            // Zeile 8: Beine
            p(1, 8, mg); p(2, 8, mg); p(3, 8, lg)
            p(4, 8, bl); p(5, 8, lg); p(6, 8, mg)
            // Zeile 9: Fuesse
            p(1, 9, mg); p(2, 9, mg); p(3, 9, mg); p(4, 9, mg); p(5, 9, mg)
        }
    }
}
