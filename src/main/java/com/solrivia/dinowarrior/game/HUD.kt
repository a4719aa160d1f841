/*
 * Draws every screen overlay of the game onto an Android Canvas in a chunky pixel style, and
 * answers touch hit tests against the buttons it drew. `init` must run first: it stores the screen
 * size and derives `pixelSize` and the base text sizes, and every draw method lays itself out from
 * those values. Each draw method records its buttons' rectangles in fields as it paints. The
 * matching `is...Pressed` methods read those fields, so a hit test only reflects the layout of the
 * most recent draw of that screen. A set of paints is shared between methods and mutated in place,
 * so text sizes and colors carry over from one draw call to the next.
 */
package com.solrivia.dinowarrior.game

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface

class HUD {

    /**
     * Width and height are zero until `init` runs. Until then every layout built from them
     * collapses to zero size.
     */
    private var screenWidth = 0f
    private var screenHeight = 0f
    /**
     * Layout unit equal to 1/160 of the shorter screen side, for example 1080 / 160 = 6.75.
     * Hearts, borders, gaps and button sizes are all multiples of it.
     */
    private var pixelSize = 0f

    // ---- Paints (pre-allocated) ----
    private val paint = Paint().apply { isAntiAlias = false }
    /**
     * Right-aligned, so the x passed to `drawText` is where the text ends. `drawPlaying` uses it
     * for the top-right panel, and its size (36 × textScale) comes only from `init`.
     */
    private val textPaint = Paint().apply {
        color = Color.WHITE
        typeface = Typeface.MONOSPACE
        isFakeBoldText = true
        isAntiAlias = false
        textAlign = Paint.Align.RIGHT
    }
    private val shadowPaint = Paint().apply {
        color = Color.rgb(40, 40, 40)
        typeface = Typeface.MONOSPACE
        isFakeBoldText = true
        isAntiAlias = false
        textAlign = Paint.Align.RIGHT
    }
    /**
     * Shared by `drawReady` and `drawGameOver`, which both overwrite its size. `drawReady` also
     * changes its color and then sets it back.
     */
    private val centerTextPaint = Paint().apply {
        color = Color.WHITE
        typeface = Typeface.MONOSPACE
        isFakeBoldText = true
        isAntiAlias = false
        textAlign = Paint.Align.CENTER
    }
    private val centerShadowPaint = Paint().apply {
        color = Color.rgb(40, 40, 40)
        typeface = Typeface.MONOSPACE
        isFakeBoldText = true
        isAntiAlias = false
        textAlign = Paint.Align.CENTER
    }
    private val subtitlePaint = Paint().apply {
        color = Color.rgb(200, 200, 200)
        typeface = Typeface.MONOSPACE
        isAntiAlias = false
        textAlign = Paint.Align.CENTER
    }
    private val gameOverTextPaint = Paint().apply {
        color = Color.rgb(255, 60, 60)
        typeface = Typeface.MONOSPACE
        isFakeBoldText = true
        isAntiAlias = false
        textAlign = Paint.Align.CENTER
    }
    private val gameOverShadowPaint = Paint().apply {
        color = Color.rgb(40, 40, 40)
        typeface = Typeface.MONOSPACE
        isFakeBoldText = true
        isAntiAlias = false
        textAlign = Paint.Align.CENTER
    }
    private val highScoreTextPaint = Paint().apply {
        color = Color.rgb(255, 215, 0) // Gold
        typeface = Typeface.MONOSPACE
        isFakeBoldText = true
        isAntiAlias = false
        textAlign = Paint.Align.CENTER
    }
    private val overlayPaint = Paint().apply {
        color = Color.argb(160, 0, 0, 0)
    }
    private val buttonPaint = Paint().apply {
        color = Color.rgb(50, 160, 50)
        isAntiAlias = false
    }
    private val buttonTextPaint = Paint().apply {
        color = Color.WHITE
        typeface = Typeface.MONOSPACE
        isFakeBoldText = true
        isAntiAlias = false
        textAlign = Paint.Align.CENTER
    }

    // Heart colors (dark variant for bottom/lower parts of heart)
    private val heartRed = Color.rgb(220, 40, 40)
    /**
     * Used for the two lower quarters of a heart, while `heartRed` fills the two upper quarters.
     */
    private val heartDark = Color.rgb(160, 20, 20)
    private val heartLost = Color.rgb(80, 80, 80)

    // Start button region (for touch detection)
    private var startBtnX = 0f
    /**
     * The start button rectangle is written by `drawReady` and read by `isStartButtonPressed`.
     */
    private var startBtnY = 0f
    private var startBtnW = 0f
    private var startBtnH = 0f

    /**
     * Must be called with the view size before any draw method. For example, 1080×1920 gives
     * pixelSize 6.75 and textScale 1.35, so `textPaint` becomes 48.6.
     */
    fun init(width: Float, height: Float) {
        screenWidth = width
        screenHeight = height
        pixelSize = minOf(width, height) / 160f // Chunky pixels relative to screen

        val textScale = minOf(width, height) / 800f
        textPaint.textSize = 36f * textScale
        shadowPaint.textSize = 36f * textScale
        centerTextPaint.textSize = 64f * textScale
        centerShadowPaint.textSize = 64f * textScale
        subtitlePaint.textSize = 28f * textScale
        gameOverTextPaint.textSize = 60f * textScale
        gameOverShadowPaint.textSize = 60f * textScale
        highScoreTextPaint.textSize = 36f * textScale
        buttonTextPaint.textSize = 30f * textScale
    }

