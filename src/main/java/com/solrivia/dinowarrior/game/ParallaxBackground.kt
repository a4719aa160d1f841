/*
 * Paints a pixel-art side-scrolling backdrop entirely from filled rectangles, and switches among
 * five scene themes on a fixed timer. init must run first, because every size comes from the
 * screen size, the ground line and pixelSize, one 160th of the shorter screen side. Each frame,
 * update advances the theme timer, four layer scroll offsets scaled by a speed multiplier, and one
 * car that spawns after a random cooldown. draw then paints from back to front: sky, sun or
 * ceiling lights, clouds, then the back, mid and front layers, and finally the ground, all with
 * one shared Paint whose color is set before each fill. Layer elements store x as fractions of
 * screen width, and wrapX folds each one into a band slightly wider than the screen.
 */
package com.solrivia.dinowarrior.game

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import kotlin.math.min

/**
 * Multi-biome parallax background:
 * - Sky gradient + sun or ceiling lights
 * - Clouds
 * - Back terrain (slowest)
 * - Mid terrain (medium)
 * - Front foreground elements (fastest)
 * - Ground with biome-specific road and sidewalk
 *
 * All elements drawn via Canvas.drawRect().
 * Biomes cycle every 45 seconds.
 */
class ParallaxBackground {

    /**
     * Declaration order is the cycle order used by nextBiome; after JUNGLE it returns to
     * MOUNTAINS.
     */
    enum class Biome { MOUNTAINS, DESERT, BEACH, TUNNEL, JUNGLE }

    /**
     * One Paint is shared by every draw method, and each fill sets its color first; with
     * anti-aliasing off, rectangle edges stay hard, which keeps the blocky look.
     */
    private val paint = Paint().apply { isAntiAlias = false }

    /**
     * Screen fields stay zero until init; update spawns no car while screenWidth is zero, and
     * drawCars returns early in that case.
     */
    private var screenWidth = 0f
    private var screenHeight = 0f
    /**
     * Screen y of the line that terrain, trees and cacti stand on; the sky gradient ends here and
     * the sidewalk straddles it.
     */
    private var groundY = 0f
    /**
     * Most draw methods use p = 2 * pixelSize as one art pixel; e.g. a 1920x1080 screen gives
     * pixelSize 1080/160 = 6.75 and p = 13.5.
     */
    private var pixelSize = 0f

    // ── Biome state ──────────────────────────────────────────────────
    var currentBiome = Biome.MOUNTAINS
        private set
    /**
     * Time since the last automatic switch, kept below biomeInterval by update; a direct nextBiome
     * call does not reset it.
     */
    var biomeTimer = 0f
        private set
    /**
     * Same time unit as the dt passed to update, so 45 means 45 seconds when dt is in seconds.
     */
    private val biomeInterval = 45f

    /**
     * Moves to the next enum entry by index modulo the count, e.g. JUNGLE at index 4 gives (4 + 1)
     * % 5 = 0, MOUNTAINS. Scroll offsets are left untouched, so the new scenery starts from the
     * current scroll position.
     */
    fun nextBiome() {
        val biomes = Biome.values()
        val idx = (biomes.indexOf(currentBiome) + 1) % biomes.size
        currentBiome = biomes[idx]
    }

    // ── Scroll offsets per layer ─────────────────────────────────────
    private var cloudOffset = 0f
    /**
     * Each offset is the distance its layer has scrolled, and drawing subtracts it from an
     * element's base x; the different rates per layer give the depth effect.
     */
    private var backOffset = 0f
    private var midOffset = 0f
    private var frontOffset = 0f

    // ── Car state ───────────────────────────────────────────────────
    private var carX = -9999f
    /**
     * carX and carY are the top-left of the body box, which holds roof and body; the wheels extend
     * below carY + carH. All car fields are set together at spawn.
     */
    private var carY = 0f
    private var carActive = false
    private var carGoesRight = true
    /**
     * The first car appears once 8 time units of dt have accumulated; later gaps are random
     * between 6 and 14.
     */
    private var carCooldown = 8f
    /**
     * Screen pixels per time unit; set at spawn to 0.3 to 0.6 of the screen width.
     */
    private var carSpeed = 0f
    /**
     * This value is overwritten at the first spawn, because the index advances before the color is
     * read.
     */
    private var carColor = Color.rgb(200, 40, 40)
    private var carW = 0f
    private var carH = 0f

    /**
     * Advanced before each use, so the first car takes index 1 and the first entry only comes
     * round on every eighth car.
     */
    private var carColorIdx = 0
    private val carColors = intArrayOf(
        Color.rgb(200, 40, 40),   // red
        Color.rgb(40, 80, 200),   // blue
        Color.rgb(230, 230, 230), // white
        Color.rgb(50, 50, 55),    // dark
        Color.rgb(50, 180, 50),   // green
        Color.rgb(240, 200, 40),  // yellow
        Color.rgb(180, 80, 200),  // purple
        Color.rgb(200, 120, 40),  // orange
    )

    // ── Constants ────────────────────────────────────────────────────
    private val cloudSpeed = 20f
    /**
     * Rates are in pixels per time unit at multiplier 1, and the ratio 20:40:80:150 from clouds to
     * front sets the relative parallax.
     */
    private val backSpeed = 40f    // slowest
    private val midSpeed = 80f
    private val frontSpeed = 150f  // fastest

    // ── Element data models ──────────────────────────────────────────
    data class MidElement(val xRatio: Float, val heightPixels: Int, val widthPixels: Int)
    /**
     * type 0 selects the tall variant of each front biome, which uses heightPixels as a count of
     * art pixels; any other type selects a small fixed-size variant.
     */
    data class FrontElement(val xRatio: Float, val heightPixels: Int, val type: Int)
    /**
     * heightRatio is a fraction of groundY, widthPixels is halved with integer division to give a
     * half-width in art pixels, and variant 1 selects the first of two colors.
     */
    data class BackElement(val xRatio: Float, val heightRatio: Float, val widthPixels: Int, val variant: Int)
    /**
     * yRatio is a fraction of screen height; widthPixels counts the art-pixel cells in a cloud's
     * main row.
     */
    data class CloudItem(val xRatio: Float, val yRatio: Float, val widthPixels: Int)

    // ── Pre-generated elements ───────────────────────────────────────
    private val backElements = listOf(
        BackElement(0.0f, 0.30f, 20, 0),
        BackElement(0.15f, 0.40f, 25, 1),
        BackElement(0.35f, 0.25f, 18, 0),
        BackElement(0.50f, 0.45f, 28, 1),
        BackElement(0.65f, 0.33f, 22, 0),
        BackElement(0.80f, 0.38f, 20, 1),
        BackElement(0.95f, 0.28f, 18, 0),
        BackElement(1.10f, 0.42f, 26, 1),
        BackElement(1.30f, 0.35f, 22, 0),
        BackElement(1.50f, 0.40f, 24, 1),
        BackElement(1.70f, 0.30f, 20, 0),
        BackElement(1.85f, 0.44f, 26, 1),
    )

    /**
     * Entries span about 0 to 1.9 screen widths, but wrapX folds positions modulo 1.2 widths, so
     * later entries interleave with earlier ones, e.g. 1.25 lands 0.05 widths after 0.0.
     */
    private val midElements = listOf(
        MidElement(0.0f, 10, 18),
        MidElement(0.20f, 14, 22),
        MidElement(0.40f, 8, 16),
        MidElement(0.55f, 12, 20),
        MidElement(0.70f, 10, 18),
        MidElement(0.85f, 15, 24),
        MidElement(1.05f, 11, 20),
        MidElement(1.25f, 9, 16),
        MidElement(1.45f, 13, 22),
        MidElement(1.65f, 10, 18),
        MidElement(1.85f, 12, 20),
    )

