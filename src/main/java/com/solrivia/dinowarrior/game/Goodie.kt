/*
 * Models one collectible that scrolls left across the screen and draws itself as pixel art on an
 * Android Canvas. The constructor fixes its kind, point value, box size on a grid of pixelSize
 * cells (screenWidth / 120) and a spawn height. update moves it by speed * dt and bobs it, and
 * draw picks one sprite routine per type, handing it a closure that turns grid cells into
 * rectangles. Once outside code sets collected, update stops moving it and runs a half-second
 * timer while draw shows rising, fading text; after that active turns false and draw renders
 * nothing.
 */
package com.solrivia.dinowarrior.game

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Typeface
import kotlin.math.sin

/**
 * startX and groundY are in screen pixels, and baseSpeed is in pixels per second, since update
 * subtracts speed * dt. type should be one of the TYPE_ constants: draw has a sprite branch only
 * for 0 to 11.
 */
class Goodie(startX: Float, groundY: Float, screenWidth: Float, baseSpeed: Float,
             val type: Int = TYPE_COIN) {

    companion object {
        const val TYPE_COIN = 0
        const val TYPE_GEM = 1
        const val TYPE_VEST = 2       // Weste
        const val TYPE_HAT = 3        // Hut
        const val TYPE_STAR = 4       // Stern
        const val TYPE_SHOES = 5      // Schuhe
        const val TYPE_PANTS = 6      // Hose (Jogginghose)
        const val TYPE_ROLLERSKATE = 7 // Rollschuhe
        const val TYPE_WIG = 8        // Perücke (Goldlocke)
        const val TYPE_MOHAWK = 9     // Irokesenschnitt (Punk)
        const val TYPE_WING = 10      // Engelsflügel
        const val TYPE_APPLE = 11     // Apfel

        /**
         * Only coins and gems score through points; every other type, power-ups and the apple
         * included, gets POWERUP_POINTS.
         */
        const val COIN_POINTS = 50
        const val GEM_POINTS = 100
        const val POWERUP_POINTS = 0
    }

    /**
     * Left edge of the item in screen pixels; it only decreases while the item is uncollected.
     */
    var x = startX
    var speed = baseSpeed
    /**
     * active is cleared by update, either after the collect animation or once the item has
     * scrolled off the left side; collected is never set in this class.
     */
    var active = true
    var collected = false
    val points: Int
    val isPowerup: Boolean

    /**
     * Anti-aliasing is off so the square cells keep hard edges. This one Paint is reused for
     * sprite cells, the glow and the sparkle, so each drawing step sets its color first.
     */
    private val paint = Paint().apply { isAntiAlias = false }

    /**
     * Counts seconds since collection; update ends the item once it exceeds 0.5 and
     * drawCollectAnim turns it into progress.
     */
    private var collectAnimTimer = 0f
    private var animTimer = 0f
    /**
     * One sprite cell in pixels. For example, a 1200 px wide screen gives 10 px cells, so a
     * power-up box is 80 x 80 and a coin or gem box 60 x 60.
     */
    private var pixelSize = screenWidth / 120f
    var width = 0f
    var height = 0f

    var y = 0f

    init {
        points = when (type) {
            TYPE_COIN -> COIN_POINTS
            TYPE_GEM -> GEM_POINTS
            else -> POWERUP_POINTS
        }
        // Every type from TYPE_VEST upward counts as a power-up, TYPE_APPLE included, so the apple
        // also gets the 8 x 8 box, the glow and a name in the collect text.
        isPowerup = type >= TYPE_VEST

        if (isPowerup) {
            width = pixelSize * 8
            height = pixelSize * 8
        } else {
            width = pixelSize * 6
            height = pixelSize * 6
        }

        // The spawn heights are measured from groundY minus the item's own height, so the bottom
        // of the box sits 2, 10 or 18 cells above the ground line.
        y = if (type == TYPE_APPLE) {
            // Apfel spawnt immer auf der untersten Höhe
            groundY - height - pixelSize * 2
        } else {
            // With groundY = 1000, p = 10 and a 60 px coin, the three candidates are 920, 840 and
            // 760.
            val positions = floatArrayOf(
                groundY - height - pixelSize * 2,
                groundY - height - pixelSize * 10,
                groundY - height - pixelSize * 18
            )
            // Math.random() is below 1, so the product lies in [0, 3) and truncation picks index
            // 0, 1 or 2 with equal odds.
            positions[(Math.random() * positions.size).toInt()]
        }
    }

    /**
     * Runs alongside animTimer but only feeds the pulse in drawPowerupGlow.
     */
    private var glowTimer = 0f

    /**
     * Builds a new rectangle on every call from the current position and the full box size, so
     * empty cells inside the sprite count as part of the item.
     */
    fun getBounds(): RectF = RectF(x, y, x + width, y + height)

    /**
     * dt is in seconds. A collected item neither moves nor bobs; it only advances its collect
     * timer.
     */
    fun update(dt: Float) {
        if (collected) {
            collectAnimTimer += dt
            // With no further motion here, the floating text in drawCollectAnim lasts 0.5 s before
            // the item is switched off.
            if (collectAnimTimer > 0.5f) active = false
            return
        }
        x -= speed * dt
        animTimer += dt
        glowTimer += dt
        // The bob adds at most 0.3 px per call and does not scale with dt, so its size depends on
        // how often update runs; y drifts up and down by a sine of animTimer rather than returning
        // to a fixed rest height.
        y += sin(animTimer * 4f) * 0.3f
        // The 20 px margin keeps the item active until its right edge has fully left the screen.
        if (x + width < -20f) active = false
    }

    fun draw(canvas: Canvas) {
        // Inactive items draw nothing, including the collect text.
        if (!active) return

        if (collected) {
            drawCollectAnim(canvas)
            return
        }

        // The glow goes first so the sprite cells are painted on top of it.
        if (isPowerup) drawPowerupGlow(canvas)

        // Position and cell size are copied into locals that the per-type lambdas capture; each
        // lambda only forwards a cell position and color to drawPx.
        val p = pixelSize
        val bx = x
        val by = y

        // Each sprite routine knows only grid coordinates and colors, so the same art works at any
        // position and scale. A type outside 0 to 11 matches no branch and draws no sprite.
        when (type) {
            TYPE_COIN -> drawCoin { col, row, color -> drawPx(canvas, bx, p, by, col, row, color) }
            TYPE_GEM -> drawGem { col, row, color -> drawPx(canvas, bx, p, by, col, row, color) }
            TYPE_VEST -> drawVest { col, row, color -> drawPx(canvas, bx, p, by, col, row, color) }
            TYPE_HAT -> drawHat { col, row, color -> drawPx(canvas, bx, p, by, col, row, color) }
            TYPE_STAR -> drawStar { col, row, color -> drawPx(canvas, bx, p, by, col, row, color) }
            TYPE_SHOES -> drawShoes { col, row, color -> drawPx(canvas, bx, p, by, col, row, color) }
            TYPE_PANTS -> drawPantsItem { col, row, color -> drawPx(canvas, bx, p, by, col, row, color) }
            TYPE_ROLLERSKATE -> drawRollerskateItem { col, row, color -> drawPx(canvas, bx, p, by, col, row, color) }
            TYPE_WIG -> drawWigItem { col, row, color -> drawPx(canvas, bx, p, by, col, row, color) }
            TYPE_MOHAWK -> drawMohawkItem { col, row, color -> drawPx(canvas, bx, p, by, col, row, color) }
            TYPE_WING -> drawWingItem { col, row, color -> drawPx(canvas, bx, p, by, col, row, color) }
            TYPE_APPLE -> drawApple { col, row, color -> drawPx(canvas, bx, p, by, col, row, color) }
        }

        // The sine passes 0.7 for roughly a quarter of each cycle of about 1.05 s (2π / 6), giving
        // a brief white flash.
        if (sin(animTimer * 6f) > 0.7f) {
            paint.color = Color.WHITE
            // Column 7 is the last cell of the 8-wide power-up grid and column 5 the last of the
            // 6-wide coin and gem grid, so the sparkle sits on the top-right corner cell.
            val sparkleCol = if (isPowerup) 7 else 5
            canvas.drawRect(bx + sparkleCol * p, by, bx + (sparkleCol + 1) * p, by + p, paint)
        }
    }

    /**
     * Maps grid cell (col, row) to a p-sized square. For example, bx = 100, by = 500, p = 10, col
     * = 2, row = 1 gives the rectangle 120..130 by 510..520.
     */
    private fun drawPx(canvas: Canvas, bx: Float, p: Float, by: Float, col: Int, row: Int, color: Int) {
        paint.color = color
        canvas.drawRect(bx + col * p, by + row * p, bx + (col + 1) * p, by + (row + 1) * p, paint)
    }

    /**
     * Evaluated once, on first access, which only drawCollectAnim makes; coins and gems fall to
     * the empty branch because they show their points instead.
     */
    private val powerupName: String by lazy {
        when (type) {
            TYPE_VEST -> "WESTE!"
            TYPE_HAT -> "HUT!"
            TYPE_STAR -> "STERN!"
            TYPE_SHOES -> "SCHUHE!"
            TYPE_PANTS -> "HOSE!"
            TYPE_ROLLERSKATE -> "ROLLSCHUHE!"
            TYPE_WIG -> "PERUECKE!"
            TYPE_MOHAWK -> "PUNK!"
            TYPE_WING -> "FLUEGEL!"
            TYPE_APPLE -> "APFEL!"
            else -> ""
        }
    }

    private fun drawCollectAnim(canvas: Canvas) {
        // progress runs from 0 to 1 over the half second. At 0.25 s it is 0.5, so alpha is 127 and
        // the text sits 37.5 px above y.
        val progress = collectAnimTimer / 0.5f
        val alpha = ((1f - progress) * 255).toInt().coerceIn(0, 255)
        // The text rises 150 px per second, so it has moved about 75 px up when update deactivates
        // the item.
        val yOffset = -collectAnimTimer * 150f

        // A fresh Paint is built every frame of the animation, so the shared paint's color is left
        // as it was.
        val textPaint = Paint().apply {
            isAntiAlias = false
            this.alpha = alpha
            textSize = pixelSize * 5
            textAlign = Paint.Align.CENTER
            typeface = Typeface.MONOSPACE
            isFakeBoldText = true
        }

        // Setting the color on an Android Paint also replaces its alpha with the color's alpha, so
        // alpha is applied again after each color.
        if (isPowerup) {
            textPaint.color = Color.WHITE
            textPaint.alpha = alpha
            // The text is centered on the box horizontally and its baseline follows y plus the
            // upward offset.
            canvas.drawText(powerupName, x + width / 2, y + yOffset, textPaint)
        } else {
            textPaint.color = Color.rgb(255, 215, 0)
            textPaint.alpha = alpha
            canvas.drawText("+$points", x + width / 2, y + yOffset, textPaint)
        }
    }

    /**
     * Pulses a translucent square behind the sprite that both grows and brightens with the same
     * sine.
     */
    private fun drawPowerupGlow(canvas: Canvas) {
        // Shifts the sine from -1..1 to 0..1.
        val glowIntensity = (sin(glowTimer * 5f) + 1f) / 2f
        // Alpha therefore ranges from 40 to 100, so the glow stays faint.
        val alpha = (40 + glowIntensity * 60).toInt().coerceIn(0, 255)
        // The border around the box grows from 1 to 2.5 cells; with p = 10 it spans 10 to 25 px on
        // each side.
        val size = pixelSize * (1f + glowIntensity * 1.5f)
        // Only the vest, hat and star have their own tint; every other power-up, apple included,
        // glows white.
        val glowColor = when (type) {
            TYPE_VEST -> Color.argb(alpha, 100, 160, 255)
            TYPE_HAT -> Color.argb(alpha, 255, 100, 100)
            TYPE_STAR -> Color.argb(alpha, 255, 220, 50)
            else -> Color.argb(alpha, 255, 255, 255)
        }
        paint.color = glowColor
        canvas.drawRect(x - size, y - size, x + width + size, y + height + size, paint)
    }

    // ── Sprite Helpers ──────────────────────────────────────────────

    // Münze: Gold
    private val goldLight = Color.rgb(255, 235, 80)
    private val gold = Color.rgb(255, 200, 40)
    private val goldDark = Color.rgb(200, 150, 20)

    /**
     * Coin and gem art fill a 6 x 6 grid, matching the 6-cell box set in init.
     */
    private fun drawCoin(px: (Int, Int, Int) -> Unit) {
        px(2, 0, gold); px(3, 0, gold)
        px(1, 1, goldLight); px(2, 1, goldLight); px(3, 1, gold); px(4, 1, gold)
        px(1, 2, goldLight); px(2, 2, goldDark); px(3, 2, goldLight); px(4, 2, gold)
        px(1, 3, gold); px(2, 3, goldLight); px(3, 3, goldDark); px(4, 3, gold)
        px(1, 4, gold); px(2, 4, gold); px(3, 4, gold); px(4, 4, goldDark)
        px(2, 5, goldDark); px(3, 5, goldDark)
    }

    // Edelstein: Türkis
    private val gemLight = Color.rgb(100, 220, 255)
    private val gem = Color.rgb(50, 180, 220)
    private val gemDark = Color.rgb(20, 120, 170)

    /**
     * Columns 0 and 5 appear only in the two middle rows, giving the gem its diamond outline.
     */
    private fun drawGem(px: (Int, Int, Int) -> Unit) {
        px(2, 0, gemLight); px(3, 0, gemLight)
        px(1, 1, gemLight); px(2, 1, gem); px(3, 1, gem); px(4, 1, gemLight)
        px(0, 2, gem); px(1, 2, gem); px(2, 2, gemDark); px(3, 2, gem); px(4, 2, gem); px(5, 2, gem)
        px(0, 3, gemDark); px(1, 3, gem); px(2, 3, gem); px(3, 3, gemDark); px(4, 3, gem); px(5, 3, gemDark)
        px(1, 4, gemDark); px(2, 4, gemDark); px(3, 4, gemDark); px(4, 4, gemDark)
        px(2, 5, gemDark); px(3, 5, gemDark)
    }

    // Weste: Blaue Weste
    private val vestLight = Color.rgb(100, 160, 255)
    private val vest = Color.rgb(50, 110, 220)
    private val vestDark = Color.rgb(30, 70, 170)

    /**
     * Power-up art uses columns and rows 0 to 7, matching the 8-cell box of power-ups.
     */
    private fun drawVest(px: (Int, Int, Int) -> Unit) {
        // Kapuze
        px(1, 0, vestLight); px(2, 0, vestLight); px(5, 0, vestLight); px(6, 0, vestLight)
        // Schultern
        px(0, 1, vest); px(1, 1, vestLight); px(2, 1, vest); px(5, 1, vest); px(6, 1, vestLight); px(7, 1, vest)
        px(0, 2, vest); px(1, 2, vest); px(2, 2, vestLight); px(3, 2, vestLight); px(4, 2, vestLight); px(5, 2, vestLight); px(6, 2, vest); px(7, 2, vest)
        // Körper
        px(0, 3, vestDark); px(1, 3, vest); px(2, 3, vest); px(3, 3, vestLight); px(4, 3, vestLight); px(5, 3, vest); px(6, 3, vest); px(7, 3, vestDark)
        px(0, 4, vestDark); px(1, 4, vest); px(2, 4, vest); px(3, 4, vest); px(4, 4, vest); px(5, 4, vest); px(6, 4, vest); px(7, 4, vestDark)
        px(1, 5, vestDark); px(2, 5, vest); px(3, 5, vest); px(4, 5, vest); px(5, 5, vest); px(6, 5, vestDark)
        // Unten
        px(2, 6, vestDark); px(3, 6, vestDark); px(4, 6, vestDark); px(5, 6, vestDark)
        px(3, 7, vestDark); px(4, 7, vestDark)
    }

    // Hut: Roter Sturzhelm / Kappe
    private val hatLight = Color.rgb(255, 100, 100)
    private val hat = Color.rgb(210, 50, 50)
    private val hatDark = Color.rgb(160, 30, 30)

    /**
     * Rows 0 to 4 form the dome and rows 5 and 6 a brim spanning all 8 columns, so the bottom row
     * of the box stays empty.
     */
    private fun drawHat(px: (Int, Int, Int) -> Unit) {
        // Kuppel
        px(3, 0, hatLight); px(4, 0, hatLight)
        px(2, 1, hat); px(3, 1, hatLight); px(4, 1, hatLight); px(5, 1, hat)
        px(1, 2, hat); px(2, 2, hatLight); px(3, 2, hat); px(4, 2, hat); px(5, 2, hatLight); px(6, 2, hat)
        px(1, 3, hatDark); px(2, 3, hat); px(3, 3, hatLight); px(4, 3, hatLight); px(5, 3, hat); px(6, 3, hatDark)
        px(1, 4, hatDark); px(2, 4, hat); px(3, 4, hat); px(4, 4, hat); px(5, 4, hat); px(6, 4, hatDark)
        // Schirm
        px(0, 5, hatDark); px(1, 5, hat); px(2, 5, hat); px(3, 5, hat); px(4, 5, hat); px(5, 5, hat); px(6, 5, hat); px(7, 5, hatDark)
        px(0, 6, hatDark); px(1, 6, hatDark); px(2, 6, hatDark); px(3, 6, hatDark); px(4, 6, hatDark); px(5, 6, hatDark); px(6, 6, hatDark); px(7, 6, hatDark)
    }

    // Stern: Goldener Stern
    private val starLight = Color.rgb(255, 255, 150)
    private val star = Color.rgb(255, 220, 50)
    private val starDark = Color.rgb(210, 170, 20)

    /**
     * Uses the full 8 x 8 grid, with the widest row at row 2 and the points at row 7.
     */
    private fun drawStar(px: (Int, Int, Int) -> Unit) {
        // 5-Zacken Stern (8x8 Pixel)
        px(3, 0, starLight); px(4, 0, starLight)
        px(3, 1, star); px(4, 1, star)
        px(0, 2, starLight); px(1, 2, star); px(2, 2, star); px(3, 2, starLight); px(4, 2, starLight); px(5, 2, star); px(6, 2, star); px(7, 2, starLight)
        px(1, 3, starDark); px(2, 3, starLight); px(3, 3, star); px(4, 3, star); px(5, 3, starLight); px(6, 3, starDark)
        px(2, 4, star); px(3, 4, starLight); px(4, 4, starLight); px(5, 4, star)
        px(1, 5, star); px(2, 5, starLight); px(3, 5, star); px(4, 5, star); px(5, 5, starLight); px(6, 5, star)
        px(1, 6, starDark); px(2, 6, star); px(5, 6, star); px(6, 6, starDark)
        px(0, 7, starDark); px(1, 7, starDark); px(6, 7, starDark); px(7, 7, starDark)
    }

    // Schuhe: Orange Schuhe
    private val shoeOrange = Color.rgb(200, 100, 30)
    private val shoeBrown = Color.rgb(120, 60, 20)

    /**
     * Rows 0 and 1 and columns 6 and 7 stay empty, so the shoe sits in the lower left of its
     * 8-cell box.
     */
    private fun drawShoes(px: (Int, Int, Int) -> Unit) {
        // Ein Schuh (gezeichnet als großer Schuh zum Sammeln)
        px(1, 2, shoeOrange); px(2, 2, shoeOrange); px(3, 2, shoeOrange)
        px(1, 3, shoeOrange); px(2, 3, shoeOrange); px(3, 3, shoeOrange); px(4, 3, shoeOrange)
        px(0, 4, shoeBrown); px(1, 4, shoeOrange); px(2, 4, shoeOrange); px(3, 4, shoeOrange); px(4, 4, shoeOrange); px(5, 4, shoeOrange)
        px(0, 5, shoeBrown); px(1, 5, shoeBrown); px(2, 5, shoeBrown); px(3, 5, shoeBrown); px(4, 5, shoeBrown); px(5, 5, shoeBrown)
    }

    // Hose: Blaue Jogginghose
    private val pantsBlue = Color.rgb(60, 60, 180)
    private val pantsDarkBlue = Color.rgb(40, 40, 130)

    /**
     * Column 3 is filled only in rows 0 to 2, so rows 3 to 5 show two separate legs.
     */
    private fun drawPantsItem(px: (Int, Int, Int) -> Unit) {
        px(1, 0, pantsDarkBlue); px(2, 0, pantsBlue); px(3, 0, pantsBlue); px(4, 0, pantsBlue); px(5, 0, pantsDarkBlue)
        px(1, 1, pantsBlue); px(2, 1, pantsBlue); px(3, 1, pantsBlue); px(4, 1, pantsBlue); px(5, 1, pantsBlue)
        px(1, 2, pantsBlue); px(2, 2, pantsBlue); px(3, 2, pantsDarkBlue); px(4, 2, pantsBlue); px(5, 2, pantsBlue)
        // These cells come after the first row was drawn, so the gold cell replaces the blue pants
        // cell at column 3 of row 0.
        px(1, 0, pantsDarkBlue); px(3, 0, Color.rgb(255, 215, 0)) // Gürtelschnalle
        px(1, 3, pantsBlue); px(2, 3, pantsBlue); px(4, 3, pantsBlue); px(5, 3, pantsBlue)
        px(1, 4, pantsBlue); px(2, 4, pantsDarkBlue); px(4, 4, pantsDarkBlue); px(5, 4, pantsBlue)
        px(1, 5, pantsDarkBlue); px(2, 5, pantsDarkBlue); px(4, 5, pantsDarkBlue); px(5, 5, pantsDarkBlue)
    }

    // Rollschuhe: Weiß mit roten Akzenten
    private val skateWhite = Color.rgb(240, 240, 240)
    private val skateRed = Color.rgb(220, 40, 40)

    private fun drawRollerskateItem(px: (Int, Int, Int) -> Unit) {
        px(1, 1, skateWhite); px(2, 1, skateWhite); px(3, 1, skateRed); px(4, 1, skateWhite)
        px(1, 2, skateRed); px(2, 2, skateWhite); px(3, 2, skateWhite); px(4, 2, skateRed)
        // Row 3 is a dark strip under the white and red boot rows.
        px(0, 3, Color.rgb(60, 60, 60)); px(1, 3, Color.rgb(60, 60, 60)); px(2, 3, Color.rgb(60, 60, 60)); px(3, 3, Color.rgb(60, 60, 60)); px(4, 3, Color.rgb(60, 60, 60)); px(5, 3, Color.rgb(60, 60, 60))
    }

    // Perücke: Lockige goldene Perücke
    private val wigGold = Color.rgb(240, 200, 60)
    private val wigDark = Color.rgb(200, 160, 30)

    /**
     * Rows 3 to 5 keep columns 2 and 3 empty, leaving the open middle of the wig.
     */
    private fun drawWigItem(px: (Int, Int, Int) -> Unit) {
        px(2, 0, wigGold); px(3, 0, wigGold)
        px(1, 1, wigGold); px(2, 1, wigDark); px(3, 1, wigDark); px(4, 1, wigGold)
        px(1, 2, wigGold); px(2, 2, wigGold); px(3, 2, wigGold); px(4, 2, wigGold)
        px(0, 3, wigDark); px(1, 3, wigGold); px(4, 3, wigGold); px(5, 3, wigDark)
        px(0, 4, wigDark); px(1, 4, wigGold); px(4, 4, wigGold); px(5, 4, wigDark)
        px(0, 5, wigGold); px(5, 5, wigGold)
    }

    // Irokesenschnitt: Rosa Irokese
    private val mohawkPink = Color.rgb(230, 50, 150)

    /**
     * A single-cell tip widens to three pink columns, with a darker center at row 2 and two grey
     * rows as a base.
     */
    private fun drawMohawkItem(px: (Int, Int, Int) -> Unit) {
        px(3, 0, mohawkPink)
        px(2, 1, mohawkPink); px(3, 1, mohawkPink); px(4, 1, mohawkPink)
        px(2, 2, mohawkPink); px(3, 2, Color.rgb(180, 30, 110)); px(4, 2, mohawkPink)
        px(1, 3, Color.rgb(80, 80, 80)); px(2, 3, Color.rgb(80, 80, 80)); px(3, 3, Color.rgb(80, 80, 80)); px(4, 3, Color.rgb(80, 80, 80)); px(5, 3, Color.rgb(80, 80, 80))
        px(1, 4, Color.rgb(60, 60, 60)); px(2, 4, Color.rgb(60, 60, 60)); px(3, 4, Color.rgb(60, 60, 60)); px(4, 4, Color.rgb(60, 60, 60)); px(5, 4, Color.rgb(60, 60, 60))
    }

    // Flügel: Weiße Engelsflügel
    private val wingWhite = Color.rgb(220, 230, 255)
    private val wingBlue = Color.rgb(150, 180, 240)

    /**
     * Rows 0 and 1 leave columns 2 and 3 empty, separating the two wing tips that meet from row 2
     * down.
     */
    private fun drawWingItem(px: (Int, Int, Int) -> Unit) {
        px(1, 0, wingBlue); px(4, 0, wingBlue)
        px(0, 1, wingBlue); px(1, 1, wingWhite); px(4, 1, wingWhite); px(5, 1, wingBlue)
        px(0, 2, wingWhite); px(1, 2, wingWhite); px(2, 2, wingBlue); px(3, 2, wingBlue); px(4, 2, wingWhite); px(5, 2, wingWhite)
        px(1, 3, wingWhite); px(2, 3, wingWhite); px(3, 3, wingWhite); px(4, 3, wingWhite)
        px(2, 4, wingBlue); px(3, 4, wingBlue)
    }

    // Apfel: Roter Apfel mit Blatt und Stiel
    private val appleRed = Color.rgb(200, 30, 30)
    private val appleDark = Color.rgb(150, 20, 20)
    private val appleLeaf = Color.rgb(40, 140, 30)
    private val appleStem = Color.rgb(100, 60, 20)

    /**
     * The stem and leaf take row 0 and the body rows 1 to 5 in columns 1 to 5, so columns 6 and 7
     * of the 8-cell box stay empty.
     */
    private fun drawApple(px: (Int, Int, Int) -> Unit) {
        // Stiel und Blatt oben
        px(3, 0, appleStem)
        px(4, 0, appleLeaf); px(5, 0, appleLeaf)
        // Apfelkörper (ca. 5x5 Pixel)
        px(2, 1, appleRed); px(3, 1, appleRed); px(4, 1, appleRed)
        px(1, 2, appleRed); px(2, 2, appleRed); px(3, 2, appleRed); px(4, 2, appleRed); px(5, 2, appleRed)
        px(1, 3, appleRed); px(2, 3, appleDark); px(3, 3, appleRed); px(4, 3, appleDark); px(5, 3, appleRed)
        px(1, 4, appleDark); px(2, 4, appleRed); px(3, 4, appleRed); px(4, 4, appleRed); px(5, 4, appleDark)
        px(2, 5, appleDark); px(3, 5, appleDark); px(4, 5, appleDark)
    }
}