    // ---- Ready Screen ----
    fun drawReady(canvas: Canvas) {
        // Semi-transparent overlay
        paint.color = Color.argb(120, 0, 0, 0)
        // Paints a darkened backdrop, then a vertical stack of title, credits, accent line, two
        // instruction lines and the start button. It also records the start button's rectangle for
        // `isStartButtonPressed`.
        canvas.drawRect(0f, 0f, screenWidth, screenHeight, paint)

        val cx = screenWidth / 2f
        val px = pixelSize
        val textScale = minOf(screenWidth, screenHeight) / 800f

        // Title: "DINO WARRIOR" in green with shadow
        val titleSize = 80f * textScale
        // Sizes scale with textScale, which is the shorter side divided by 800. At 1080 wide the
        // title is 108 and the instruction text 35.1.
        val bySize = 24f * textScale
        val instrSize = 26f * textScale
        startBtnW = screenWidth * 0.3f
        startBtnH = minOf(screenWidth, screenHeight) * 0.08f

        val spGap = px * 9

        // Center the whole block vertically, shifted up, but keep the title on screen
        val totalH = spGap * 0.5f + titleSize + bySize + spGap + px + spGap +
                2.5f * instrSize + spGap * 1.5f + startBtnH
        // totalH estimates the block height from the same spacing terms. At 1080×1920 it is about
        // 564.3, so y = (1920 − 564.3) / 2 − 100 ≈ 577.85.
        var y = (screenHeight - totalH) / 2f - 100f
        // y is a text baseline, so it is clamped to at least titleSize to keep the title's glyphs
        // from rising above the top edge.
        if (y < titleSize) {
            y = titleSize
        }

        // Shadow text (offset bottom-right for depth)
        centerTextPaint.textSize = titleSize
        centerShadowPaint.textSize = titleSize
        // Two shadow passes, offset by 4 and by 2, give a stepped drop shadow beneath the main
        // text.
        canvas.drawText("DINO WARRIOR", cx + 4f, y + 4f, centerShadowPaint)
        canvas.drawText("DINO WARRIOR", cx + 2f, y + 2f, centerShadowPaint)
        // Main text in green
        centerTextPaint.color = Color.rgb(56, 168, 56)
        canvas.drawText("DINO WARRIOR", cx, y, centerTextPaint)
        // The color is restored because `centerTextPaint` is shared with `drawGameOver`, which
        // does not set it for its score line.
        centerTextPaint.color = Color.WHITE // Reset
        y += spGap * 0.5f

        // Credits below title
        val creditPaint = Paint().apply {
            // This paint is allocated anew on every call, as are the other local paints in the
            // draw methods.
            color = Color.rgb(200, 200, 200)
            typeface = Typeface.MONOSPACE
            isAntiAlias = false
            textAlign = Paint.Align.CENTER
            textSize = bySize
        }
        y += bySize
        canvas.drawText("by Jonas Beispiel", cx, y, creditPaint)
        y += creditPaint.textSize * 1.3f
        canvas.drawText("Idee Lena Beispiel", cx, y, creditPaint)

        // Green accent line (separates credits from game elements)
        y += spGap
        // The accent line is one pixel unit tall and 30% of the screen wide. y then skips past it
        // plus another gap.
        paint.color = Color.rgb(50, 160, 50)
        val lineW = screenWidth * 0.3f
        canvas.drawRect(cx - lineW / 2f, y, cx + lineW / 2f, y + px, paint)
        y += px + spGap

        // Instruction text - two lines
        subtitlePaint.textSize = instrSize
        canvas.drawText("TIPPEN = SPRINGEN", cx, y, subtitlePaint)
        y += instrSize * 1.5f
        canvas.drawText("SPRINGE UEBER HINDERNISSE!", cx, y, subtitlePaint)
        y += spGap * 1.5f

        // Start button with green pixel border
        // Scale buttons with screen dimensions
        val btnTextSize = 64f * textScale
        centerTextPaint.textSize = btnTextSize
        centerShadowPaint.textSize = btnTextSize
        // The button's top follows the running y, so any change to the spacing above moves the
        // touch area with it.
        startBtnX = cx - startBtnW / 2f
        startBtnY = y

        // Outer border
        paint.color = Color.rgb(30, 120, 30)
        // The border rectangle is 2 pixel units larger on each side and is drawn first, so the
        // fill then covers all but a frame.
        canvas.drawRect(startBtnX - px * 2, startBtnY - px * 2, startBtnX + startBtnW + px * 2, startBtnY + startBtnH + px * 2, paint)
        // Button fill
        canvas.drawRect(startBtnX, startBtnY, startBtnX + startBtnW, startBtnY + startBtnH, buttonPaint)

        // Button text
        buttonTextPaint.textSize = startBtnH * 0.5f
        // The label is half the button's height, with its baseline at 65% of that height so it
        // sits roughly centered.
        canvas.drawText("START", cx, startBtnY + startBtnH * 0.65f, buttonTextPaint)
    }

    // ---- Shop Button (playing HUD, below the hearts) ----
    private var shopBtnX = 0f
    /**
     * The shop button's position and size are refreshed on every `drawPlaying` and read by
     * `isShopButtonPressed`.
     */
    private var shopBtnY = 0f
    private var shopBtnSize = 0f

    // ---- Playing HUD buttons ----
    private var upgradePlusBtnX = 0f
    /**
     * Holds the same rectangle as the shop button, so after a `drawPlaying`
     * `isUpgradeButtonPressed` and `isShopButtonPressed` give the same answer.
     */
    private var upgradePlusBtnY = 0f
    private var upgradePlusBtnSize = 0f
    private var pauseBtnX = 0f
    private var pauseBtnY = 0f
    private var pauseBtnSize = 0f