    /**
     * Types alternate 0 and 1, so tall and small props alternate along the front layer.
     */
    private val frontElements = listOf(
        FrontElement(0.05f, 8, 0),
        FrontElement(0.12f, 5, 1),
        FrontElement(0.22f, 9, 0),
        FrontElement(0.35f, 4, 1),
        FrontElement(0.42f, 7, 0),
        FrontElement(0.55f, 6, 1),
        FrontElement(0.65f, 10, 0),
        FrontElement(0.72f, 4, 1),
        FrontElement(0.82f, 8, 0),
        FrontElement(0.92f, 5, 1),
        FrontElement(1.02f, 9, 0),
        FrontElement(1.15f, 4, 1),
        FrontElement(1.25f, 7, 0),
        FrontElement(1.38f, 6, 1),
        FrontElement(1.50f, 8, 0),
        FrontElement(1.65f, 5, 1),
        FrontElement(1.78f, 9, 0),
        FrontElement(1.90f, 4, 1),
    )

    /**
     * Each cloud's x wraps like the terrain, while y stays fixed at its yRatio except in the
     * tunnel, where all wisps sit on the top strip.
     */
    private val clouds = listOf(
        CloudItem(0.10f, 0.06f, 8),
        CloudItem(0.35f, 0.10f, 6),
        CloudItem(0.55f, 0.04f, 10),
        CloudItem(0.80f, 0.12f, 7),
        CloudItem(1.10f, 0.05f, 9),
        CloudItem(1.40f, 0.08f, 6),
        CloudItem(1.65f, 0.11f, 8),
        CloudItem(1.90f, 0.04f, 7),
    )

    /**
     * Call this before update or draw, and again whenever the surface size changes; it only stores
     * values and derives pixelSize, so scroll offsets and car state carry over.
     */
    fun init(width: Float, height: Float, ground: Float) {
        screenWidth = width
        screenHeight = height
        groundY = ground
        // The shorter side sets the scale, so art pixels stay square and the same count fits in
        // portrait or landscape.
        pixelSize = min(width, height) / 160f
    }

    /**
     * dt drives the biome timer and the car unscaled, while speedMultiplier scales only the four
     * layer offsets, so car speed does not change with game speed.
     */
    fun update(dt: Float, speedMultiplier: Float) {
        // Biome timer
        biomeTimer += dt
        // Subtracting the interval rather than zeroing the timer keeps any overshoot, so switches
        // stay evenly spaced; at most one switch happens per call.
        if (biomeTimer >= biomeInterval) {
            biomeTimer -= biomeInterval
            nextBiome()
        }

        // Scroll layers at different speeds
        cloudOffset += cloudSpeed * speedMultiplier * dt
        backOffset += backSpeed * speedMultiplier * dt
        midOffset += midSpeed * speedMultiplier * dt
        frontOffset += frontSpeed * speedMultiplier * dt

        // Wrap offsets. 30 widths is a whole number of wrapX's 1.2-width band, of the tunnel's
        // pillar spacing and of its light spacing at 0.3 speed, so none of them jumps at a wrap.
        val wrapWidth = screenWidth * 30f
        // Subtracting once is enough as long as one frame scrolls less than 30 screen widths.
        if (cloudOffset > wrapWidth) cloudOffset -= wrapWidth
        if (backOffset > wrapWidth) backOffset -= wrapWidth
        if (midOffset > wrapWidth) midOffset -= wrapWidth
        if (frontOffset > wrapWidth) frontOffset -= wrapWidth

        // Cars on the road
        if (carActive) {
            if (carGoesRight) {
                carX += carSpeed * dt
                // Right-moving cars retire once their left edge is one car width past the right
                // screen edge.
                if (carX > screenWidth + carW) {
                    carActive = false
                    // Next gap is uniform in [6, 14) time units.
                    carCooldown = 6f + (Math.random() * 8f).toFloat()
                }
            } else {
                carX -= carSpeed * dt
                // Left-moving cars retire once carX < -2 * carW, i.e. their right edge is a car
                // width past the left edge.
                if (carX + carW < -carW) {
                    carActive = false
                    carCooldown = 6f + (Math.random() * 8f).toFloat()
                }
            }
        } else {
            carCooldown -= dt
            // Before init the cooldown keeps falling below zero, so the first car spawns on the
            // first update after init.
            if (carCooldown <= 0 && screenWidth > 0) {
                carActive = true
                // Heads right or left with equal chance.
                carGoesRight = Math.random() < 0.5
                // Pick next color in rotation
                carColorIdx = (carColorIdx + 1) % carColors.size
                carColor = carColors[carColorIdx]
                // E.g. screenWidth 1920 gives a speed between 576 and 1152 pixels per time unit.
                carSpeed = screenWidth * (0.3f + (Math.random() * 0.3f).toFloat())
                val groundH = screenHeight - groundY
                // Street top, matching the road drawn by drawGround
                val sidewalkH = groundH * 0.25f
                val sidewalkTop = groundY - sidewalkH * 0.55f
                val streetTop = sidewalkTop + sidewalkH + pixelSize * 4
                // Top lane runs from the street top down to the lane line
                val streetBot = screenHeight
                val streetMid = streetTop + (streetBot - streetTop) * 0.4f
                val topLaneH = streetMid - streetTop
                // Worked case for 1920x1080 with groundY 900: pixelSize 6.75, groundH 180,
                // sidewalkH 45, sidewalkTop 875.25, streetTop 947.25, streetMid about 1000.35,
                // topLaneH about 53.1, so carH is about 95.6 and carW about 239.
                carH = topLaneH * 1.8f
                carW = carH * 2.5f
                // Car is centred vertically on the street top
                carY = streetTop - carH * 0.5f
                // Starts fully off-screen on the side it enters from, so it slides in rather than
                // popping into view.
                carX = if (carGoesRight) -carW else screenWidth
            }
        }
    }

    /**
     * Each call paints over the ones before it. drawCars is not included, so the caller chooses
     * when the car is drawn relative to this backdrop and any other content.
     */
    fun draw(canvas: Canvas) {
        drawSky(canvas)
        drawSunOrCeiling(canvas)
        drawClouds(canvas)
        drawBackLayer(canvas)
        drawMidLayer(canvas)
        drawFrontLayer(canvas)
        drawGround(canvas)
    }

    // ── Sky ──────────────────────────────────────────────────────────

    private fun drawSky(canvas: Canvas) {
        // Bands are 2p tall, and the +1 covers the part left over below the last whole band; e.g.
        // groundY 900 and bandHeight 27 give 34 bands, the last clipped to 891..900 by minOf.
        val bandHeight = pixelSize * 4
        val bands = (groundY / bandHeight).toInt() + 1

        // Biome sky colors (top → bottom)
        val topR: Float; val topG: Float; val topB: Float
        val botR: Float; val botG: Float; val botB: Float

        when (currentBiome) {
            Biome.MOUNTAINS -> {
                topR = 60f; topG = 120f; topB = 200f
                botR = 140f; botG = 190f; botB = 230f
            }
            Biome.DESERT -> {
                topR = 200f; topG = 130f; topB = 50f
                botR = 240f; botG = 200f; botB = 100f
            }
            Biome.BEACH -> {
                topR = 100f; topG = 180f; topB = 240f
                botR = 180f; botG = 220f; botB = 250f
            }
            Biome.TUNNEL -> {
                topR = 30f; topG = 25f; topB = 25f
                botR = 50f; botG = 45f; botB = 40f
            }
            Biome.JUNGLE -> {
                topR = 40f; topG = 100f; topB = 80f
                botR = 100f; botG = 160f; botB = 120f
            }
        }

        for (i in 0 until bands) {
            // t runs from 0 to (bands - 1) / bands, so the lowest band stops just short of the
            // bottom color.
            val t = i.toFloat() / bands
            // coerceIn keeps each channel within 0..255 before Color.rgb packs it.
            val r = lerp(topR, botR, t).toInt().coerceIn(0, 255)
            val g = lerp(topG, botG, t).toInt().coerceIn(0, 255)
            val b = lerp(topB, botB, t).toInt().coerceIn(0, 255)
            paint.color = Color.rgb(r, g, b)
            canvas.drawRect(0f, i * bandHeight, screenWidth, minOf((i + 1) * bandHeight, groundY), paint)
        }
    }