    // ---- Playing HUD ----
    fun drawPlaying(
        canvas: Canvas,
        healthQuarters: Int,
        score: Int,
        xp: Int = 0,
        talentSystem: TalentSystem? = null,
        showLifeLost: Boolean = false,
        appleCount: Int = 0,
        isMegaMode: Boolean = false,
        isPoisoned: Boolean = false,
        poisonTimer: Float = 0f
    ) {
        // Paints the in-game HUD: an optional life-lost banner, up to ten hearts, a top-right text
        // panel and a row of three square buttons. It also saves each button's rectangle for the
        // hit tests. healthQuarters counts health in quarter hearts.
        val px = pixelSize
        val padding = px * 4
        val textScale = minOf(screenWidth, screenHeight) / 800f

        // "LEBEN VERLOREN!" warning
        if (showLifeLost) {
            val lostPaint = Paint().apply {
                color = Color.rgb(255, 60, 60)
                typeface = Typeface.MONOSPACE
                isFakeBoldText = true
                isAntiAlias = false
                textAlign = Paint.Align.CENTER
                textSize = 56f * textScale
            }
            val lostShadow = Paint().apply {
                color = Color.rgb(40, 10, 10)
                typeface = Typeface.MONOSPACE
                isFakeBoldText = true
                isAntiAlias = false
                textAlign = Paint.Align.CENTER
                textSize = 56f * textScale
            }
            // The banner's baseline sits at 40% of the screen height, with a shadow offset by 3.
            val lostY = screenHeight * 0.4f
            canvas.drawText("LEBEN VERLOREN!", screenWidth / 2f + 3f, lostY + 3f, lostShadow)
            canvas.drawText("LEBEN VERLOREN!", screenWidth / 2f, lostY, lostPaint)
        }

        // Hearts (top-left) - show up to 10 hearts (wraps to second row if needed)
        val totalHearts = (healthQuarters + 3) / 4 // ceiling: 1-4q=1, 5-8q=2, etc.
        // (h + 3) / 4 is integer division, so 0 quarters gives no hearts and health above 40
        // quarters is still shown as ten hearts.
        val maxDisplay = totalHearts.coerceAtMost(10)
        for (i in 0 until maxDisplay) {
            val row = i / 5
            val col = i % 5
            // Hearts are 7×6 pixel cells on an 8×7 pitch, five per row. For example, i = 6 lands
            // at row 1, col 1, which is padding + 8px across and padding + 7px down.
            val hx = padding + col * px * 8
            val hy = padding + row * px * 7
            // Each heart takes its share of four quarters. With healthQuarters = 7, heart 0 gets 4
            // and heart 1 gets 3.
            val quartersInThisHeart = (healthQuarters - i * 4).coerceIn(0, 4)
            drawPixelHeartQuarters(canvas, hx, hy, px, quartersInThisHeart)
        }

        // XP + Score panel (top-right, compact)
        val xpValue = talentSystem?.availableXp ?: xp
        // Panel lines: score, XP, apple count (when collected), poison timer (when poisoned)
        val panelTop = padding
        // xpValue prefers the talent system's available XP and falls back to the xp argument only
        // when no talent system is passed.
        val lineH = textPaint.textSize * 0.9f
        val panelW = screenWidth * 0.30f
        // The panel has two base lines (score and XP), one more when apples are collected or mega
        // mode is on, and one more when poisoned.
        val numLines = if (appleCount > 0 || isMegaMode) 3 else 2
        val poisonLine = if (isPoisoned) 1 else 0
        val totalLines = numLines + poisonLine
        // Example at px 6.75 with textScale 1.35: lineH = 43.74, so three lines give 131.22 + 2 ×
        // 27 = 185.22 tall.
        val panelH = lineH * totalLines + padding * 2f

        // Panel background
        paint.color = Color.argb(180, 0, 0, 0)
        // The panel runs from screenWidth − panelW − padding to the right edge, so it is panelW +
        // padding wide.
        canvas.drawRect(screenWidth - panelW - padding, panelTop,
                        screenWidth, panelTop + panelH, paint)
        // Left border
        paint.color = Color.argb(100, 255, 255, 255)
        canvas.drawRect(screenWidth - panelW - padding, panelTop,
                        screenWidth - panelW - padding + px * 0.5f, panelTop + panelH, paint)

        // Score text
        var textY = panelTop + padding + textPaint.textSize * 0.9f
        // The first baseline is one padding plus 0.9 of the text size below the panel top. Each
        // later line steps by lineH.
        canvas.drawText("PUNKTE:$score", screenWidth - padding, textY, textPaint)
        textY += lineH

        // XP text (blue tint)
        val xpPaint = Paint().apply {
            // The secondary lines use 70% of the score size but keep the same lineH step as the
            // score line.
            color = Color.rgb(150, 200, 255)
            typeface = Typeface.MONOSPACE
            isFakeBoldText = true
            isAntiAlias = false
            textAlign = Paint.Align.RIGHT
            textSize = textPaint.textSize * 0.7f
        }
        canvas.drawText("XP:$xpValue", screenWidth - padding, textY, xpPaint)
        textY += lineH

        // Apple count (red tint)
        if (appleCount > 0 || isMegaMode) {
            val applePaint = Paint().apply {
                color = if (isMegaMode) Color.rgb(255, 50, 50) else Color.rgb(200, 30, 30)
                typeface = Typeface.MONOSPACE
                isFakeBoldText = true
                isAntiAlias = false
                textAlign = Paint.Align.RIGHT
                textSize = textPaint.textSize * 0.7f
            }
            // Mega mode replaces the apple counter text. The counter is shown out of a fixed 10.
            val appleText = if (isMegaMode) "MEGA!" else "APFEL:$appleCount/10"
            canvas.drawText(appleText, screenWidth - padding, textY, applePaint)
            textY += lineH
        }

        // Poison timer (green poison tint)
        if (isPoisoned) {
            val poisonPaint = Paint().apply {
                color = Color.rgb(100, 200, 30)
                typeface = Typeface.MONOSPACE
                isFakeBoldText = true
                isAntiAlias = false
                textAlign = Paint.Align.RIGHT
                textSize = textPaint.textSize * 0.7f
            }
            // `toInt` truncates the timer, so 2.9 seconds shows as 2s.
            canvas.drawText("GIFT! ${poisonTimer.toInt()}s", screenWidth - padding, textY, poisonPaint)
        }

        // ---- Buttons below the hearts: Shop, Pause, ? ----
        val heartsRows = if (maxDisplay > 5) 2 else 1
        // Buttons are 16 pixel units square with 2-unit gaps. Their row starts below one or two
        // rows of hearts depending on whether more than five hearts are shown.
        val btnSize = px * 16
        val gap = px * 2
        // At px 6.75 with one heart row, btnRowY = 27 + 20.25 + 47.25 = 94.5.
        val btnRowY = padding + px * 3 + heartsRows * px * 7

        val btnTextPaint = Paint().apply {
            color = Color.WHITE
            typeface = Typeface.MONOSPACE
            isFakeBoldText = true
            isAntiAlias = false
            textAlign = Paint.Align.CENTER
        }

        // SHOP button
        shopBtnX = padding
        // Buttons run left to right as shop, pause and help. Each one's rectangle is stored for
        // its hit test.
        shopBtnY = btnRowY
        shopBtnSize = btnSize
        drawBtn(canvas, shopBtnX, shopBtnY, btnSize, px, btnTextPaint,
            Color.argb(230, 190, 160, 20), Color.rgb(230, 200, 50),
            "SHOP", Color.BLACK)

        // Upgrade button shares the shop button area
        upgradePlusBtnX = shopBtnX
        upgradePlusBtnY = shopBtnY
        upgradePlusBtnSize = btnSize

        // PAUSE button
        pauseBtnX = padding + btnSize + gap
        // pauseBtnX = padding + btnSize + gap, for example 27 + 108 + 13.5 = 148.5.
        pauseBtnY = btnRowY
        pauseBtnSize = btnSize
        drawBtn(canvas, pauseBtnX, pauseBtnY, btnSize, px, btnTextPaint,
            Color.argb(230, 50, 50, 80), Color.rgb(110, 110, 150),
            "PAUSE", Color.WHITE)

        // ? button
        infoBtnX = padding + (btnSize + gap) * 2
        // The help button fields are declared further down the class, next to `drawInfoScreen`.
        infoBtnY = btnRowY
        infoBtnSize = btnSize
        drawBtn(canvas, infoBtnX, infoBtnY, btnSize, px, btnTextPaint,
            Color.argb(230, 30, 100, 140), Color.rgb(60, 160, 200),
            "?", Color.WHITE)
    }

    /**
     * Draws a square button: first the full fill, then four border strips 1.5 pixel units wide,
     * then a centered label sized at 30% of the side with its baseline at 63%.
     */
    private fun drawBtn(canvas: Canvas, x: Float, y: Float, size: Float, px: Float,
                        textPaint: Paint, fillColor: Int, borderColor: Int,
                        label: String, textColor: Int) {
        paint.color = fillColor
        canvas.drawRect(x, y, x + size, y + size, paint)
        paint.color = borderColor
        val b = px * 1.5f
        canvas.drawRect(x, y, x + size, y + b, paint)
        canvas.drawRect(x, y, x + b, y + size, paint)
        canvas.drawRect(x + size - b, y, x + size, y + size, paint)
        canvas.drawRect(x, y + size - b, x + size, y + size, paint)
        // The passed `textPaint` has its color and size overwritten, so callers should not rely on
        // its previous settings.
        textPaint.color = textColor
        textPaint.textSize = size * 0.30f
        canvas.drawText(label, x + size / 2, y + size * 0.63f, textPaint)
    }

    // ---- Talent Upgrade Screen ----
    private var upgradeRowY = FloatArray(5)
    /**
     * `upgradeRowY` stores each talent row's top from the last `drawUpgradeScreen`, indexed by
     * talent order, and has room for five rows. `upgradeRowH` and the button column are shared
     * with `getUpgradeTalentPressed`.
     */
    private var upgradeRowH = 0f
    private var upgradeBtnX = 0f
    private var upgradeBtnW = 0f
    private var upgradeCloseX = 0f
    private var upgradeCloseY = 0f
    private var upgradeCloseSize = 0f