    // ── Sun / Ceiling lights ─────────────────────────────────────────

    private fun drawSunOrCeiling(canvas: Canvas) {
        // Each sun is a stepped disc built from overlapping crosses: a glow plus sign drawn first,
        // then core rectangles on top.
        val p = pixelSize * 2

        when (currentBiome) {
            Biome.MOUNTAINS -> {
                // Sun
                val sx = screenWidth * 0.85f
                val sy = screenHeight * 0.08f
                paint.color = mtSunGlow
                // Glow: a 4p-wide by 2p-tall bar and a 2p by 4p bar crossing at (sx, sy).
                canvas.drawRect(sx - p * 2, sy - p, sx + p * 2, sy + p, paint)
                canvas.drawRect(sx - p, sy - p * 2, sx + p, sy + p * 2, paint)
                paint.color = mtSunCore
                canvas.drawRect(sx - p, sy - p, sx + p, sy + p, paint)
                canvas.drawRect(sx - p * 1.5f, sy - p * 0.5f, sx + p * 1.5f, sy + p * 0.5f, paint)
                canvas.drawRect(sx - p * 0.5f, sy - p * 1.5f, sx + p * 0.5f, sy + p * 1.5f, paint)
            }
            Biome.DESERT -> {
                // Bigger sun
                val sx = screenWidth * 0.80f
                val sy = screenHeight * 0.07f
                paint.color = dsSunGlow
                canvas.drawRect(sx - p * 3, sy - p * 2, sx + p * 3, sy + p * 2, paint)
                canvas.drawRect(sx - p * 2, sy - p * 3, sx + p * 2, sy + p * 3, paint)
                paint.color = dsSunCore
                canvas.drawRect(sx - p * 2, sy - p * 2, sx + p * 2, sy + p * 2, paint)
                canvas.drawRect(sx - p * 2.5f, sy - p, sx + p * 2.5f, sy + p, paint)
                canvas.drawRect(sx - p, sy - p * 2.5f, sx + p, sy + p * 2.5f, paint)
            }
            Biome.BEACH -> {
                // Sun
                val sx = screenWidth * 0.85f
                val sy = screenHeight * 0.08f
                paint.color = bcSunGlow
                canvas.drawRect(sx - p * 2, sy - p, sx + p * 2, sy + p, paint)
                canvas.drawRect(sx - p, sy - p * 2, sx + p, sy + p * 2, paint)
                paint.color = bcSunCore
                canvas.drawRect(sx - p, sy - p, sx + p, sy + p, paint)
                canvas.drawRect(sx - p * 1.5f, sy - p * 0.5f, sx + p * 1.5f, sy + p * 0.5f, paint)
            }
            Biome.TUNNEL -> {
                // Ceiling lights
                val spacing = screenWidth / 4f
                // Lights reuse the cloud offset at 0.3 speed, modulo the spacing. Starting at
                // -lightOff and stepping until one spacing past the right edge covers the whole
                // width; e.g. width 1000, spacing 250, cloudOffset 1000 gives 300 % 250 = 50, so
                // lights sit at -50, 200, 450, 700, 950 and 1200.
                val lightOff = (cloudOffset * 0.3f) % spacing
                var lx = -lightOff
                while (lx < screenWidth + spacing) {
                    paint.color = tnLightGlow
                    canvas.drawRect(lx - p * 2, 0f, lx + p * 2, p * 2, paint)
                    paint.color = tnLightCore
                    canvas.drawRect(lx - p, 0f, lx + p, p, paint)
                    lx += spacing
                }
            }
            Biome.JUNGLE -> {
                // Sun filtering through
                val sx = screenWidth * 0.85f
                val sy = screenHeight * 0.08f
                paint.color = Color.rgb(200, 200, 80)
                canvas.drawRect(sx - p * 2, sy - p, sx + p * 2, sy + p, paint)
                canvas.drawRect(sx - p, sy - p * 2, sx + p, sy + p * 2, paint)
                paint.color = Color.rgb(180, 180, 60)
                canvas.drawRect(sx - p, sy - p, sx + p, sy + p, paint)
            }
        }
    }

    // ── Clouds ───────────────────────────────────────────────────────

    private fun drawClouds(canvas: Canvas) {
        val p = pixelSize * 2
        val mainCol: Int
        val shadowCol: Int

        when (currentBiome) {
            Biome.MOUNTAINS -> { mainCol = mtCloud; shadowCol = mtCloudShadow }
            Biome.DESERT -> { mainCol = dsCloud; shadowCol = dsCloudShadow }
            Biome.BEACH -> { mainCol = bcCloud; shadowCol = bcCloudShadow }
            Biome.TUNNEL -> { mainCol = tnCloud; shadowCol = tnCloudShadow }
            // In the jungle the cloud shapes are filled with leaf greens, so they read as foliage
            // clumps.
            Biome.JUNGLE -> { mainCol = jgLeafLight; shadowCol = jgTreeMid }
        }

        // In tunnel, no real clouds — just slight vapor wisps
        if (currentBiome == Biome.TUNNEL) {
            for (c in clouds) {
                val rawX = c.xRatio * screenWidth - cloudOffset
                val cx = wrapX(rawX)
                val w = c.widthPixels
                paint.color = shadowCol
                for (i in 0 until w) {
                    canvas.drawRect(cx + i * p, 0f, cx + (i + 1) * p, p * 3, paint)
                }
                paint.color = mainCol
                for (i in 1 until w - 1) {
                    canvas.drawRect(cx + i * p, p * 3, cx + (i + 1) * p, p * 4, paint)
                }
            }
            return
        }

        for (c in clouds) {
            val rawX = c.xRatio * screenWidth - cloudOffset
            // wrapX places the cloud's left edge; the shape extends right from cx by w cells.
            val cx = wrapX(rawX)
            val cy = c.yRatio * screenHeight
            val w = c.widthPixels

            paint.color = shadowCol
            // The shadow row runs from cell -1 to cell w, one cell wider on each side than the
            // main row, and sits one art pixel below it.
            for (i in -1..w) {
                canvas.drawRect(cx + i * p, cy + p, cx + (i + 1) * p, cy + p * 2, paint)
            }
            paint.color = mainCol
            for (i in 0 until w) {
                canvas.drawRect(cx + i * p, cy, cx + (i + 1) * p, cy + p, paint)
            }
            // Two 2-cell bumps on top: one at cells 1-2 and one starting at w / 2, e.g. cells 4-5
            // when w is 8.
            canvas.drawRect(cx + p, cy - p, cx + p * 3, cy, paint)
            canvas.drawRect(cx + (w / 2) * p, cy - p, cx + (w / 2 + 2) * p, cy, paint)
        }
    }

    // ── Back layer ───────────────────────────────────────────────────

    private fun drawBackLayer(canvas: Canvas) {
        when (currentBiome) {
            Biome.MOUNTAINS -> drawBackMountains(canvas)
            Biome.DESERT -> drawBackDunes(canvas)
            Biome.BEACH -> drawBackOcean(canvas)
            Biome.TUNNEL -> drawBackWall(canvas)
            Biome.JUNGLE -> drawBackJungleTrees(canvas)
        }
    }