    /**
     * Draws a full-screen talent list with the title, the available XP, one row per talent (name,
     * description, level blocks, and cost with an upgrade button or a max marker) and a close box.
     * It records the row and button geometry that the hit tests read.
     */
    fun drawUpgradeScreen(canvas: Canvas, talentSystem: TalentSystem) {
        // Dark overlay
        paint.color = Color.argb(200, 0, 0, 0)
        canvas.drawRect(0f, 0f, screenWidth, screenHeight, paint)

        val cx = screenWidth / 2f
        val px = pixelSize
        val textScale = minOf(screenWidth, screenHeight) / 800f

        // Title
        val titleY = screenHeight * 0.10f
        val titlePaint = Paint().apply {
            color = Color.rgb(255, 215, 0) // Gold
            typeface = Typeface.MONOSPACE
            isFakeBoldText = true
            isAntiAlias = false
            textAlign = Paint.Align.CENTER
            textSize = 48f * textScale
        }
        canvas.drawText("DINO UPGRADEN", cx, titleY, titlePaint)

        // XP display
        val xpPaint = Paint().apply {
            color = Color.rgb(100, 180, 255) // Blue
            typeface = Typeface.MONOSPACE
            isFakeBoldText = true
            isAntiAlias = false
            textAlign = Paint.Align.CENTER
            textSize = 32f * textScale
        }
        // The XP line sits 40 × textScale below the title baseline.
        canvas.drawText("VERFUEGBAR: ${talentSystem.availableXp} XP", cx, titleY + 40f * textScale, xpPaint)

        // Talent rows
        val startY = screenHeight * 0.25f
        // Rows are 14% of the screen height plus 2 pixel units of spacing. At 1920 tall and px
        // 6.75 that is 268.8 + 13.5.
        upgradeRowH = screenHeight * 0.14f
        val rowSpacing = px * 2f

        val namePaint = Paint().apply {
            color = Color.WHITE
            typeface = Typeface.MONOSPACE
            isFakeBoldText = true
            isAntiAlias = false
            textAlign = Paint.Align.LEFT
            textSize = 28f * textScale
        }
        val levelPaint = Paint().apply {
            color = Color.rgb(180, 180, 180)
            typeface = Typeface.MONOSPACE
            isAntiAlias = false
            textAlign = Paint.Align.LEFT
            textSize = 22f * textScale
        }
        val costPaint = Paint().apply {
            color = Color.rgb(255, 215, 0) // Gold
            typeface = Typeface.MONOSPACE
            isAntiAlias = false
            textAlign = Paint.Align.RIGHT
            textSize = 24f * textScale
        }

        // Upgrade buttons form a column from 82% to 94% of the screen width.
        upgradeBtnW = screenWidth * 0.12f
        upgradeBtnX = screenWidth * 0.82f

        for ((i, talent) in TalentSystem.Talent.values().withIndex()) {
            // Row tops step by height plus spacing. For example, the row at index 2 starts at 480
            // + 2 × 282.3 = 1044.6 on a 1920-tall screen.
            val rowY = startY + i * (upgradeRowH + rowSpacing)
            // The row top is saved so `getUpgradeTalentPressed` can rebuild the button rectangles
            // without redrawing.
            upgradeRowY[i] = rowY

            // Row background
            paint.color = Color.argb(100, 40, 40, 60)
            canvas.drawRect(px * 4, rowY, screenWidth - px * 4, rowY + upgradeRowH, paint)
            // Border
            paint.color = Color.rgb(80, 80, 100)
            canvas.drawRect(px * 4, rowY, screenWidth - px * 4, rowY + px, paint)
            canvas.drawRect(px * 4, rowY + upgradeRowH - px, screenWidth - px * 4, rowY + upgradeRowH, paint)

            // Talent name + description
            val level = talentSystem.getLevel(talent)
            canvas.drawText(talent.displayName, px * 8, rowY + upgradeRowH * 0.40f, namePaint)
            val descPaint = Paint().apply {
                color = Color.rgb(150, 150, 170)
                typeface = Typeface.MONOSPACE
                isAntiAlias = false
                textAlign = Paint.Align.LEFT
                textSize = 18f * textScale
            }
            canvas.drawText(talent.description, px * 8, rowY + upgradeRowH * 0.40f + descPaint.textSize * 1.3f, descPaint)

            // Level bars (small squares)
            val blockSize = px * 2.5f
            val barY = rowY + upgradeRowH * 0.55f
            // Draws one block per possible level, green for levels already reached and grey for
            // the rest. A talent at level 2 of 5 shows two green blocks and three grey ones.
            for (j in 0 until talent.maxLevel) {
                val bx = px * 8 + j * (blockSize + px)
                paint.color = if (j < level) Color.rgb(50, 200, 50) else Color.rgb(60, 60, 60)
                canvas.drawRect(bx, barY, bx + blockSize, barY + blockSize, paint)
            }
            canvas.drawText("LVL $level/${talent.maxLevel}", px * 8, barY + blockSize + levelPaint.textSize + px, levelPaint)

            // Cost + upgrade button
            val cost = talentSystem.getCostForNextLevel(talent)
            // A cost of zero or less is treated as fully upgraded and takes the max-level branch.
            if (cost > 0) {
                canvas.drawText("$cost XP", upgradeBtnX - px * 2, rowY + upgradeRowH * 0.55f, costPaint)

                // Upgrade button
                val canAfford = talentSystem.canUpgrade(talent)
                paint.color = if (canAfford) Color.rgb(50, 160, 50) else Color.rgb(80, 80, 80)
                val btnH = upgradeRowH * 0.5f
                // The button is half the row's height and vertically centered in it. For a 268.8
                // row it starts 67.2 below the row top.
                val btnY = rowY + (upgradeRowH - btnH) / 2
                canvas.drawRect(upgradeBtnX, btnY, upgradeBtnX + upgradeBtnW, btnY + btnH, paint)

                val btnTPaint = Paint().apply {
                    color = if (canAfford) Color.WHITE else Color.rgb(120, 120, 120)
                    typeface = Typeface.MONOSPACE
                    isFakeBoldText = true
                    isAntiAlias = false
                    textAlign = Paint.Align.CENTER
                    textSize = btnH * 0.45f
                }
                canvas.drawText("UP", upgradeBtnX + upgradeBtnW / 2, btnY + btnH * 0.65f, btnTPaint)
            } else {
                // MAX level
                val maxPaint = Paint().apply {
                    color = Color.rgb(255, 215, 0)
                    typeface = Typeface.MONOSPACE
                    isFakeBoldText = true
                    isAntiAlias = false
                    textAlign = Paint.Align.CENTER
                    textSize = 24f * textScale
                }
                canvas.drawText("MAX", upgradeBtnX + upgradeBtnW / 2, rowY + upgradeRowH * 0.60f, maxPaint)
            }
        }

        // Close button (X) in top-right
        upgradeCloseSize = px * 8
        // The close box is 8 pixel units square, 4 units from the top-right corner. It is written
        // to fields that `drawInfoScreen` also writes.
        upgradeCloseX = screenWidth - upgradeCloseSize - px * 4
        upgradeCloseY = px * 4
        paint.color = Color.rgb(180, 50, 50)
        canvas.drawRect(upgradeCloseX, upgradeCloseY, upgradeCloseX + upgradeCloseSize, upgradeCloseY + upgradeCloseSize, paint)
        val closePaint = Paint().apply {
            color = Color.WHITE
            typeface = Typeface.MONOSPACE
            isFakeBoldText = true
            isAntiAlias = false
            textAlign = Paint.Align.CENTER
            textSize = upgradeCloseSize * 0.7f
        }
        // The X baseline sits at 75% of the box height so the glyph looks centered.
        canvas.drawText("X", upgradeCloseX + upgradeCloseSize / 2, upgradeCloseY + upgradeCloseSize * 0.75f, closePaint)
    }

    // ---- Game Over Screen ----
    fun drawGameOver(canvas: Canvas, score: Int, highScore: Int, xpEarned: Int = 0) {
        // Dark overlay
        canvas.drawRect(0f, 0f, screenWidth, screenHeight, overlayPaint)

        // Draws a dimmed overlay with a game-over heading, separator, score, high-score or
        // new-record line, an optional XP line and a replay button, stacked sp = 12 pixel units
        // apart.
        val cx = screenWidth / 2f
        val px = pixelSize
        val textScale = minOf(screenWidth, screenHeight) / 800f
        val sp = px * 12

        // Scale text sizes with screen dimensions
        gameOverTextPaint.textSize = 72f * textScale
        // These shared paints are resized on every call, overwriting the sizes `init` gave them.
        gameOverShadowPaint.textSize = 72f * textScale
        centerTextPaint.textSize = 52f * textScale
        highScoreTextPaint.textSize = 36f * textScale
        val xpSize = 32f * textScale
        val replayW = screenWidth * 0.4f
        val replayH = minOf(screenWidth, screenHeight) * 0.08f

        // XP line extra space
        val xpGap = if (xpEarned > 0) xpSize + sp else 0f

        // Center the whole block (texts + button) vertically
        val gameOverY = (screenHeight - gameOverTextPaint.textSize - sp - centerTextPaint.textSize
            - sp - highScoreTextPaint.textSize - sp - xpGap - replayH) / 2f

        // "GAME OVER" text with shadow
        canvas.drawText("GAME OVER", cx + 4f, gameOverY + 4f, gameOverShadowPaint)
        // gameOverY centers the block from the text sizes, gaps and button height. At 1080×1920
        // with XP earned, the subtracted terms total 669.6, so the heading baseline sits at (1920
        // − 669.6) / 2 = 625.2.
        canvas.drawText("GAME OVER", cx, gameOverY, gameOverTextPaint)

        // Red separator line
        val lineY = gameOverY + sp
        // Every later element is placed exactly sp below the one before, independent of its own
        // text size.
        paint.color = Color.rgb(180, 50, 50)
        val lineW = screenWidth * 0.3f
        canvas.drawRect(cx - lineW / 2f, lineY, cx + lineW / 2f, lineY + px, paint)

        // Current score
        val scoreY = lineY + sp
        centerTextPaint.color = Color.WHITE
        canvas.drawText("PUNKTE: $score", cx, scoreY, centerTextPaint)

        // High score
        val highY = scoreY + sp
        // `>=` also counts a tie, and the case where the caller has already raised highScore to
        // this score, as a new record.
        if (score >= highScore) {
            canvas.drawText("NEUER HIGHSCORE!", cx, highY, highScoreTextPaint)
        } else {
            canvas.drawText("REKORD: $highScore", cx, highY, highScoreTextPaint)
        }

        // XP earned
        val xpY = highY + sp
        if (xpEarned > 0) {
            val xpPaint = Paint().apply {
                color = Color.rgb(100, 200, 255)
                typeface = Typeface.MONOSPACE
                isFakeBoldText = true
                isAntiAlias = false
                textAlign = Paint.Align.CENTER
                textSize = xpSize
            }
            canvas.drawText("+$xpEarned XP VERDIENT!", cx, xpY, xpPaint)
        }

        // Play again button
        val replayY = if (xpEarned > 0) xpY + sp else highY + sp
        // The button follows the XP line only when XP was earned. Otherwise it takes that slot
        // directly below the high-score line.
        val replayX = cx - replayW / 2f
        paint.color = Color.rgb(30, 100, 30)
        canvas.drawRect(replayX - px * 3, replayY - px * 3,
                       replayX + replayW + px * 3, replayY + replayH + px * 3, paint)
        canvas.drawRect(replayX, replayY, replayX + replayW, replayY + replayH, buttonPaint)
        // The label size and 63% baseline are tied to the button height, so the text stays inside
        // it at any screen size.
        buttonTextPaint.textSize = replayH * 0.45f
        canvas.drawText("NOCHMAL SPIELEN", cx, replayY + replayH * 0.63f, buttonTextPaint)
    }

    // ---- Touch handling ----
    fun isStartButtonPressed(x: Float, y: Float): Boolean {
        // Bounds are inclusive on all four sides. Before the first `drawReady` the rectangle is
        // all zeros, so only a touch at exactly (0, 0) matches.
        return x >= startBtnX && x <= startBtnX + startBtnW &&
               y >= startBtnY && y <= startBtnY + startBtnH
    }

    fun isUpgradeButtonPressed(x: Float, y: Float): Boolean {
        return x >= upgradePlusBtnX && x <= upgradePlusBtnX + upgradePlusBtnSize &&
               y >= upgradePlusBtnY && y <= upgradePlusBtnY + upgradePlusBtnSize
    }

    /**
     * Checks geometry only, using row positions and the button column from the last
     * `drawUpgradeScreen`. It returns the first talent whose button rectangle contains the point,
     * or null if there is none.
     */
    fun getUpgradeTalentPressed(x: Float, y: Float): TalentSystem.Talent? {
        for ((i, talent) in TalentSystem.Talent.values().withIndex()) {
            val rowY = upgradeRowY[i]
            val btnH = upgradeRowH * 0.5f
            val btnY = rowY + (upgradeRowH - btnH) / 2
            if (x >= upgradeBtnX && x <= upgradeBtnX + upgradeBtnW &&
                y >= btnY && y <= btnY + btnH) {
                return talent
            }
        }
        return null
    }

    /**
     * The close rectangle is shared with `drawInfoScreen`, so this answers for whichever of the
     * two screens drew its close box last.
     */
    fun isUpgradeClosePressed(x: Float, y: Float): Boolean {
        return x >= upgradeCloseX && x <= upgradeCloseX + upgradeCloseSize &&
               y >= upgradeCloseY && y <= upgradeCloseY + upgradeCloseSize
    }

    fun isPauseButtonPressed(x: Float, y: Float): Boolean {
        return x >= pauseBtnX && x <= pauseBtnX + pauseBtnSize &&
               y >= pauseBtnY && y <= pauseBtnY + pauseBtnSize
    }