    /**
     * Each mountain is a stack of rows from peak to groundY. The half-width grows linearly as
     * floor(halfW * row / rows) + 1 cells; e.g. heightRatio 0.40, groundY 900 and p 13.5 give
     * mHeight 360 and 26 rows, and with halfW 12 the bottom row is floor(11.54) + 1 = 12 cells per
     * side.
     */
    private fun drawBackMountains(canvas: Canvas) {
        val p = pixelSize * 2
        for (el in backElements) {
            val rawX = el.xRatio * screenWidth - backOffset
            val cx = wrapX(rawX)
            val mHeight = el.heightRatio * groundY
            val halfW = el.widthPixels / 2
            val baseColor = if (el.variant == 1) mtBackLight else mtBackDark

            val rows = (mHeight / p).toInt()
            for (row in 0 until rows) {
                val t = row.toFloat() / rows
                val w = (halfW * t).toInt() + 1
                val rowY = groundY - mHeight + row * p
                paint.color = baseColor
                canvas.drawRect(cx - w * p, rowY, cx + w * p, rowY + p, paint)
            }
            // Only peaks taller than 0.35 of groundY get snow: the top 12 percent of rows, at
            // least one, redrawn in white over the same row widths; 26 rows give 3 snow rows.
            if (el.heightRatio > 0.35f) {
                val snowRows = (rows * 0.12f).toInt().coerceAtLeast(1)
                paint.color = mtSnow
                for (row in 0 until snowRows) {
                    val t = row.toFloat() / rows
                    val w = (halfW * t).toInt() + 1
                    val rowY = groundY - mHeight + row * p
                    canvas.drawRect(cx - w * p, rowY, cx + w * p, rowY + p, paint)
                }
            }
        }
    }

    /**
     * Dunes are 0.4 times the mountain height. Width follows 1 - (1 - t)^2, widening fast near the
     * crest and levelling toward the base; e.g. halfW 12 at t = 0.5 gives 9 + 1 = 10 cells. rowY
     * counts up from groundY, so the bottom row ends exactly on the ground line.
     */
    private fun drawBackDunes(canvas: Canvas) {
        val p = pixelSize * 2
        for (el in backElements) {
            val rawX = el.xRatio * screenWidth - backOffset
            val cx = wrapX(rawX)
            val duneH = el.heightRatio * groundY * 0.4f
            val halfW = el.widthPixels / 2
            val color = if (el.variant == 1) dsBackA else dsBackB

            val rows = (duneH / p).toInt()
            for (row in 0 until rows) {
                val t = row.toFloat() / rows
                // Dune shape: wider at bottom
                val w = (halfW * (1f - (1f - t) * (1f - t))).toInt() + 1
                val rowY = groundY - (rows - row) * p
                paint.color = color
                canvas.drawRect(cx - w * p, rowY, cx + w * p, rowY + p, paint)
            }
        }
    }

    /**
     * The ocean fills 0.45 to 0.75 of groundY. Along its bottom edge, stripes half a step long
     * alternate two colors and scroll with the back layer modulo the stripe step.
     */
    private fun drawBackOcean(canvas: Canvas) {
        val p = pixelSize * 2
        val oceanTop = groundY * 0.45f
        val oceanBot = groundY * 0.75f

        // Ocean background
        paint.color = bcOceanA
        canvas.drawRect(0f, oceanTop, screenWidth, oceanBot, paint)

        // Wave stripes
        val waveStep = p * 6
        val waveOff = (backOffset % waveStep)
        var wx = -waveOff
        var toggle = false
        while (wx < screenWidth + waveStep) {
            paint.color = if (toggle) bcWaveA else bcWaveB
            canvas.drawRect(wx, oceanBot - p, wx + waveStep * 0.5f, oceanBot, paint)
            wx += waveStep
            toggle = !toggle
        }

        // Wave crests
        paint.color = bcOceanB
        // Crest lines sit on the top row and on the row just above the stripes, so they do not
        // overlap the stripes.
        canvas.drawRect(0f, oceanTop, screenWidth, oceanTop + p, paint)
        canvas.drawRect(0f, oceanBot - p * 2, screenWidth, oceanBot - p, paint)
    }

    /**
     * The wall spans from 5p below the top of the screen down to groundY. Each brick is drawn p/2
     * short in width and height, so the wall color shows between bricks as mortar.
     */
    private fun drawBackWall(canvas: Canvas) {
        val p = pixelSize * 2
        val wallTop = p * 5
        val wallBot = groundY

        // Wall background
        paint.color = tnWallA
        canvas.drawRect(0f, wallTop, screenWidth, wallBot, paint)

        // Brick pattern
        val brickW = p * 6
        val brickH = p * 3
        // Offset is modulo two bricks, and every row starts one brick left of that, so the left
        // edge stays covered even when odd rows shift right by half a brick.
        val brickOff = (backOffset % (brickW * 2))
        var row = 0
        var by = wallTop
        while (by < wallBot) {
            val stagger = if (row % 2 == 0) 0f else brickW * 0.5f
            var bx = -brickOff + stagger - brickW
            while (bx < screenWidth + brickW) {
                // Tint index is floor(bx / brickW) + row modulo 3, so one position in three gets
                // tnBrickA.
                paint.color = if (((bx / brickW).toInt() + row) % 3 == 0) tnBrickA else tnBrickB
                canvas.drawRect(bx, by, bx + brickW - p * 0.5f, by + brickH - p * 0.5f, paint)
                bx += brickW
            }
            by += brickH
            row++
        }
    }

    /**
     * Trunk: a dark 3p-wide column with a lighter 1.5p center. The canopy is stacked above the
     * trunk top: a dark block widest, mid one cell narrower, light two cells narrower, then a 4p
     * leaf tuft on top. With widthPixels at least 18 here, canopyW - 2 stays positive.
     */
    private fun drawBackJungleTrees(canvas: Canvas) {
        val p = pixelSize * 2
        for (el in backElements) {
            val rawX = el.xRatio * screenWidth - backOffset
            val cx = wrapX(rawX)
            val treeHeight = el.heightRatio * groundY * 0.9f
            val trunkW = p * 1.5f

            // Trunk
            paint.color = jgTrunkDark
            canvas.drawRect(cx - trunkW, groundY - treeHeight, cx + trunkW, groundY, paint)
            paint.color = jgTrunk
            canvas.drawRect(cx - trunkW * 0.5f, groundY - treeHeight, cx + trunkW * 0.5f, groundY, paint)

            // Canopy — layered
            val canopyBase = groundY - treeHeight
            val canopyW = el.widthPixels / 2
            paint.color = jgTreeDark
            canvas.drawRect(cx - canopyW * p, canopyBase - p * 4, cx + canopyW * p, canopyBase + p * 2, paint)
            paint.color = jgTreeMid
            canvas.drawRect(cx - (canopyW - 1) * p, canopyBase - p * 6, cx + (canopyW - 1) * p, canopyBase - p * 2, paint)
            paint.color = jgTreeLight
            canvas.drawRect(cx - (canopyW - 2) * p, canopyBase - p * 5, cx + (canopyW - 2) * p, canopyBase - p * 3, paint)
            paint.color = jgLeaf
            canvas.drawRect(cx - p * 2, canopyBase - p * 7, cx + p * 2, canopyBase - p * 6, paint)
        }
    }

    // ── Mid layer ────────────────────────────────────────────────────

    private fun drawMidLayer(canvas: Canvas) {
        when (currentBiome) {
            Biome.MOUNTAINS -> drawMidHills(canvas)
            Biome.DESERT -> drawMidDunes(canvas)
            Biome.BEACH -> drawMidWaves(canvas)
            Biome.TUNNEL -> drawMidPillars(canvas)
            Biome.JUNGLE -> drawMidJungleBushes(canvas)
        }
    }