    fun isShopButtonPressed(x: Float, y: Float): Boolean {
        return x >= shopBtnX && x <= shopBtnX + shopBtnSize &&
               y >= shopBtnY && y <= shopBtnY + shopBtnSize
    }

    // ---- Info / Help Screen ----
    private var infoBtnX = 0f
    /**
     * The help button's rectangle is written by `drawPlaying` and read by `isInfoButtonPressed`.
     */
    private var infoBtnY = 0f
    private var infoBtnSize = 0f

    /**
     * Draws a nearly opaque help page: a title, an evenly spaced list of item rows each with a
     * color swatch, name and description, and a close box.
     */
    fun drawInfoScreen(canvas: Canvas) {
        paint.color = Color.argb(230, 10, 10, 20)
        canvas.drawRect(0f, 0f, screenWidth, screenHeight, paint)

        val cx = screenWidth / 2f
        val px = pixelSize
        val textScale = minOf(screenWidth, screenHeight) / 800f
        val margin = screenWidth * 0.06f

        // Title
        val titlePaint = Paint().apply {
            color = Color.rgb(60, 200, 255)
            typeface = Typeface.MONOSPACE
            isFakeBoldText = true
            isAntiAlias = false
            textAlign = Paint.Align.CENTER
            textSize = 40f * textScale
        }
        val titleY = screenHeight * 0.06f
        canvas.drawText("HILFE - ITEMS", cx, titleY, titlePaint)

        // The list is rebuilt on every call. Its length sets the row height below.
        val items = listOf(
            HelpEntry("MUENZE",          "+10 XP und 50 Punkte",               Color.rgb(255, 200, 40)),
            HelpEntry("EDELSTEIN",        "+25 XP und 100 Punkte",              Color.rgb(50, 180, 220)),
            HelpEntry("WESTE",            "Absorbiert 1 Treffer - Set-Teil",    Color.rgb(50, 110, 220)),
            HelpEntry("HUT",              "Absorbiert 1 Treffer - Set-Teil",    Color.rgb(210, 50, 50)),
            HelpEntry("SCHUHE / HOSE",    "Set-Teile fuer Raketenrucksack",     Color.rgb(180, 80, 30)),
            HelpEntry("ROLLSCHUHE",       "3x schneller zurueck - zaehlt als Schuhe", Color.rgb(220, 40, 40)),
            HelpEntry("PERUECKE / PUNK",  "Kosmetik - zaehlt als Hut",          Color.rgb(240, 200, 60)),
            HelpEntry("FLUEGEL",          "Nach Sprung langsam gleiten!",       Color.rgb(180, 200, 240)),
            HelpEntry("STERN",            "5 Sekunden unverwundbar!",           Color.rgb(255, 220, 50)),
            HelpEntry("VOLLES SET",       "Hut+Weste+Schuhe+Hose = Rakete!",   Color.rgb(200, 50, 30)),
            HelpEntry("RAKETE+FLUEGEL",   "Super-Gleiten - kaum Gravity!",     Color.rgb(255, 150, 50))
        )

        val namePaint = Paint().apply {
            color = Color.WHITE
            typeface = Typeface.MONOSPACE
            isFakeBoldText = true
            isAntiAlias = false
            textAlign = Paint.Align.LEFT
            textSize = 30f * textScale
        }
        val descPaint = Paint().apply {
            color = Color.rgb(200, 200, 210)
            typeface = Typeface.MONOSPACE
            isAntiAlias = false
            textAlign = Paint.Align.LEFT
            textSize = 24f * textScale
        }

        val listTopY = titleY + px * 6
        // Rows share the space from listTopY down to 85% of the height. At 1920 tall and px 6.75
        // that is (1632 − 155.7) / 11 ≈ 134.2 per row.
        val rowH = (screenHeight * 0.85f - listTopY) / items.size  // evenly distributed
        val iconSize = rowH * 0.6f             // icon size scales with row height
        val iconPad = px * 2

        for ((i, entry) in items.withIndex()) {
            val y = listTopY + i * rowH

            // Alternate row background
            if (i % 2 == 0) {
                // Even and odd rows get slightly different translucent fills to separate
                // neighboring entries.
                paint.color = Color.argb(60, 40, 40, 70)
            } else {
                paint.color = Color.argb(40, 30, 30, 50)
            }
            canvas.drawRect(margin, y, screenWidth - margin, y + rowH, paint)

            // Color swatch icon (centered in the row)
            val swatchY = y + (rowH - iconSize) / 2f
            // The swatch is 60% of the row height and centered vertically within the row.
            paint.color = entry.color
            canvas.drawRect(margin + iconPad, swatchY,
                margin + iconPad + iconSize, swatchY + iconSize, paint)

            // Name + description
            val textStartX = margin + iconPad + iconSize + px * 3
            // The name and description baselines sit at 40% and 78% of the row height.
            canvas.drawText(entry.name, textStartX, y + rowH * 0.40f, namePaint)
            canvas.drawText(entry.desc, textStartX, y + rowH * 0.78f, descPaint)
        }

        // Close button (X)
        upgradeCloseSize = px * 10
        // This reuses the upgrade screen's close fields with a larger 10-unit box placed 2 units
        // from the top, so `isUpgradeClosePressed` detects this box too.
        upgradeCloseX = screenWidth - upgradeCloseSize - px * 4
        upgradeCloseY = px * 2
        paint.color = Color.rgb(180, 50, 50)
        canvas.drawRect(upgradeCloseX, upgradeCloseY,
            upgradeCloseX + upgradeCloseSize, upgradeCloseY + upgradeCloseSize, paint)
        // A lighter strip 1.5 units tall along the top edge gives the box a highlight.
        paint.color = Color.rgb(220, 70, 70)
        canvas.drawRect(upgradeCloseX, upgradeCloseY,
            upgradeCloseX + upgradeCloseSize, upgradeCloseY + px * 1.5f, paint)
        val closePaint = Paint().apply {
            color = Color.WHITE
            typeface = Typeface.MONOSPACE
            isFakeBoldText = true
            isAntiAlias = false
            textAlign = Paint.Align.CENTER
            textSize = upgradeCloseSize * 0.6f
        }
        canvas.drawText("X", upgradeCloseX + upgradeCloseSize / 2,
            upgradeCloseY + upgradeCloseSize * 0.70f, closePaint)
    }