    /**
     * Hill rows are heightPixels tall and use the same ease-out width curve as the back dunes; the
     * top two rows use mtMidA as a rim, the rest mtMidB.
     */
    private fun drawMidHills(canvas: Canvas) {
        val p = pixelSize * 2
        for (el in midElements) {
            val rawX = el.xRatio * screenWidth - midOffset
            val cx = wrapX(rawX)
            val halfW = el.widthPixels / 2
            val rows = el.heightPixels

            for (row in 0 until rows) {
                val t = row.toFloat() / rows
                val w = (halfW * (1f - (1f - t) * (1f - t))).toInt() + 1
                val rowY = groundY - (rows - row) * p
                paint.color = if (row < 2) mtMidA else mtMidB
                canvas.drawRect(cx - w * p, rowY, cx + w * p, rowY + p, paint)
            }
        }
    }

    private fun drawMidDunes(canvas: Canvas) {
        val p = pixelSize * 2
        for (el in midElements) {
            val rawX = el.xRatio * screenWidth - midOffset
            val cx = wrapX(rawX)
            val halfW = el.widthPixels / 2
            // Integer division halves the height, e.g. 15 gives 7 rows.
            val rows = el.heightPixels / 2
            for (row in 0 until rows) {
                val t = row.toFloat() / rows
                val w = (halfW * (1f - (1f - t) * (1f - t))).toInt() + 1
                val rowY = groundY - (rows - row) * p
                paint.color = if (row < 2) dsMidA else dsMidB
                canvas.drawRect(cx - w * p, rowY, cx + w * p, rowY + p, paint)
            }
        }
    }

    /**
     * Sand covers 0.75 of groundY down to groundY. Foam dashes 0.4 of a step long run in rows 3p
     * apart, with odd rows shifted 0.3 of a step, all scrolling with the mid layer modulo the
     * step.
     */
    private fun drawMidWaves(canvas: Canvas) {
        // Shore / beach area between ocean and ground
        val p = pixelSize * 2
        val waveY = groundY * 0.75f
        val waveH = groundY - waveY

        // Sand
        paint.color = bcGround
        canvas.drawRect(0f, waveY, screenWidth, groundY, paint)

        // Wave foam edge
        val waveStep = p * 8
        val waveOff = (midOffset % waveStep)
        var wy = waveY
        var row = 0
        while (wy < groundY) {
            var wx = -waveOff + if (row % 2 == 0) 0f else waveStep * 0.3f
            while (wx < screenWidth + waveStep) {
                paint.color = if (row % 2 == 0) bcWaveA else bcWaveB
                canvas.drawRect(wx, wy, wx + waveStep * 0.4f, wy + p, paint)
                wx += waveStep
            }
            wy += p * 3
            row++
        }
    }

    private fun drawMidPillars(canvas: Canvas) {
        val p = pixelSize * 2
        // Pillars repeat every third of the screen width, run from 0.2 of groundY to the ground,
        // are 2p wide, and carry a 4p-wide, 2p-tall capital in the same color.
        val pillarSpacing = screenWidth / 3f
        val pillarOff = (midOffset % pillarSpacing)
        var px = -pillarOff
        while (px < screenWidth + pillarSpacing) {
            // Pillar
            paint.color = tnPillar
            canvas.drawRect(px - p, groundY * 0.2f, px + p, groundY, paint)
            // Capital
            canvas.drawRect(px - p * 2, groundY * 0.2f, px + p * 2, groundY * 0.2f + p * 2, paint)
            px += pillarSpacing
        }
    }

    /**
     * Bush layers are bands at fractions of the full height bushH * p. coerceAtLeast(1) keeps the
     * light layer at least one cell wide on each side for narrow bushes, and the side bulges sit
     * one cell outside the half-width.
     */
    private fun drawMidJungleBushes(canvas: Canvas) {
        val p = pixelSize * 2
        for (el in midElements) {
            val rawX = el.xRatio * screenWidth - midOffset
            val cx = wrapX(rawX)
            val halfW = el.widthPixels / 2
            val bushH = el.heightPixels

            // Bush mass
            paint.color = jgTreeDark
            canvas.drawRect(cx - halfW * p, groundY - bushH * p * 0.5f, cx + halfW * p, groundY, paint)
            paint.color = jgTreeMid
            canvas.drawRect(cx - (halfW - 1) * p, groundY - bushH * p * 0.8f, cx + (halfW - 1) * p, groundY - bushH * p * 0.3f, paint)
            paint.color = jgTreeLight
            canvas.drawRect(cx - (halfW - 2).coerceAtLeast(1) * p, groundY - bushH * p, cx + (halfW - 2).coerceAtLeast(1) * p, groundY - bushH * p * 0.5f, paint)
            paint.color = jgLeaf
            canvas.drawRect(cx - p, groundY - bushH * p - p, cx + p, groundY - bushH * p, paint)
            // Side bulges
            canvas.drawRect(cx - halfW * p - p, groundY - bushH * p * 0.4f, cx - halfW * p, groundY - bushH * p * 0.2f, paint)
            canvas.drawRect(cx + halfW * p, groundY - bushH * p * 0.4f, cx + halfW * p + p, groundY - bushH * p * 0.2f, paint)
        }
    }

    // ── Front layer ──────────────────────────────────────────────────

    private fun drawFrontLayer(canvas: Canvas) {
        when (currentBiome) {
            Biome.MOUNTAINS -> drawFrontTrees(canvas)
            Biome.DESERT -> drawFrontCacti(canvas)
            Biome.BEACH -> drawFrontPalms(canvas)
            Biome.TUNNEL -> drawFrontRocks(canvas)
            Biome.JUNGLE -> drawFrontJungleVines(canvas)
        }
    }

    /**
     * Type 0 is a conifer: a 2p trunk, then three tiers of two rows each, with half-widths 3, 2
     * and 1 cells and the second row of each tier half a cell narrower, topped by a tip at 7 to 8p
     * above ground. Other types are a fixed three-step shrub.
     */
    private fun drawFrontTrees(canvas: Canvas) {
        val p = pixelSize * 2
        for (tree in frontElements) {
            val rawX = tree.xRatio * screenWidth - frontOffset
            val cx = wrapX(rawX)

            if (tree.type == 0) {
                paint.color = mtTrunk
                canvas.drawRect(cx - p * 0.5f, groundY - p * 2, cx + p * 0.5f, groundY, paint)

                paint.color = mtFrontA
                for (layer in 0..2) {
                    val layerBase = groundY - p * 2 - layer * p * 2
                    val layerWidth = 3 - layer
                    for (row in 0..1) {
                        val w = layerWidth - row * 0.5f
                        canvas.drawRect(cx - w * p, layerBase - row * p, cx + w * p, layerBase - row * p + p, paint)
                    }
                }
                paint.color = mtFrontB
                canvas.drawRect(cx - p * 0.5f, groundY - p * 2 - p * 6, cx + p * 0.5f, groundY - p * 2 - p * 5, paint)
            } else {
                paint.color = mtFrontA
                canvas.drawRect(cx - p * 1.5f, groundY - p, cx + p * 1.5f, groundY, paint)
                canvas.drawRect(cx - p * 2, groundY - p * 2, cx + p * 2, groundY - p, paint)
                paint.color = mtMidA
                canvas.drawRect(cx - p, groundY - p * 3, cx + p, groundY - p * 2, paint)
            }
        }
    }