    fun isInfoButtonPressed(x: Float, y: Float): Boolean {
        return x >= infoBtnX && x <= infoBtnX + infoBtnSize &&
               y >= infoBtnY && y <= infoBtnY + infoBtnSize
    }

    // ---- Countdown Overlay ----
    fun drawCountdown(canvas: Canvas, seconds: Int) {
        // Semi-transparent overlay so game is visible
        paint.color = Color.argb(150, 0, 0, 0)
        canvas.drawRect(0f, 0f, screenWidth, screenHeight, paint)

        val textScale = minOf(screenWidth, screenHeight) / 800f
        // Negative values show the pause label, positive values show the number, and exactly zero
        // shows the start cue.
        val text = when {
            seconds < 0  -> "PAUSE"
            seconds > 0  -> "$seconds"
            else         -> "LOS!"
        }

        val countPaint = Paint().apply {
            color = Color.WHITE
            typeface = Typeface.MONOSPACE
            isFakeBoldText = true
            isAntiAlias = false
            textAlign = Paint.Align.CENTER
            textSize = 120f * textScale
        }
        val shadowPaint = Paint().apply {
            color = Color.rgb(40, 40, 40)
            typeface = Typeface.MONOSPACE
            isFakeBoldText = true
            isAntiAlias = false
            textAlign = Paint.Align.CENTER
            textSize = 120f * textScale
        }

        // The shadow is drawn 4 right and 4 down before the main text, centered on the screen.
        canvas.drawText(text, screenWidth / 2f + 4f, screenHeight / 2f + 4f, shadowPaint)
        canvas.drawText(text, screenWidth / 2f, screenHeight / 2f, countPaint)
    }

    // ---- Pixel Heart with quarter support (4 quarters per heart) ----
    // quarters: 4=full, 3=three quarters, 2=half, 1=quarter, 0=empty
    private fun drawPixelHeartQuarters(canvas: Canvas, x: Float, y: Float, px: Float, quarters: Int) {
        // Lights the cell groups cumulatively. Quarter 1 fills columns 3–6 of rows 1–2 and columns
        // 4–5 of row 0, and quarter 2 fills the remaining upper cells. Quarter 3 fills columns 1–2
        // of row 3 and column 2 of row 4, and quarter 4 fills the rest, so quarters = 2 gives a
        // red top and a grey bottom.
        val off = Color.rgb(60, 60, 60)

        // Determine colors per pixel zone based on quarters remaining
        val topLeft  = if (quarters >= 1) heartRed else off
        val topRight = if (quarters >= 2) heartRed else off
        val lowLeft  = if (quarters >= 3) heartDark else off
        val lowRight = if (quarters >= 4) heartDark else off

        // Heart shape (pixel grid):
        // Row 0: . X X . X X . .
        // Row 1: X X X X X X X .
        // Row 2: X X X X X X X .
        // Row 3: . X X X X X . .
        // Row 4: . . X X X . . .
        // Row 5: . . . X . . . .

        drawPixel(canvas, x, px, y, 1, 0, topRight)
        // Each call paints one cell of the 7×6 grid. x and y are the heart's top-left corner.
        drawPixel(canvas, x, px, y, 2, 0, topRight)
        drawPixel(canvas, x, px, y, 4, 0, topLeft)
        drawPixel(canvas, x, px, y, 5, 0, topLeft)

        drawPixel(canvas, x, px, y, 0, 1, topRight)
        drawPixel(canvas, x, px, y, 1, 1, topRight)
        drawPixel(canvas, x, px, y, 2, 1, topRight)
        drawPixel(canvas, x, px, y, 3, 1, topLeft)
        drawPixel(canvas, x, px, y, 4, 1, topLeft)
        drawPixel(canvas, x, px, y, 5, 1, topLeft)
        drawPixel(canvas, x, px, y, 6, 1, topLeft)

        drawPixel(canvas, x, px, y, 0, 2, topRight)
        drawPixel(canvas, x, px, y, 1, 2, topRight)
        drawPixel(canvas, x, px, y, 2, 2, topRight)
        drawPixel(canvas, x, px, y, 3, 2, topLeft)
        drawPixel(canvas, x, px, y, 4, 2, topLeft)
        drawPixel(canvas, x, px, y, 5, 2, topLeft)
        drawPixel(canvas, x, px, y, 6, 2, topLeft)

        drawPixel(canvas, x, px, y, 1, 3, lowLeft)
        drawPixel(canvas, x, px, y, 2, 3, lowLeft)
        drawPixel(canvas, x, px, y, 3, 3, lowRight)
        drawPixel(canvas, x, px, y, 4, 3, lowRight)
        drawPixel(canvas, x, px, y, 5, 3, lowRight)

        drawPixel(canvas, x, px, y, 2, 4, lowLeft)
        drawPixel(canvas, x, px, y, 3, 4, lowRight)
        drawPixel(canvas, x, px, y, 4, 4, lowRight)

        drawPixel(canvas, x, px, y, 3, 5, lowRight)
    }

    /**
     * Cell (col, row) spans px × px starting at origin + index × px, so adjacent cells meet
     * without gaps. It changes the shared paint's color.
     */
    private fun drawPixel(canvas: Canvas, originX: Float, px: Float, originY: Float, col: Int, row: Int, color: Int) {
        paint.color = color
        canvas.drawRect(
            originX + col * px,
            originY + row * px,
            originX + (col + 1) * px,
            originY + (row + 1) * px,
            paint
        )
    }
}