    /**
     * Arms are placed at fractions of the cactus height h * p. Each arm is a horizontal bar from
     * the trunk plus an upright at its outer end: the left arm at 0.55 to 0.75 of the height, the
     * right at 0.35 to 0.55.
     */
    private fun drawFrontCacti(canvas: Canvas) {
        val p = pixelSize * 2
        for (el in frontElements) {
            val rawX = el.xRatio * screenWidth - frontOffset
            val cx = wrapX(rawX)

            if (el.type == 0) {
                // Tall cactus with arms
                val h = el.heightPixels
                paint.color = dsCactusA
                // Main trunk
                canvas.drawRect(cx - p * 0.5f, groundY - h * p, cx + p * 0.5f, groundY, paint)
                // Left arm
                canvas.drawRect(cx - p * 2.5f, groundY - h * p * 0.6f, cx - p * 0.5f, groundY - h * p * 0.55f, paint)
                canvas.drawRect(cx - p * 2.5f, groundY - h * p * 0.75f, cx - p * 2f, groundY - h * p * 0.55f, paint)
                // Right arm
                canvas.drawRect(cx + p * 0.5f, groundY - h * p * 0.4f, cx + p * 2f, groundY - h * p * 0.35f, paint)
                canvas.drawRect(cx + p * 1.5f, groundY - h * p * 0.55f, cx + p * 2f, groundY - h * p * 0.35f, paint)
                // Highlight stripe
                paint.color = dsCactusB
                // The highlight covers the left half of the trunk over its full height.
                canvas.drawRect(cx - p * 0.5f, groundY - h * p, cx, groundY, paint)
            } else {
                // Short round cactus
                paint.color = dsCactusA
                canvas.drawRect(cx - p, groundY - p * 2, cx + p, groundY, paint)
                canvas.drawRect(cx - p * 1.5f, groundY - p * 1.5f, cx + p * 1.5f, groundY - p * 0.5f, paint)
                paint.color = dsCactusB
                canvas.drawRect(cx - p * 0.5f, groundY - p * 2, cx + p * 0.5f, groundY - p, paint)
            }
        }
    }

    private fun drawFrontPalms(canvas: Canvas) {
        val p = pixelSize * 2
        for (el in frontElements) {
            val rawX = el.xRatio * screenWidth - frontOffset
            val cx = wrapX(rawX)

            if (el.type == 0) {
                // Palm tree
                val h = el.heightPixels
                paint.color = bcPalmTrunk
                // Each trunk cell is shifted right by 0.15p per row, so a 10-cell palm leans 1.5p
                // at the top; topX follows that shift so the fronds stay on the trunk.
                for (i in 0 until h) {
                    // Slight lean
                    val lean = i * p * 0.15f
                    val ty = groundY - i * p
                    canvas.drawRect(cx + lean - p * 0.5f, ty - p, cx + lean + p * 0.5f, ty, paint)
                }
                // Palm fronds at top
                val topX = cx + h * p * 0.15f
                val topY = groundY - h * p
                paint.color = bcPalmLeaf
                // Left frond
                canvas.drawRect(topX - p * 4, topY, topX - p, topY + p, paint)
                canvas.drawRect(topX - p * 5, topY + p, topX - p * 3, topY + p * 2, paint)
                // Right frond
                canvas.drawRect(topX + p, topY, topX + p * 4, topY + p, paint)
                canvas.drawRect(topX + p * 3, topY + p, topX + p * 5, topY + p * 2, paint)
                // Top frond
                canvas.drawRect(topX - p, topY - p * 2, topX + p, topY, paint)
                canvas.drawRect(topX - p * 2, topY - p, topX + p * 2, topY, paint)
            } else {
                // Rock / shell
                paint.color = bcShell
                canvas.drawRect(cx - p, groundY - p, cx + p, groundY, paint)
                canvas.drawRect(cx - p * 0.5f, groundY - p * 1.5f, cx + p * 0.5f, groundY - p, paint)
            }
        }
    }

    /**
     * Boulder half-width is 2(1 - t^2) + 0.5 cells, with t = row / h and row 0 at the top: 2.5
     * cells in the top row, approaching 0.5 in the bottom row.
     */
    private fun drawFrontRocks(canvas: Canvas) {
        val p = pixelSize * 2
        for (el in frontElements) {
            val rawX = el.xRatio * screenWidth - frontOffset
            val cx = wrapX(rawX)

            if (el.type == 0) {
                // Large boulder
                val h = el.heightPixels
                paint.color = tnBrickA
                // Rounded rock shape
                for (row in 0 until h) {
                    val t = row.toFloat() / h
                    val w = (2f * (1f - t * t) + 0.5f)
                    val rowY = groundY - (h - row) * p
                    canvas.drawRect(cx - w * p, rowY, cx + w * p, rowY + p, paint)
                }
                // Crack
                paint.color = tnBrickB
                canvas.drawRect(cx - p * 0.5f, groundY - h * p, cx + p * 0.5f, groundY - h * p + p, paint)
            } else {
                // Small rocks
                paint.color = tnRock
                canvas.drawRect(cx - p * 1.5f, groundY - p, cx + p * 1.5f, groundY, paint)
                canvas.drawRect(cx - p, groundY - p * 2, cx + p, groundY - p, paint)
            }
        }
    }

    /**
     * Type 0 vines hang from y = 0, not from the ground, down vineLen * p, with leaves on
     * alternating sides at 30, 50 and 70 percent and a light tip block below. Other types are a
     * stemmed mushroom at the ground line.
     */
    private fun drawFrontJungleVines(canvas: Canvas) {
        val p = pixelSize * 2
        for (el in frontElements) {
            val rawX = el.xRatio * screenWidth - frontOffset
            val cx = wrapX(rawX)

            if (el.type == 0) {
                // Hanging vine
                val vineLen = el.heightPixels
                paint.color = jgVine
                // Vertical vine stem
                canvas.drawRect(cx - p * 0.5f, 0f, cx + p * 0.5f, vineLen * p, paint)
                // Leaves along vine
                paint.color = jgLeaf
                canvas.drawRect(cx - p * 1.5f, vineLen * p * 0.3f, cx - p * 0.5f, vineLen * p * 0.3f + p, paint)
                canvas.drawRect(cx + p * 0.5f, vineLen * p * 0.5f, cx + p * 1.5f, vineLen * p * 0.5f + p, paint)
                canvas.drawRect(cx - p * 1.5f, vineLen * p * 0.7f, cx - p * 0.5f, vineLen * p * 0.7f + p, paint)
                paint.color = jgLeafLight
                canvas.drawRect(cx - p, vineLen * p, cx + p, vineLen * p + p, paint)
            } else {
                // Ground plant / mushroom
                paint.color = jgTrunk
                canvas.drawRect(cx - p * 0.5f, groundY - p * 2, cx + p * 0.5f, groundY, paint)
                // Mushroom cap
                paint.color = Color.rgb(180, 60, 40)
                canvas.drawRect(cx - p * 1.5f, groundY - p * 3, cx + p * 1.5f, groundY - p * 2, paint)
                canvas.drawRect(cx - p, groundY - p * 4, cx + p, groundY - p * 3, paint)
                paint.color = Color.rgb(240, 220, 180)
                canvas.drawRect(cx - p * 0.5f, groundY - p * 3.5f, cx, groundY - p * 3, paint)
                canvas.drawRect(cx + p * 0.5f, groundY - p * 2.5f, cx + p, groundY - p * 2, paint)
            }
        }
    }

    // ── Ground ───────────────────────────────────────────────────────

    fun drawGround(canvas: Canvas) {
        // Public so drawGroundOnly and outside callers can repaint the ground alone; MOUNTAINS has
        // its own routine, and the other four go through drawRoadAndSidewalk with different
        // colors.
        when (currentBiome) {
            Biome.MOUNTAINS -> drawGroundMountains(canvas)
            Biome.DESERT -> drawGroundDesert(canvas)
            Biome.BEACH -> drawGroundBeach(canvas)
            Biome.TUNNEL -> drawGroundTunnel(canvas)
            Biome.JUNGLE -> drawGroundJungle(canvas)
        }
    }

    /**
     * Same road layout as drawRoadAndSidewalk, plus sidewalk tile seams every 10p that scroll with
     * the front layer.
     */
    private fun drawGroundMountains(canvas: Canvas) {
        val p = pixelSize * 2
        val groundH = screenHeight - groundY
        val sidewalkH = groundH * 0.25f
        val sidewalkTop = groundY - sidewalkH * 0.55f
        // The sidewalk sits 0.55 of its height above groundY, so it straddles the ground line, and
        // a 2p curb separates it from the street; e.g. groundH 180 gives sidewalkH 45 and
        // sidewalkTop 24.75 above groundY.
        val streetTop = sidewalkTop + sidewalkH + p * 2

        paint.color = Color.rgb(70, 70, 75)
        canvas.drawRect(0f, streetTop, screenWidth, screenHeight, paint)
        paint.color = Color.rgb(200, 200, 100)
        // Dashes 4p long repeat every 8p and use the front-layer offset, so the road moves at
        // foreground speed; streetMid sits 40 percent of the way down the street.
        val lineOffset = frontOffset % (p * 8)
        // Dashed lane line
        val streetMid = streetTop + (screenHeight - streetTop) * 0.4f
        var lx = -lineOffset
        while (lx < screenWidth + p * 8) {
            canvas.drawRect(lx, streetMid, lx + p * 4, streetMid + p * 0.5f, paint)
            lx += p * 8
        }
        paint.color = Color.rgb(160, 160, 155)
        canvas.drawRect(0f, sidewalkTop + sidewalkH, screenWidth, streetTop, paint)
        paint.color = Color.rgb(180, 175, 165)
        canvas.drawRect(0f, sidewalkTop, screenWidth, sidewalkTop + sidewalkH, paint)
        paint.color = Color.rgb(150, 145, 135)
        canvas.drawRect(0f, sidewalkTop, screenWidth, sidewalkTop + p * 0.5f, paint)
        paint.color = Color.rgb(165, 160, 150)
        val tileOffset = frontOffset % (p * 10)
        var tx = -tileOffset
        while (tx < screenWidth + p * 10) {
            canvas.drawRect(tx, sidewalkTop, tx + p * 0.3f, sidewalkTop + sidewalkH, paint)
            tx += p * 10
        }
        paint.color = mtGrassA
        // Drawn last, over the bottom row of the sidewalk.
        canvas.drawRect(0f, sidewalkTop + sidewalkH - p, screenWidth, sidewalkTop + sidewalkH, paint)
    }

    /**
     * Generic sidewalk and two-lane road layout with the given colors:
     * road surface with a dashed lane line, curb, sidewalk with a kerb line
     * on top and a strip of [belowColor] at its bottom.
     */
    private fun drawRoadAndSidewalk(
        canvas: Canvas,
        sidewalkColor: Int,
        sidewalkEdge: Int,
        curbColor: Int,
        streetColor: Int,
        lineColor: Int,
        belowColor: Int
    ) {
        val p = pixelSize * 2
        val groundH = screenHeight - groundY
        val sidewalkH = groundH * 0.25f
        val sidewalkTop = groundY - sidewalkH * 0.55f
        // The same streetTop formula (pixelSize * 4 equals p * 2) is used by update to place cars,
        // so a change here must be mirrored there or cars will float off the road.
        val streetTop = sidewalkTop + sidewalkH + p * 2

        // Road surface down to the bottom of the screen
        paint.color = streetColor
        canvas.drawRect(0f, streetTop, screenWidth, screenHeight, paint)

        // Dashed lane line
        paint.color = lineColor
        val lineOffset = frontOffset % (p * 8)
        val streetMid = streetTop + (screenHeight - streetTop) * 0.4f
        var lx = -lineOffset
        while (lx < screenWidth + p * 8) {
            canvas.drawRect(lx, streetMid, lx + p * 4, streetMid + p * 0.5f, paint)
            lx += p * 8
        }

        // Curb between sidewalk and road
        paint.color = curbColor
        // Curb fills the 2p gap between the sidewalk bottom and streetTop; the road and sidewalk
        // fills do not overlap it.
        canvas.drawRect(0f, sidewalkTop + sidewalkH, screenWidth, streetTop, paint)

        // Sidewalk
        paint.color = sidewalkColor
        canvas.drawRect(0f, sidewalkTop, screenWidth, sidewalkTop + sidewalkH, paint)

        // Kerb line on top of sidewalk
        paint.color = sidewalkEdge
        canvas.drawRect(0f, sidewalkTop, screenWidth, sidewalkTop + p * 0.5f, paint)

        // Strip at the bottom of the sidewalk
        paint.color = belowColor
        canvas.drawRect(0f, sidewalkTop + sidewalkH - p, screenWidth, sidewalkTop + sidewalkH, paint)
    }

    /**
     * Only the colors differ among the four biomes that use the helper; layout and scrolling come
     * from drawRoadAndSidewalk.
     */
    private fun drawGroundDesert(canvas: Canvas) {
        drawRoadAndSidewalk(
            canvas,
            sidewalkColor = Color.rgb(210, 190, 140),
            sidewalkEdge = Color.rgb(180, 160, 110),
            curbColor = Color.rgb(170, 150, 100),
            streetColor = Color.rgb(90, 80, 60),
            lineColor = Color.rgb(200, 180, 100),
            belowColor = Color.rgb(190, 170, 120)
        )
    }

    private fun drawGroundBeach(canvas: Canvas) {
        drawRoadAndSidewalk(
            canvas,
            sidewalkColor = Color.rgb(220, 200, 160),
            sidewalkEdge = Color.rgb(190, 175, 140),
            curbColor = Color.rgb(180, 165, 130),
            streetColor = Color.rgb(100, 95, 85),
            lineColor = Color.rgb(180, 180, 140),
            belowColor = Color.rgb(200, 185, 145)
        )
    }

    private fun drawGroundTunnel(canvas: Canvas) {
        drawRoadAndSidewalk(
            canvas,
            sidewalkColor = Color.rgb(80, 75, 65),
            sidewalkEdge = Color.rgb(60, 55, 50),
            curbColor = Color.rgb(70, 65, 55),
            streetColor = Color.rgb(40, 38, 35),
            lineColor = Color.rgb(120, 110, 80),
            belowColor = Color.rgb(65, 60, 50)
        )
    }

    private fun drawGroundJungle(canvas: Canvas) {
        drawRoadAndSidewalk(
            canvas,
            sidewalkColor = Color.rgb(90, 120, 50),
            sidewalkEdge = Color.rgb(70, 95, 35),
            curbColor = Color.rgb(80, 105, 40),
            streetColor = Color.rgb(45, 60, 30),
            lineColor = Color.rgb(100, 130, 50),
            belowColor = Color.rgb(75, 100, 35)
        )
    }

    // ── Cars ───────────────────────────────────────────────────────

    fun drawCars(canvas: Canvas) {
        // Draws nothing while no car is active or before init. dk scales each channel to 60
        // percent, e.g. (200, 40, 40) becomes (120, 24, 24), and is used for the roof.
        if (!carActive || screenWidth == 0f) return
        val col = carColor
        val dk = Color.rgb(
            (Color.red(col) * 0.6f).toInt(),
            (Color.green(col) * 0.6f).toInt(),
            (Color.blue(col) * 0.6f).toInt()
        )
        val cx = carX
        val cy = carY
        val cw = carW
        val ch = carH

        // Body
        paint.color = col
        // Body fills the lower 70 percent of the box, and the roof the upper 35 percent of the
        // middle half, so the two overlap by 5 percent.
        canvas.drawRect(cx, cy + ch * 0.3f, cx + cw, cy + ch, paint)

        // Roof
        paint.color = dk
        canvas.drawRect(cx + cw * 0.25f, cy, cx + cw * 0.75f, cy + ch * 0.35f, paint)

        // Windows
        paint.color = Color.rgb(140, 195, 230)
        canvas.drawRect(cx + cw * 0.28f, cy + ch * 0.04f, cx + cw * 0.48f, cy + ch * 0.28f, paint)
        canvas.drawRect(cx + cw * 0.52f, cy + ch * 0.04f, cx + cw * 0.72f, cy + ch * 0.28f, paint)

        // Wheels
        paint.color = Color.rgb(25, 25, 25)
        // Wheels hang 12 percent of carH below the box, so the drawn car extends below carY +
        // carH.
        canvas.drawRect(cx + cw * 0.1f, cy + ch, cx + cw * 0.25f, cy + ch * 1.12f, paint)
        canvas.drawRect(cx + cw * 0.7f, cy + ch, cx + cw * 0.85f, cy + ch * 1.12f, paint)

        // Headlights / taillights — depends on direction
        if (carGoesRight) {
            paint.color = Color.rgb(255, 255, 180)
            canvas.drawRect(cx + cw * 0.96f, cy + ch * 0.4f, cx + cw, cy + ch * 0.6f, paint)
            paint.color = Color.rgb(220, 30, 30)
            canvas.drawRect(cx, cy + ch * 0.4f, cx + cw * 0.03f, cy + ch * 0.6f, paint)
        } else {
            paint.color = Color.rgb(255, 255, 180)
            canvas.drawRect(cx, cy + ch * 0.4f, cx + cw * 0.03f, cy + ch * 0.6f, paint)
            paint.color = Color.rgb(220, 30, 30)
            canvas.drawRect(cx + cw * 0.97f, cy + ch * 0.4f, cx + cw, cy + ch * 0.6f, paint)
        }
    }

    /**
     * Draw only the ground (no sky, clouds, sun, parallax layers).
     */
    fun drawGroundOnly(canvas: Canvas) {
        // Ground scrolling still depends on frontOffset, so update must keep running for the road
        // to move.
        drawGround(canvas)
    }

    // ── Helpers ──────────────────────────────────────────────────────

    private fun wrapX(rawX: Float): Float {
        // Maps any x into [-0.1W, 1.1W). The second modulo fixes negatives, because Kotlin % keeps
        // the dividend's sign; e.g. W 1000, range 1200, rawX -300 gives -300 + 1200 = 900, then
        // 900 - 100 = 800, so an element leaving the left side reenters on the right.
        val range = screenWidth * 1.2f
        return ((rawX % range) + range) % range - screenWidth * 0.1f
    }

    /**
     * Returns a at t = 0 and b at t = 1.
     */
    private fun lerp(a: Float, b: Float, t: Float): Float = a + (b - a) * t

    // ── Color palettes ───────────────────────────────────────────────

    // Mountains & Forest
    private val mtSkyTop = Color.rgb(60, 120, 200)
    private val mtSkyBot = Color.rgb(140, 190, 230)
    private val mtSunCore = Color.rgb(255, 240, 100)
    private val mtSunGlow = Color.rgb(255, 250, 200)
    private val mtCloud = Color.rgb(240, 245, 255)
    private val mtCloudShadow = Color.rgb(200, 210, 230)
    private val mtBackDark = Color.rgb(70, 80, 100)
    private val mtBackLight = Color.rgb(90, 100, 120)
    private val mtSnow = Color.rgb(230, 235, 240)
    /**
     * Also used for the top of the small front shrub and for the top rows of the mid hills.
     */
    private val mtMidA = Color.rgb(50, 140, 50)
    private val mtMidB = Color.rgb(40, 110, 40)
    /**
     * Shared by both front-tree variants.
     */
    private val mtFrontA = Color.rgb(30, 120, 30)
    private val mtFrontB = Color.rgb(20, 80, 20)
    private val mtTrunk = Color.rgb(100, 65, 30)
    private val mtGround = Color.rgb(139, 100, 20)
    private val mtGrassA = Color.rgb(60, 150, 30)
    private val mtGrassB = Color.rgb(80, 170, 40)
    private val mtDirt = Color.rgb(120, 85, 15)
    private val mtStone = Color.rgb(150, 140, 130)

    // Desert
    private val dsSkyTop = Color.rgb(200, 130, 50)
    private val dsSkyBot = Color.rgb(240, 200, 100)
    private val dsSunCore = Color.rgb(255, 230, 60)
    private val dsSunGlow = Color.rgb(255, 245, 150)
    private val dsCloud = Color.rgb(240, 220, 180)
    private val dsCloudShadow = Color.rgb(210, 190, 150)
    private val dsBackA = Color.rgb(210, 180, 110)
    private val dsBackB = Color.rgb(190, 160, 90)
    private val dsMidA = Color.rgb(220, 190, 120)
    private val dsMidB = Color.rgb(200, 170, 100)
    private val dsCactusA = Color.rgb(50, 120, 40)
    private val dsCactusB = Color.rgb(40, 100, 30)
    private val dsGround = Color.rgb(210, 180, 100)
    private val dsSandA = Color.rgb(230, 200, 120)
    private val dsSandB = Color.rgb(200, 170, 90)
    private val dsRock = Color.rgb(180, 160, 110)

    // Beach
    private val bcSkyTop = Color.rgb(100, 180, 240)
    private val bcSkyBot = Color.rgb(180, 220, 250)
    private val bcSunCore = Color.rgb(255, 240, 100)
    private val bcSunGlow = Color.rgb(255, 250, 200)
    private val bcCloud = Color.rgb(250, 252, 255)
    private val bcCloudShadow = Color.rgb(210, 220, 240)
    private val bcOceanA = Color.rgb(30, 100, 180)
    private val bcOceanB = Color.rgb(50, 130, 200)
    /**
     * bcWaveA and bcWaveB serve both the ocean stripes and the shore foam rows.
     */
    private val bcWaveA = Color.rgb(150, 210, 240)
    private val bcWaveB = Color.rgb(120, 190, 230)
    private val bcPalmTrunk = Color.rgb(120, 80, 30)
    private val bcPalmLeaf = Color.rgb(40, 140, 40)
    private val bcGround = Color.rgb(230, 210, 150)
    private val bcSandA = Color.rgb(240, 220, 160)
    private val bcSandB = Color.rgb(220, 200, 140)
    private val bcShell = Color.rgb(240, 200, 180)

    // Tunnel
    private val tnSkyTop = Color.rgb(30, 25, 25)
    private val tnSkyBot = Color.rgb(50, 45, 40)
    private val tnLightCore = Color.rgb(200, 180, 100)
    private val tnLightGlow = Color.rgb(120, 110, 70)
    private val tnCloud = Color.rgb(60, 55, 50)
    private val tnCloudShadow = Color.rgb(45, 40, 35)
    private val tnWallA = Color.rgb(80, 75, 65)
    private val tnWallB = Color.rgb(65, 60, 50)
    /**
     * tnBrickA and tnBrickB also color the boulders and their cracks in the tunnel front layer.
     */
    private val tnBrickA = Color.rgb(90, 80, 70)
    private val tnBrickB = Color.rgb(70, 65, 55)
    private val tnPillar = Color.rgb(100, 90, 80)
    private val tnGround = Color.rgb(50, 45, 40)
    private val tnGroundA = Color.rgb(60, 55, 45)
    private val tnGroundB = Color.rgb(40, 35, 30)
    private val tnRock = Color.rgb(75, 70, 60)

    // Jungle
    private val jgTreeDark = Color.rgb(20, 70, 20)
    /**
     * Also the cloud shadow color in the jungle.
     */
    private val jgTreeMid = Color.rgb(30, 100, 30)
    private val jgTreeLight = Color.rgb(50, 130, 40)
    private val jgLeaf = Color.rgb(40, 150, 30)
    /**
     * Also the main cloud color in the jungle, and the tip block of each vine.
     */
    private val jgLeafLight = Color.rgb(80, 180, 50)
    private val jgTrunk = Color.rgb(80, 50, 20)
    private val jgTrunkDark = Color.rgb(55, 35, 15)
    private val jgVine = Color.rgb(50, 120, 30)
    private val jgGround = Color.rgb(60, 90, 30)
    private val jgGroundDark = Color.rgb(45, 70, 20)
    private val jgMoss = Color.rgb(70, 110, 30)

}
