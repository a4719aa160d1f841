/*
 * Simulates and draws the player's pixel-art dinosaur. init sizes everything from the screen,
 * jump, duck and standUp change the pose, update advances physics, timers and animation once per
 * frame, and draw paints the current pose and then the items being worn. All geometry is measured
 * in pixelSize, one eightieth of the shorter screen side, so init must run before anything else;
 * until it does, every size and speed is zero. Callers set the public flags and timers (equipment,
 * poison, mega mode, invincibility). The private animation timers are advanced by update and read
 * by the draw helpers. A single Paint is reused for every rectangle, and its color is set just
 * before each one is drawn.
 */
package com.solrivia.dinowarrior.game

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import kotlin.math.cos
import kotlin.math.sin

/**
 * Positions use screen coordinates with y growing downward, so a negative vertical velocity moves
 * the sprite up and a larger y is closer to the ground.
 */
class Dino {
    /**
     * x and y are the top-left corner of the sprite box, which is width by height in size. Both
     * are changed by the physics in update and by duck and standUp.
     */
    var x = 0f
    var y = 0f
    var width = 0f
    var height = 0f
    /**
     * The y at which a standing sprite's feet touch the ground line. It is set by init and used as
     * the landing target in update.
     */
    var groundY = 0f

    /**
     * velocityY is positive when descending. velocityX is only used for the forward drift of a
     * jump, and it never goes below zero.
     */
    private var velocityY = 0f
    private var velocityX = 0f
    /**
     * These defaults are overwritten by init with values scaled to the screen height.
     */
    private var gravity = 2800f
    private var jumpVelocity = -1100f

    // Poison
    private val poisonColor = Color.rgb(100, 200, 40)

    // Features
    var tailLevel = 0
    /**
     * Scales both the upward launch speed and the forward drift speed of a jump, so 1.2 gives a
     * jump that is both higher and longer.
     */
    var jumpMultiplier = 1.0f

    /**
     * Only jump sets this to true. It is cleared on landing in update, or by resetPosition and
     * reset.
     */
    var isJumping = false
        private set
    /**
     * This is writable from outside. While it is true, update applies gravity but returns before
     * the landing check, the slide back to startX and the leg animation.
     */
    var isFalling = false
    var isDucking = false
        private set

    /**
     * invincibleTimer drives the blinking after a hit. invinciblePowerupTimer drives the gold glow
     * and is the only thing here that clears isInvincible, when it runs out.
     */
    var invincibleTimer = 0f
    var invinciblePowerupTimer = 0f
    var isInvincible = false

    // Equipment inventory flags
    var hasHat = false; var hasVest = false; var hasShoes = false
    /**
     * hasWig and hasMohawk hide the hat, and hasRollerskates replaces the shoes when drawing.
     * Wings, rocket pack and wig change the jump's gravity or launch speed.
     */
    var hasPants = false; var hasRocketPack = false; var hasRollerskates = false
    var hasWig = false; var hasMohawk = false; var hasWings = false

    // Poison
    var isPoisoned = false; var poisonTimer = 0f

    // Mega mode
    var isMegaMode = false; var megaModeTimer = 0f

    /**
     * Only reset clears this field; resetPosition and stripEquipment leave it unchanged.
     */
    var appleCount = 0

    /**
     * Counts only four of the nine equipment flags; the rocket pack, skates, wig, mohawk and wings
     * do not matter here.
     */
    val hasFullSet: Boolean get() = hasHat && hasVest && hasShoes && hasPants

    /**
     * tailWagTimer grows at five units per second. It is the shared clock for the tail wag, the
     * poison cloud flicker, the drips, the wig wind and the rocket flame.
     */
    private var tailWagTimer = 0f
    private var blinkTimer = 0f
    /**
     * Toggled by the hit blink in update. While it is false, draw returns at once, so nothing at
     * all is painted, poison cloud included.
     */
    private var visible = true
    private var legAnimTimer = 0f
    /**
     * Cycles through 0 to 3 while grounded. The standing and ducking poses turn it into leg
     * offsets.
     */
    private var legFrame = 0
    private var screenW = 0f

    /**
     * Anti-aliasing is off so that every drawRect keeps hard pixel edges.
     */
    private val paint = Paint().apply { isAntiAlias = false }

    private val darkGreen = Color.rgb(34, 120, 34)
    private val mainGreen = Color.rgb(56, 168, 56)
    private val lightGreen = Color.rgb(100, 200, 100)
    private val bellyColor = Color.rgb(180, 220, 140)
    private val eyeWhite = Color.WHITE
    private val eyeBlack = Color.BLACK
    private val spikeColor = Color.rgb(40, 100, 40)
    private val hatColor = Color.rgb(200, 40, 40)
    private val hatBand = Color.rgb(160, 30, 30)
    private val vestColor = Color.rgb(50, 80, 200)
    private val vestDark = Color.rgb(30, 50, 150)
    private val goldColor = Color.rgb(255, 215, 0)
    private val goldLight = Color.rgb(255, 240, 100)
    private val painRed = Color.rgb(255, 80, 80)

    // Shoes/Pants
    private val shoeColor = Color.rgb(180, 80, 30)
    private val shoeSole = Color.rgb(60, 40, 20)
    private val pantsColor = Color.rgb(60, 60, 160)
    private val pantsDark = Color.rgb(40, 40, 120)

    // Rocket Pack
    private val rocketRed = Color.rgb(200, 50, 30)
    private val rocketGray = Color.rgb(150, 150, 160)
    private val rocketFlame = Color.rgb(255, 180, 40)
    private val rocketFlameOuter = Color.rgb(255, 100, 20)

    // Wig & Mohawk
    private val wigGold = Color.rgb(240, 200, 60)
    private val wigDarkGold = Color.rgb(200, 160, 30)
    private val mohawkPink = Color.rgb(230, 50, 150)
    private val mohawkDark = Color.rgb(180, 30, 110)

    // Wings
    private val wingWhite = Color.rgb(220, 230, 255)
    private val wingLight = Color.rgb(180, 200, 240)

    // Mega Mode
    private val megaGlow = Color.rgb(255, 50, 50)
    private val megaGlowLight = Color.rgb(255, 150, 50)

    // Rollerskates
    private val rollerskateWhite = Color.rgb(240, 240, 240)
    private val rollerskateRed = Color.rgb(220, 40, 40)
    private val wheelColor = Color.rgb(60, 60, 60)

    // Ducking dimensions
    var standingHeight = 0f
    /**
     * standingHeight is 16 pixels and duckingHeight is 10. duck and standUp move y by their
     * 6-pixel difference, so the feet stay on the same baseline.
     */
    var duckingHeight = 0f

    /**
     * The size of one sprite pixel in screen units. All draw offsets and the hitbox inset are
     * multiples of it.
     */
    private var pixelSize = 0f

    val bounds: RectF
        get() {
            // The hitbox is the sprite box shrunk by one pixelSize on every side. It comes from x,
            // y, width and height only, so the doubled drawing of mega mode does not enlarge it.
            val hitbox = pixelSize
            return RectF(x + hitbox, y + hitbox, x + width - hitbox, y + height - hitbox)
        }

    /**
     * The resting horizontal position. After a jump's forward drift, update slides x back to this
     * value.
     */
    private var startX = 0f

    /**
     * All sizes derive from the screen. For a 1920 by 1080 screen: pixelSize is 13.5, width is
     * 162, standingHeight is 216 and duckingHeight is 135. startX is 345.6 and groundY is 842.4
     * minus 216, which is 626.4. gravity is 2700 and jumpVelocity is minus 918. The forward speed
     * is 576 and the return speed is 384.
     */
    fun init(screenWidth: Float, screenHeight: Float) {
        val unit = minOf(screenWidth, screenHeight)
        pixelSize = unit / 80f
        width = pixelSize * 12
        standingHeight = pixelSize * 16
        duckingHeight = pixelSize * 10
        height = standingHeight
        startX = screenWidth * 0.18f
        x = startX
        groundY = screenHeight * 0.78f - standingHeight
        y = groundY
        gravity = screenHeight * 2.5f
        jumpVelocity = -(screenHeight * 0.85f)
        screenW = screenWidth
        // Forward and return speeds scale with the screen width, so a jump covers the same
        // fraction of the screen on any device.
        jumpForwardSpeed = screenWidth * 0.30f
        returnSpeed = screenWidth * 0.20f
    }

    private var jumpForwardSpeed = 0f
    private var returnSpeed = 0f

    /**
     * A jump starts only from the grounded, upright state. With both the rocket pack and poison
     * the modifiers multiply to 1.35 times 0.6, which is 0.81 of the normal launch. On the
     * 1080-high screen without modifiers, velocityY is minus 918, reaching an apex of about 156
     * units after 0.34 seconds.
     */
    fun jump() {
        if (!isJumping && !isFalling && !isDucking) {
            isJumping = true
            val rocketMod = if (hasRocketPack) 1.35f else 1f
            val poisonMod = if (isPoisoned) 0.6f else 1f
            velocityY = jumpVelocity * jumpMultiplier * rocketMod * poisonMod
            velocityX = jumpForwardSpeed * jumpMultiplier * rocketMod * poisonMod
        }
    }

    /**
     * Ducking is only allowed on the ground and not while jumping. The sprite shrinks from the
     * top: y moves down by 6 pixels and the height drops to 10 pixels, so the bottom edge, and
     * with it the bottom of the hitbox, stays in place.
     */
    fun duck() {
        if (!isJumping && !isFalling && !isDucking) {
            isDucking = true
            y += standingHeight - duckingHeight
            height = duckingHeight
        }
    }

    /**
     * Exactly reverses duck, and does nothing if the sprite is not ducking. Calling it twice
     * cannot move y twice, because the isDucking check guards it.
     */
    fun standUp() {
        if (isDucking) {
            isDucking = false
            y -= standingHeight - duckingHeight
            height = standingHeight
        }
    }

    /**
     * While this is positive, draw shows the pain pose and skips all equipment. It counts down in
     * update.
     */
    private var hitAnimTimer = 0f

    /**
     * Restarts the pain pose for 0.3 seconds. It changes no other state, and invincibility is left
     * to the caller.
     */
    fun onHit() {
        hitAnimTimer = 0.3f
    }

    /**
     * Tests all nine equipment flags before clearing them, and returns true only if at least one
     * item was worn. Mega mode, poison, timers and appleCount are left unchanged.
     */
    fun stripEquipment(): Boolean {
        val had = hasHat || hasVest || hasShoes || hasPants || hasRocketPack ||
                hasRollerskates || hasWig || hasMohawk || hasWings
        hasHat = false; hasVest = false; hasShoes = false
        hasPants = false; hasRocketPack = false; hasRollerskates = false; hasWig = false; hasMohawk = false; hasWings = false
        return had
    }

    /**
     * Expects dt in seconds. The timers run first, then the vertical and horizontal physics, then
     * the slide back to startX, and last the leg animation. The isFalling early return inside the
     * physics block skips everything after it.
     */
    fun update(dt: Float) {
        // Toggles visibility whenever more than 0.1 seconds have gathered on blinkTimer, so the
        // sprite flickers about five times per second. When the timer expires, visible is forced
        // back to true so the sprite cannot stay hidden.
        if (invincibleTimer > 0) {
            invincibleTimer -= dt; blinkTimer += dt
            if (blinkTimer > 0.1f) { blinkTimer = 0f; visible = !visible }
            if (invincibleTimer <= 0f) { invincibleTimer = 0f; visible = true }
        }
        if (invinciblePowerupTimer > 0) {
            invinciblePowerupTimer -= dt
            // glowTimer only advances while the powerup runs, so the glow flash freezes between
            // powerups.
            glowTimer += dt
            if (invinciblePowerupTimer <= 0f) { invinciblePowerupTimer = 0f; isInvincible = false }
        }
        // Poison and mega mode each end when their timer crosses zero. The flag is cleared in the
        // same step, and the timer is clamped to zero so it stays idle afterwards.
        if (poisonTimer > 0) { poisonTimer -= dt; if (poisonTimer <= 0f) { poisonTimer = 0f; isPoisoned = false } }
        if (megaModeTimer > 0) { megaModeTimer -= dt; if (megaModeTimer <= 0f) { megaModeTimer = 0f; isMegaMode = false } }

        if (hitAnimTimer > 0) hitAnimTimer -= dt

        // This advances on every frame in every state, so the tail and the other effects keep
        // animating while airborne.
        tailWagTimer += dt * 5f

        if (isJumping || isFalling) {
            // Reduced gravity applies only while descending, which is when velocityY is positive;
            // the rise is unchanged. The branches are checked in order, so wings with the rocket
            // pack give 0.2, wings alone give 0.4, and the wig gives 0.7 only without wings. With
            // wings on the 1080-high screen the fall uses 1080 instead of 2700.
            val effectiveGravity = when {
                hasWings && hasRocketPack && velocityY > 0 -> gravity * 0.2f
                hasWings && velocityY > 0 -> gravity * 0.4f
                hasWig && velocityY > 0 -> gravity * 0.7f
                else -> gravity
            }
            velocityY += effectiveGravity * dt
            y += velocityY * dt

            // Forward movement while jumping, slowing down over time
            if (isJumping && velocityX > 0) {
                // The forward drift loses 1.5 times jumpForwardSpeed each second, so an unmodified
                // jump drifts for two thirds of a second. On the 1920-wide screen that is about
                // 576 squared over 1728, or 192 units. The right edge is then clamped to 85
                // percent of the screen width.
                x += velocityX * dt
                velocityX -= jumpForwardSpeed * 1.5f * dt
                if (velocityX < 0f) velocityX = 0f
                // Clamp right side
                if (x + width > screenW * 0.85f) x = screenW * 0.85f - width
            }

            // A falling sprite never lands here: it keeps accelerating downward until the caller
            // changes its state.
            if (isFalling) return
            // If the sprite is ducking, the landing y is 6 pixels lower, matching the shift made
            // by duck. Landing snaps y to the ground and zeroes both velocities, which ends the
            // jump.
            val currentGroundY = if (isDucking) groundY + (standingHeight - duckingHeight) else groundY
            if (y >= currentGroundY) {
                y = currentGroundY; velocityY = 0f; velocityX = 0f; isJumping = false
            }
        }

        // Return to start x position when grounded
        if (!isJumping && !isFalling && x > startX + 1f) {
            // Once grounded, the sprite slides left until it is within one unit of startX, and is
            // clamped so it never passes it. Roller skates triple the slide speed: 1152 instead of
            // 384 units per second on the 1920-wide screen.
            val slideSpeed = if (hasRollerskates) returnSpeed * 3f else returnSpeed
            x -= slideSpeed * dt
            if (x < startX) x = startX
        }

        if (!isJumping && !isFalling) {
            legAnimTimer += dt
            // The leg frame advances every 0.12 seconds, or every 0.3 seconds on skates, so a full
            // four-frame stride takes 0.48 or 1.2 seconds.
            val legSpeed = if (hasRollerskates) 0.3f else 0.12f
            if (legAnimTimer > legSpeed) { legAnimTimer = 0f; legFrame = (legFrame + 1) % 4 }
        }
    }

    /**
     * The gold glow flashes from this timer, which advances only while the powerup timer is
     * positive.
     */
    private var glowTimer = 0f

    /**
     * Drawing happens in layers. The poison cloud and drips come first and are not scaled. Then
     * mega mode, if active, doubles the canvas around the bottom center. Then the invincibility
     * glow is drawn behind the body, then one body pose, then the equipment. The order matters
     * because later rectangles cover earlier ones.
     */
    fun draw(canvas: Canvas) {
        if (!visible) return
        val p = pixelSize

        // Toxic cloud
        if (isPoisoned) {
            // tailWagTimer times 4 moves 20 units per second, so the cloud's two shades swap every
            // 0.05 seconds. The cloud is 5 pixels wide and centered over the sprite, starting 7
            // pixels above y, with dark cut-outs drawn over it.
            val poisonBobble = (tailWagTimer * 4f).toInt() % 2 == 0
            val cx = x + width / 2 - p * 2.5f
            val cy = y - p * 7f
            paint.color = if (poisonBobble) Color.rgb(180, 50, 220) else Color.rgb(140, 30, 180)
            canvas.drawRect(cx + p, cy, cx + p * 4, cy + p, paint)
            canvas.drawRect(cx, cy + p, cx + p * 5, cy + p * 2, paint)
            canvas.drawRect(cx, cy + p * 2, cx + p * 5, cy + p * 3, paint)
            paint.color = Color.rgb(30, 5, 40)
            canvas.drawRect(cx + p * 0.5f, cy + p * 2, cx + p * 1.5f, cy + p * 3, paint)
            canvas.drawRect(cx + p * 3.5f, cy + p * 2, cx + p * 4.5f, cy + p * 3, paint)
            paint.color = if (poisonBobble) Color.rgb(180, 50, 220) else Color.rgb(140, 30, 180)
            canvas.drawRect(cx + p, cy + p * 3, cx + p * 4, cy + p * 4, paint)
            paint.color = Color.rgb(30, 5, 40)
            canvas.drawRect(cx + p * 1.5f, cy + p * 3, cx + p * 2, cy + p * 4, paint)
            canvas.drawRect(cx + p * 3, cy + p * 3, cx + p * 3.5f, cy + p * 4, paint)
            paint.color = Color.rgb(160, 40, 200)
            // tailWagTimer times 3 moves 15 units per second, so one drip below the feet is shown
            // at a time. Its position changes every fifteenth of a second through four spots.
            val drip = (tailWagTimer * 3f).toInt() % 4
            if (drip == 0) canvas.drawRect(x + p * 2, y + height, x + p * 3, y + height + p * 2, paint)
            if (drip == 1) canvas.drawRect(x + p * 6, y + height, x + p * 7, y + height + p * 3, paint)
            if (drip == 2) canvas.drawRect(x + p * 4, y + height + p, x + p * 5, y + height + p * 2, paint)
            if (drip == 3) canvas.drawRect(x + p * 9, y + height, x + p * 10, y + height + p, paint)
        }

        // Mega mode scale
        if (isMegaMode) { canvas.save(); canvas.scale(2f, 2f, x + width / 2, y + height) }

        // Invincible glow
        if (isInvincible) drawInvincibleGlow(canvas, p)

        // Only one pose is drawn, chosen in priority order: a hit beats ducking, ducking beats
        // jumping, and jumping beats standing. While rising, when velocityY is below zero, the
        // upward pose is used. A sprite that is falling but not jumping is drawn standing.
        if (hitAnimTimer > 0) {
            drawPainPose(canvas, p)
        } else if (isDucking) {
            drawDucking(canvas, p)
        } else if (isJumping) {
            if (velocityY < 0) drawJumpingUp(canvas, p) else drawJumpingDown(canvas, p)
        } else {
            drawStanding(canvas, p)
        }

        // Equipment is hidden during the pain pose. The wig and the mohawk each hide the hat, and
        // skates replace shoes. The wings and rocket pack come last, so they appear on top of the
        // body.
        if (hitAnimTimer <= 0) {
            if (hasHat && !hasWig && !hasMohawk) drawHat(canvas, p)
            if (hasWig) drawWig(canvas, p)
            if (hasMohawk) drawMohawk(canvas, p)
            if (hasShoes && !hasRollerskates) drawShoes(canvas, p)
            if (hasRollerskates) drawRollerskates(canvas, p)
            if (hasPants) drawPants(canvas, p)
            if (hasWings) drawWings(canvas, p)
            if (hasRocketPack) drawRocketPack(canvas, p)
        }

        // Undoes the save and scale done for mega mode. The scale pivots on the bottom center of
        // the sprite, so the enlarged sprite keeps its feet on the same spot. Every change to the
        // canvas made in between is discarded here.
        if (isMegaMode) canvas.restore()
    }

    /**
     * The shoes sit at fixed rows 14 and 15 below y, under columns 1 to 2 and 5 to 6, whatever the
     * pose or leg frame.
     */
    private fun drawShoes(canvas: Canvas, p: Float) {
        val bx = x; val by = y; val footY = by + 14 * p
        drawPixel(canvas, bx + 1 * p, footY, shoeColor); drawPixel(canvas, bx + 2 * p, footY, shoeColor)
        drawPixel(canvas, bx + 1 * p, footY + p, shoeSole); drawPixel(canvas, bx + 2 * p, footY + p, shoeSole)
        drawPixel(canvas, bx + 5 * p, footY, shoeColor); drawPixel(canvas, bx + 6 * p, footY, shoeColor)
        drawPixel(canvas, bx + 5 * p, footY + p, shoeSole); drawPixel(canvas, bx + 6 * p, footY + p, shoeSole)
    }

    /**
     * Not drawn while ducking. Rows 11 to 13 get two outer pixels of light color and two inner
     * pixels of dark color. Row 11 is then redrawn as a dark waistband with one gold pixel.
     */
    private fun drawPants(canvas: Canvas, p: Float) {
        val bx = x; val by = y
        if (isDucking) return
        for (row in 11..13) {
            drawPixel(canvas, bx + 2 * p, by + row * p, pantsColor)
            drawPixel(canvas, bx + 3 * p, by + row * p, pantsDark)
            drawPixel(canvas, bx + 4 * p, by + row * p, pantsDark)
            drawPixel(canvas, bx + 5 * p, by + row * p, pantsColor)
        }
        drawPixel(canvas, bx + 2 * p, by + 11 * p, pantsDark)
        drawPixel(canvas, bx + 3 * p, by + 11 * p, goldColor)
        drawPixel(canvas, bx + 4 * p, by + 11 * p, pantsDark)
        drawPixel(canvas, bx + 5 * p, by + 11 * p, pantsDark)
    }

    /**
     * Not drawn while ducking. The pack sits one and two pixels left of x at rows 6 to 9. The
     * flame below it appears only while jumping. Its extra tip flickers on tailWagTimer times 10,
     * which changes every fiftieth of a second.
     */
    private fun drawRocketPack(canvas: Canvas, p: Float) {
        val bx = x; val by = y
        if (isDucking) return
        drawPixel(canvas, bx - 1 * p, by + 6 * p, rocketGray); drawPixel(canvas, bx - 1 * p, by + 7 * p, rocketRed)
        drawPixel(canvas, bx - 2 * p, by + 7 * p, rocketRed); drawPixel(canvas, bx - 1 * p, by + 8 * p, rocketRed)
        drawPixel(canvas, bx - 2 * p, by + 8 * p, rocketRed); drawPixel(canvas, bx - 1 * p, by + 9 * p, rocketRed)
        drawPixel(canvas, bx - 2 * p, by + 9 * p, rocketGray)
        if (isJumping) {
            drawPixel(canvas, bx - 1 * p, by + 10 * p, rocketFlame); drawPixel(canvas, bx - 2 * p, by + 10 * p, rocketFlameOuter)
            drawPixel(canvas, bx - 1 * p, by + 11 * p, rocketFlameOuter)
            if ((tailWagTimer * 10f).toInt() % 2 == 0) {
                drawPixel(canvas, bx - 2 * p, by + 11 * p, rocketFlame); drawPixel(canvas, bx - 1 * p, by + 12 * p, rocketFlameOuter)
            }
        }
    }

    /**
     * Draws a gold cap along rows 0 and 1. Six strands then trail up and to the left from row 1,
     * each pixel stepping back by a fixed fraction of a pixel per index. Each strand has its own
     * sine phase and amplitude, so the strands sway out of step. The strands are drawn at the same
     * spot in every pose, including the duck.
     */
    private fun drawWig(canvas: Canvas, p: Float) {
        val bx = x; val by = y
        for (c in 1..7) drawPixel(canvas, bx + c * p, by + 0 * p, wigGold)
        drawPixel(canvas, bx + 1 * p, by + 1 * p, wigGold); drawPixel(canvas, bx + 7 * p, by + 1 * p, wigDarkGold)
        drawPixel(canvas, bx + 8 * p, by + 1 * p, wigGold)
        val headY = by + 1 * p
        for (r in 0..10) {
            val windOffset = sin(tailWagTimer * 1.2 + r * 0.3).toFloat() * p * 1.5f
            drawPixel(canvas, bx + 1 * p - r * p * 0.8f + windOffset, headY - r * p * 0.5f, if (r % 3 == 0) wigDarkGold else wigGold)
        }
        for (r in 0..9) {
            val windOffset = sin(tailWagTimer * 1.0 + r * 0.35 + 1.5).toFloat() * p * 1.3f
            drawPixel(canvas, bx + 2 * p - r * p * 0.7f + windOffset, headY - r * p * 0.6f, if (r % 2 == 0) wigGold else wigDarkGold)
        }
        for (r in 0..8) {
            val windOffset = sin(tailWagTimer * 0.9 + r * 0.4 + 3.0).toFloat() * p * 1.2f
            drawPixel(canvas, bx + 3 * p - r * p * 0.5f + windOffset, headY - r * p * 0.7f, wigGold)
        }
        for (r in 0..8) {
            val windOffset = sin(tailWagTimer * 1.3 + r * 0.5 + 4.5).toFloat() * p * 1.4f
            drawPixel(canvas, bx + 4 * p - r * p * 0.9f + windOffset, headY - r * p * 0.4f, if (r % 2 == 0) wigDarkGold else wigGold)
        }
        for (r in 0..6) {
            val windOffset = sin(tailWagTimer * 1.1 + r * 0.45 + 6.0).toFloat() * p * 1.0f
            drawPixel(canvas, bx + 6 * p - r * p * 0.6f + windOffset, headY - r * p * 0.5f, wigGold)
        }
        for (r in 0..12) {
            val windOffset = sin(tailWagTimer * 0.8 + r * 0.25 + 2.0).toFloat() * p * 1.8f
            drawPixel(canvas, bx + 0 * p - r * p * 0.9f + windOffset, headY - r * p * 0.3f, wigDarkGold)
        }
    }

    /**
     * A fixed pattern of pink and dark pixels rising from one pixel above y up to seven pixels
     * above it, and leaning right. It is drawn at the same offsets in every pose.
     */
    private fun drawMohawk(canvas: Canvas, p: Float) {
        val bx = x; val by = y
        for (c in 3..7) drawPixel(canvas, bx + c * p, by - 1 * p, mohawkDark)
        drawPixel(canvas, bx + 7 * p, by - 1 * p, mohawkPink); drawPixel(canvas, bx + 8 * p, by - 1 * p, mohawkPink)
        drawPixel(canvas, bx + 9 * p, by - 1 * p, mohawkPink); drawPixel(canvas, bx + 10 * p, by - 1 * p, mohawkDark)
        drawPixel(canvas, bx + 6 * p, by - 2 * p, mohawkPink); drawPixel(canvas, bx + 7 * p, by - 2 * p, mohawkPink)
        drawPixel(canvas, bx + 8 * p, by - 2 * p, mohawkPink); drawPixel(canvas, bx + 9 * p, by - 3 * p, mohawkPink)
        drawPixel(canvas, bx + 10 * p, by - 3 * p, mohawkPink); drawPixel(canvas, bx + 11 * p, by - 3 * p, mohawkDark)
        drawPixel(canvas, bx + 5 * p, by - 2 * p, mohawkPink); drawPixel(canvas, bx + 6 * p, by - 3 * p, mohawkPink)
        drawPixel(canvas, bx + 7 * p, by - 3 * p, mohawkPink); drawPixel(canvas, bx + 8 * p, by - 4 * p, mohawkPink)
        drawPixel(canvas, bx + 9 * p, by - 4 * p, mohawkPink); drawPixel(canvas, bx + 10 * p, by - 5 * p, mohawkPink)
        drawPixel(canvas, bx + 11 * p, by - 5 * p, mohawkPink); drawPixel(canvas, bx + 12 * p, by - 6 * p, mohawkDark)
        drawPixel(canvas, bx + 4 * p, by - 2 * p, mohawkPink); drawPixel(canvas, bx + 5 * p, by - 3 * p, mohawkPink)
        drawPixel(canvas, bx + 5 * p, by - 4 * p, mohawkPink); drawPixel(canvas, bx + 6 * p, by - 5 * p, mohawkPink)
        drawPixel(canvas, bx + 6 * p, by - 6 * p, mohawkPink); drawPixel(canvas, bx + 7 * p, by - 7 * p, mohawkDark)
    }

    /**
     * Each foot has a two-pixel boot at row 14 and a four-pixel row of wheels at row 15; the two
     * rows of wheels touch at columns 3 and 4. The standing pose draws straight legs when skates
     * are worn, so these stay aligned with them.
     */
    private fun drawRollerskates(canvas: Canvas, p: Float) {
        val bx = x; val by = y; val footY = by + 14 * p
        drawPixel(canvas, bx + 1 * p, footY, rollerskateWhite); drawPixel(canvas, bx + 2 * p, footY, rollerskateRed)
        drawPixel(canvas, bx + 0 * p, footY + p, wheelColor); drawPixel(canvas, bx + 1 * p, footY + p, wheelColor)
        drawPixel(canvas, bx + 2 * p, footY + p, wheelColor); drawPixel(canvas, bx + 3 * p, footY + p, wheelColor)
        drawPixel(canvas, bx + 5 * p, footY, rollerskateRed); drawPixel(canvas, bx + 6 * p, footY, rollerskateWhite)
        drawPixel(canvas, bx + 4 * p, footY + p, wheelColor); drawPixel(canvas, bx + 5 * p, footY + p, wheelColor)
        drawPixel(canvas, bx + 6 * p, footY + p, wheelColor); drawPixel(canvas, bx + 7 * p, footY + p, wheelColor)
    }

    /**
     * Not drawn while ducking. A small wing is mirrored on each side of the body at rows 3 to 6.
     * Both wings drop one pixel while descending in a jump.
     */
    private fun drawWings(canvas: Canvas, p: Float) {
        val bx = x; val by = y
        if (isDucking) return
        val bob = if (isJumping && velocityY > 0) 1 else 0
        drawPixel(canvas, bx - 2 * p, by + 5 * p + bob * p, wingWhite)
        drawPixel(canvas, bx - 3 * p, by + 4 * p + bob * p, wingWhite)
        drawPixel(canvas, bx - 4 * p, by + 3 * p + bob * p, wingLight)
        drawPixel(canvas, bx - 3 * p, by + 5 * p + bob * p, wingLight)
        drawPixel(canvas, bx - 2 * p, by + 6 * p + bob * p, wingLight)
        drawPixel(canvas, bx + 8 * p, by + 5 * p + bob * p, wingWhite)
        drawPixel(canvas, bx + 9 * p, by + 4 * p + bob * p, wingWhite)
        drawPixel(canvas, bx + 10 * p, by + 3 * p + bob * p, wingLight)
        drawPixel(canvas, bx + 9 * p, by + 5 * p + bob * p, wingLight)
        drawPixel(canvas, bx + 8 * p, by + 6 * p + bob * p, wingLight)
    }

    /**
     * Every sprite pixel goes through here. It sets the shared paint color and fills one pixelSize
     * square at the given top-left corner.
     */
    private fun drawPixel(canvas: Canvas, px: Float, py: Float, color: Int) {
        paint.color = color
        canvas.drawRect(px, py, px + pixelSize, py + pixelSize, paint)
    }

    /**
     * Places 16 gold squares evenly in angle around an ellipse two pixels larger than half the
     * sprite in each direction. Each point is snapped down onto the pixel grid by truncating x
     * over p and y over p. The two shades swap every eighth of a second of glowTimer.
     */
    private fun drawInvincibleGlow(canvas: Canvas, p: Float) {
        val flash = (glowTimer * 8f).toInt() % 2 == 0
        paint.color = if (flash) goldColor else goldLight
        val cx = x + width / 2; val cy = y + height / 2
        val rx = width / 2 + p * 2; val ry = height / 2 + p * 2
        val steps = 16
        for (i in 0 until steps) {
            val angle = i.toFloat() / steps * 2f * Math.PI.toFloat()
            val px = cx + cos(angle) * rx
            val py = cy + sin(angle) * ry
            val snappedX = (px / p).toInt() * p
            val snappedY = (py / p).toInt() * p
            canvas.drawRect(snappedX, snappedY, snappedX + p, snappedY + p, paint)
        }
    }

    /**
     * While ducking, the head is low and to the right (the eye is at columns 8 and 9), so the hat
     * moves to columns 6 to 9. Standing, it spans columns 1 to 7 with a two-row crown. Both
     * versions sit just above y.
     */
    private fun drawHat(canvas: Canvas, p: Float) {
        val bx = x; val by = y
        if (isDucking) {
            drawPixel(canvas, bx + 6 * p, by - 1 * p, hatBand); drawPixel(canvas, bx + 7 * p, by - 1 * p, hatColor)
            drawPixel(canvas, bx + 8 * p, by - 1 * p, hatColor); drawPixel(canvas, bx + 9 * p, by - 1 * p, hatBand)
            drawPixel(canvas, bx + 7 * p, by - 2 * p, hatColor); drawPixel(canvas, bx + 8 * p, by - 2 * p, hatColor)
        } else {
            drawPixel(canvas, bx + 1 * p, by - 1 * p, hatBand); drawPixel(canvas, bx + 2 * p, by - 1 * p, hatColor)
            drawPixel(canvas, bx + 3 * p, by - 1 * p, hatColor); drawPixel(canvas, bx + 4 * p, by - 1 * p, hatColor)
            drawPixel(canvas, bx + 5 * p, by - 1 * p, hatColor); drawPixel(canvas, bx + 6 * p, by - 1 * p, hatColor)
            drawPixel(canvas, bx + 7 * p, by - 1 * p, hatBand); drawPixel(canvas, bx + 3 * p, by - 2 * p, hatColor)
            drawPixel(canvas, bx + 4 * p, by - 2 * p, hatColor); drawPixel(canvas, bx + 5 * p, by - 2 * p, hatColor)
        }
    }

    /**
     * Rows 0 to 5 are the head, with the eye at columns 5 and 6. Rows 6 to 9 are the body, whose
     * center stripe becomes the vest colors when hasVest is set. Rows 10 and 11 are the hips, with
     * the tail starting from row 10. Rows 12 to 14 are the legs.
     */
    private fun drawStanding(canvas: Canvas, p: Float) {
        val bx = x; val by = y
        drawPixel(canvas, bx + 2 * p, by + 0 * p, spikeColor); drawPixel(canvas, bx + 4 * p, by + 0 * p, spikeColor)
        drawPixel(canvas, bx + 6 * p, by + 0 * p, spikeColor)
        drawPixel(canvas, bx + 1 * p, by + 1 * p, darkGreen)
        for (c in 2..6) drawPixel(canvas, bx + c * p, by + 1 * p, mainGreen)
        drawPixel(canvas, bx + 7 * p, by + 1 * p, darkGreen)
        for (c in 1..4) drawPixel(canvas, bx + c * p, by + 2 * p, mainGreen)
        drawPixel(canvas, bx + 5 * p, by + 2 * p, eyeWhite); drawPixel(canvas, bx + 6 * p, by + 2 * p, eyeBlack)
        drawPixel(canvas, bx + 7 * p, by + 2 * p, mainGreen)
        drawPixel(canvas, bx + 8 * p, by + 2 * p, mainGreen)
        for (c in 1..9) drawPixel(canvas, bx + c * p, by + 3 * p, mainGreen)
        drawPixel(canvas, bx + 10 * p, by + 3 * p, darkGreen)
        for (c in 2..6) drawPixel(canvas, bx + c * p, by + 4 * p, mainGreen)
        for (c in 7..9) drawPixel(canvas, bx + c * p, by + 4 * p, darkGreen)
        drawPixel(canvas, bx + 2 * p, by + 5 * p, mainGreen); drawPixel(canvas, bx + 3 * p, by + 5 * p, mainGreen)
        drawPixel(canvas, bx + 4 * p, by + 5 * p, lightGreen); drawPixel(canvas, bx + 5 * p, by + 5 * p, mainGreen)

        // The vest only recolors the middle three columns. Row 10 always uses the plain belly
        // color, even with a vest.
        val bodyBelly = if (hasVest) vestColor else bellyColor
        val bodyLight = if (hasVest) vestDark else lightGreen
        for (row in 6..7) {
            drawPixel(canvas, bx + 1 * p, by + row * p, mainGreen); drawPixel(canvas, bx + 2 * p, by + row * p, mainGreen)
            drawPixel(canvas, bx + 3 * p, by + row * p, bodyLight)
            drawPixel(canvas, bx + 4 * p, by + row * p, bodyBelly); drawPixel(canvas, bx + 5 * p, by + row * p, bodyLight)
            drawPixel(canvas, bx + 6 * p, by + row * p, mainGreen)
            if (row == 6) drawPixel(canvas, bx + 7 * p, by + row * p, darkGreen)
            if (row == 7) {
                drawPixel(canvas, bx + 7 * p, by + row * p, darkGreen); drawPixel(canvas, bx + 8 * p, by + row * p, darkGreen)
            }
        }
        for (row in 8..9) {
            drawPixel(canvas, bx + 1 * p, by + row * p, mainGreen); drawPixel(canvas, bx + 2 * p, by + row * p, mainGreen)
            drawPixel(canvas, bx + 3 * p, by + row * p, bodyLight)
            drawPixel(canvas, bx + 4 * p, by + row * p, bodyBelly); drawPixel(canvas, bx + 5 * p, by + row * p, bodyLight)
            drawPixel(canvas, bx + 6 * p, by + row * p, mainGreen)
        }
        drawPixel(canvas, bx + 0 * p, by + 10 * p, mainGreen)
        for (c in 1..3) drawPixel(canvas, bx + c * p, by + 10 * p, mainGreen)
        drawPixel(canvas, bx + 4 * p, by + 10 * p, bellyColor); drawPixel(canvas, bx + 5 * p, by + 10 * p, mainGreen)
        for (c in 0..5) drawPixel(canvas, bx + c * p, by + 11 * p, mainGreen)
        drawTail(canvas, bx, by + 10 * p, p, false)

        if (hasRollerskates) {
            drawPixel(canvas, bx + 2 * p, by + 12 * p, mainGreen); drawPixel(canvas, bx + 2 * p, by + 13 * p, mainGreen)
            drawPixel(canvas, bx + 5 * p, by + 12 * p, mainGreen); drawPixel(canvas, bx + 5 * p, by + 13 * p, mainGreen)
        } else {
            // The four floats are the horizontal shift of the left and right feet and the vertical
            // lift of each leg, read by destructuring the FloatArray. In frame 0 the left foot is
            // 1.5 pixels back and raised one pixel, while the right foot is 1.5 pixels forward.
            // The knee pixel moves half as far as the foot, giving fractional pixel positions.
            val (leftLegOffset, rightLegOffset, leftYOff, rightYOff) = when (legFrame) {
                0 -> floatArrayOf(-1.5f, 1.5f, -1f, 0f)
                1 -> floatArrayOf(-0.5f, 0.5f, 0f, 0f)
                2 -> floatArrayOf(1.5f, -1.5f, 0f, -1f)
                else -> floatArrayOf(0.5f, -0.5f, 0f, 0f)
            }
            drawPixel(canvas, bx + (2 + leftLegOffset * 0.5f) * p, by + 12 * p + leftYOff * p, mainGreen)
            drawPixel(canvas, bx + (2 + leftLegOffset) * p, by + 13 * p + leftYOff * p, mainGreen)
            drawPixel(canvas, bx + (2 + leftLegOffset) * p, by + 14 * p, darkGreen)
            drawPixel(canvas, bx + (1 + leftLegOffset) * p, by + 14 * p, darkGreen)
            drawPixel(canvas, bx + (5 + rightLegOffset * 0.5f) * p, by + 12 * p + rightYOff * p, mainGreen)
            drawPixel(canvas, bx + (5 + rightLegOffset) * p, by + 13 * p + rightYOff * p, mainGreen)
            drawPixel(canvas, bx + (5 + rightLegOffset) * p, by + 14 * p, darkGreen)
            drawPixel(canvas, bx + (6 + rightLegOffset) * p, by + 14 * p, darkGreen)
        }
    }

    /**
     * Uses the same head and body as the standing pose. The arm is raised to rows 4 and 5, the
     * tail is drawn at row 11 with a fixed droop, and the legs are tucked into row 12.
     */
    private fun drawJumpingUp(canvas: Canvas, p: Float) {
        val bx = x; val by = y
        drawPixel(canvas, bx + 2 * p, by + 0 * p, spikeColor); drawPixel(canvas, bx + 4 * p, by + 0 * p, spikeColor)
        drawPixel(canvas, bx + 6 * p, by + 0 * p, spikeColor)
        drawPixel(canvas, bx + 1 * p, by + 1 * p, darkGreen)
        for (c in 2..6) drawPixel(canvas, bx + c * p, by + 1 * p, mainGreen)
        drawPixel(canvas, bx + 7 * p, by + 1 * p, darkGreen)
        for (c in 1..4) drawPixel(canvas, bx + c * p, by + 2 * p, mainGreen)
        drawPixel(canvas, bx + 5 * p, by + 2 * p, eyeWhite); drawPixel(canvas, bx + 6 * p, by + 2 * p, eyeBlack)
        drawPixel(canvas, bx + 7 * p, by + 2 * p, mainGreen); drawPixel(canvas, bx + 8 * p, by + 2 * p, mainGreen)
        for (c in 1..9) drawPixel(canvas, bx + c * p, by + 3 * p, mainGreen)
        drawPixel(canvas, bx + 10 * p, by + 3 * p, darkGreen)
        for (c in 2..6) drawPixel(canvas, bx + c * p, by + 4 * p, mainGreen)
        for (c in 7..9) drawPixel(canvas, bx + c * p, by + 4 * p, darkGreen)
        drawPixel(canvas, bx + 2 * p, by + 5 * p, mainGreen); drawPixel(canvas, bx + 3 * p, by + 5 * p, mainGreen)
        drawPixel(canvas, bx + 4 * p, by + 5 * p, lightGreen); drawPixel(canvas, bx + 5 * p, by + 5 * p, mainGreen)

        val bodyBelly = if (hasVest) vestColor else bellyColor; val bodyLight = if (hasVest) vestDark else lightGreen
        for (row in 6..9) {
            drawPixel(canvas, bx + 1 * p, by + row * p, mainGreen); drawPixel(canvas, bx + 2 * p, by + row * p, mainGreen)
            drawPixel(canvas, bx + 3 * p, by + row * p, bodyLight); drawPixel(canvas, bx + 4 * p, by + row * p, bodyBelly); drawPixel(canvas, bx + 5 * p, by + row * p, bodyLight)
            drawPixel(canvas, bx + 6 * p, by + row * p, mainGreen)
        }
        drawPixel(canvas, bx + 7 * p, by + 5 * p, darkGreen)
        drawPixel(canvas, bx + 8 * p, by + 4 * p, darkGreen); drawPixel(canvas, bx + 9 * p, by + 4 * p, darkGreen)
        drawPixel(canvas, bx + 0 * p, by + 10 * p, mainGreen)
        for (c in 1..5) drawPixel(canvas, bx + c * p, by + 10 * p, mainGreen)
        for (c in 0..5) drawPixel(canvas, bx + c * p, by + 11 * p, mainGreen)
        drawTail(canvas, bx, by + 11 * p, p, true)
        drawPixel(canvas, bx + 2 * p, by + 12 * p, mainGreen); drawPixel(canvas, bx + 3 * p, by + 12 * p, darkGreen)
        drawPixel(canvas, bx + 4 * p, by + 12 * p, mainGreen); drawPixel(canvas, bx + 5 * p, by + 12 * p, darkGreen)
    }

    /**
     * Uses the same head and body as the standing pose. The arm is lowered to rows 7 and 8, the
     * tail starts at row 9, and the legs are spread downward to row 14.
     */
    private fun drawJumpingDown(canvas: Canvas, p: Float) {
        val bx = x; val by = y
        drawPixel(canvas, bx + 2 * p, by + 0 * p, spikeColor); drawPixel(canvas, bx + 4 * p, by + 0 * p, spikeColor)
        drawPixel(canvas, bx + 6 * p, by + 0 * p, spikeColor)
        drawPixel(canvas, bx + 1 * p, by + 1 * p, darkGreen)
        for (c in 2..6) drawPixel(canvas, bx + c * p, by + 1 * p, mainGreen)
        drawPixel(canvas, bx + 7 * p, by + 1 * p, darkGreen)
        for (c in 1..4) drawPixel(canvas, bx + c * p, by + 2 * p, mainGreen)
        drawPixel(canvas, bx + 5 * p, by + 2 * p, eyeWhite); drawPixel(canvas, bx + 6 * p, by + 2 * p, eyeBlack)
        drawPixel(canvas, bx + 7 * p, by + 2 * p, mainGreen); drawPixel(canvas, bx + 8 * p, by + 2 * p, mainGreen)
        for (c in 1..9) drawPixel(canvas, bx + c * p, by + 3 * p, mainGreen)
        drawPixel(canvas, bx + 10 * p, by + 3 * p, darkGreen)
        for (c in 2..6) drawPixel(canvas, bx + c * p, by + 4 * p, mainGreen)
        for (c in 7..9) drawPixel(canvas, bx + c * p, by + 4 * p, darkGreen)
        drawPixel(canvas, bx + 2 * p, by + 5 * p, mainGreen); drawPixel(canvas, bx + 3 * p, by + 5 * p, mainGreen)
        drawPixel(canvas, bx + 4 * p, by + 5 * p, lightGreen); drawPixel(canvas, bx + 5 * p, by + 5 * p, mainGreen)

        val bodyBelly = if (hasVest) vestColor else bellyColor; val bodyLight = if (hasVest) vestDark else lightGreen
        for (row in 6..9) {
            drawPixel(canvas, bx + 1 * p, by + row * p, mainGreen); drawPixel(canvas, bx + 2 * p, by + row * p, mainGreen)
            drawPixel(canvas, bx + 3 * p, by + row * p, bodyLight); drawPixel(canvas, bx + 4 * p, by + row * p, bodyBelly); drawPixel(canvas, bx + 5 * p, by + row * p, bodyLight)
            drawPixel(canvas, bx + 6 * p, by + row * p, mainGreen)
        }
        drawPixel(canvas, bx + 7 * p, by + 7 * p, darkGreen); drawPixel(canvas, bx + 8 * p, by + 7 * p, darkGreen)
        drawPixel(canvas, bx + 8 * p, by + 8 * p, darkGreen)
        drawPixel(canvas, bx + 0 * p, by + 10 * p, mainGreen)
        for (c in 1..5) drawPixel(canvas, bx + c * p, by + 10 * p, mainGreen)
        for (c in 0..5) drawPixel(canvas, bx + c * p, by + 11 * p, mainGreen)
        drawTail(canvas, bx, by + 9 * p, p, false)
        drawPixel(canvas, bx + 1 * p, by + 12 * p, mainGreen); drawPixel(canvas, bx + 1 * p, by + 13 * p, mainGreen)
        drawPixel(canvas, bx + 0 * p, by + 14 * p, darkGreen); drawPixel(canvas, bx + 1 * p, by + 14 * p, darkGreen)
        drawPixel(canvas, bx + 6 * p, by + 12 * p, mainGreen); drawPixel(canvas, bx + 6 * p, by + 13 * p, mainGreen)
        drawPixel(canvas, bx + 6 * p, by + 14 * p, darkGreen); drawPixel(canvas, bx + 7 * p, by + 14 * p, darkGreen)
    }

    /**
     * Has no vest coloring and no equipment. The head sits one row lower with red eyes, and there
     * is a red pixel at the mouth. The feet end at row 13 instead of 14.
     */
    private fun drawPainPose(canvas: Canvas, p: Float) {
        val bx = x; val by = y
        drawPixel(canvas, bx + 2 * p, by + 1 * p, spikeColor); drawPixel(canvas, bx + 4 * p, by + 1 * p, spikeColor)
        drawPixel(canvas, bx + 1 * p, by + 2 * p, mainGreen); drawPixel(canvas, bx + 2 * p, by + 2 * p, mainGreen)
        drawPixel(canvas, bx + 3 * p, by + 2 * p, mainGreen); drawPixel(canvas, bx + 4 * p, by + 2 * p, mainGreen)
        drawPixel(canvas, bx + 5 * p, by + 2 * p, painRed); drawPixel(canvas, bx + 6 * p, by + 2 * p, painRed)
        drawPixel(canvas, bx + 7 * p, by + 2 * p, mainGreen)
        for (c in 1..7) drawPixel(canvas, bx + c * p, by + 3 * p, mainGreen)
        drawPixel(canvas, bx + 8 * p, by + 3 * p, mainGreen); drawPixel(canvas, bx + 9 * p, by + 3 * p, darkGreen)
        drawPixel(canvas, bx + 7 * p, by + 4 * p, darkGreen); drawPixel(canvas, bx + 8 * p, by + 4 * p, painRed); drawPixel(canvas, bx + 9 * p, by + 4 * p, darkGreen)
        for (c in 2..6) drawPixel(canvas, bx + c * p, by + 4 * p, mainGreen)
        drawPixel(canvas, bx + 2 * p, by + 5 * p, mainGreen); drawPixel(canvas, bx + 3 * p, by + 5 * p, mainGreen); drawPixel(canvas, bx + 4 * p, by + 5 * p, mainGreen)
        for (row in 6..10) {
            drawPixel(canvas, bx + 1 * p, by + row * p, mainGreen); drawPixel(canvas, bx + 2 * p, by + row * p, mainGreen)
            drawPixel(canvas, bx + 3 * p, by + row * p, lightGreen); drawPixel(canvas, bx + 4 * p, by + row * p, bellyColor)
            drawPixel(canvas, bx + 5 * p, by + row * p, lightGreen); drawPixel(canvas, bx + 6 * p, by + row * p, mainGreen)
        }
        for (c in 0..5) drawPixel(canvas, bx + c * p, by + 11 * p, mainGreen)
        drawTail(canvas, bx, by + 10 * p, p, false)
        drawPixel(canvas, bx + 2 * p, by + 12 * p, mainGreen); drawPixel(canvas, bx + 1 * p, by + 13 * p, darkGreen)
        drawPixel(canvas, bx + 2 * p, by + 13 * p, darkGreen); drawPixel(canvas, bx + 5 * p, by + 12 * p, mainGreen)
        drawPixel(canvas, bx + 5 * p, by + 13 * p, darkGreen); drawPixel(canvas, bx + 6 * p, by + 13 * p, darkGreen)
    }

    /**
     * The body is a 12-wide, 9-row pose that fits within the 10-pixel ducking height. The head is
     * moved forward to columns 8 to 11 and the tail starts at row 1.
     */
    private fun drawDucking(canvas: Canvas, p: Float) {
        val bx = x; val by = y
        val bodyBelly = if (hasVest) vestColor else bellyColor; val bodyLight = if (hasVest) vestDark else lightGreen
        drawPixel(canvas, bx + 1 * p, by + 0 * p, spikeColor); drawPixel(canvas, bx + 3 * p, by + 0 * p, spikeColor); drawPixel(canvas, bx + 5 * p, by + 0 * p, spikeColor)
        for (c in 1..8) drawPixel(canvas, bx + c * p, by + 1 * p, mainGreen)
        drawTail(canvas, bx, by + 1 * p, p, false)
        drawPixel(canvas, bx + 0 * p, by + 2 * p, mainGreen); drawPixel(canvas, bx + 1 * p, by + 2 * p, mainGreen); drawPixel(canvas, bx + 2 * p, by + 2 * p, mainGreen)
        drawPixel(canvas, bx + 3 * p, by + 2 * p, bodyLight); drawPixel(canvas, bx + 4 * p, by + 2 * p, bodyBelly); drawPixel(canvas, bx + 5 * p, by + 2 * p, bodyLight)
        drawPixel(canvas, bx + 6 * p, by + 2 * p, mainGreen); drawPixel(canvas, bx + 7 * p, by + 2 * p, mainGreen)
        drawPixel(canvas, bx + 8 * p, by + 2 * p, eyeWhite); drawPixel(canvas, bx + 9 * p, by + 2 * p, eyeBlack)
        drawPixel(canvas, bx + 10 * p, by + 2 * p, mainGreen)
        drawPixel(canvas, bx + 1 * p, by + 3 * p, mainGreen); drawPixel(canvas, bx + 2 * p, by + 3 * p, mainGreen)
        drawPixel(canvas, bx + 3 * p, by + 3 * p, bodyLight); drawPixel(canvas, bx + 4 * p, by + 3 * p, bodyBelly); drawPixel(canvas, bx + 5 * p, by + 3 * p, bodyLight)
        for (c in 6..9) drawPixel(canvas, bx + c * p, by + 3 * p, mainGreen)
        drawPixel(canvas, bx + 10 * p, by + 3 * p, darkGreen)
        drawPixel(canvas, bx + 11 * p, by + 3 * p, darkGreen)
        for (row in 4..5) {
            drawPixel(canvas, bx + 1 * p, by + row * p, mainGreen); drawPixel(canvas, bx + 2 * p, by + row * p, mainGreen)
            drawPixel(canvas, bx + 3 * p, by + row * p, bodyLight); drawPixel(canvas, bx + 4 * p, by + row * p, bodyBelly); drawPixel(canvas, bx + 5 * p, by + row * p, bodyLight)
            drawPixel(canvas, bx + 6 * p, by + row * p, mainGreen)
        }
        for (c in 2..5) drawPixel(canvas, bx + c * p, by + 6 * p, mainGreen)
        // There are only two stride positions of half a pixel. Frames 1 and 3 both center the
        // feet.
        val (lOff, rOff) = when (legFrame) {
            0 -> floatArrayOf(-0.5f, 0.5f); 2 -> floatArrayOf(0.5f, -0.5f); else -> floatArrayOf(0f, 0f)
        }
        drawPixel(canvas, bx + (2 + lOff) * p, by + 7 * p, mainGreen); drawPixel(canvas, bx + (2 + lOff) * p, by + 8 * p, darkGreen); drawPixel(canvas, bx + (1 + lOff) * p, by + 8 * p, darkGreen)
        drawPixel(canvas, bx + (5 + rOff) * p, by + 7 * p, mainGreen); drawPixel(canvas, bx + (5 + rOff) * p, by + 8 * p, darkGreen); drawPixel(canvas, bx + (6 + rOff) * p, by + 8 * p, darkGreen)
    }

    /**
     * The tail grows one segment per two tailLevel steps: level 0 gives 3 segments and level 4
     * gives 5. Each segment is one pixel further left, and its vertical wag grows with the ratio
     * of its index to the segment count, so the root barely moves. The first half of the segments
     * are two pixels thick and the last two are dark. The springboard flag replaces the sine wag
     * with a fixed 2-pixel droop. From level 5 a spike pixel is added one place past the last
     * segment.
     */
    private fun drawTail(canvas: Canvas, baseX: Float, baseY: Float, p: Float, springboard: Boolean) {
        val segments = 3 + (tailLevel * 0.5f).toInt()
        val wagAmount = if (springboard) 2f else sin(tailWagTimer) * 1.2f
        for (i in 0 until segments) {
            val tx = baseX - (i + 1) * p
            val wagOffset = wagAmount * (i.toFloat() / segments)
            val ty = baseY + wagOffset * p
            val color = if (i >= segments - 2) darkGreen else mainGreen
            drawPixel(canvas, tx, ty, color)
            if (i < segments / 2) drawPixel(canvas, tx, ty + p, color)
        }
        if (tailLevel >= 5) {
            val tipX = baseX - (segments + 1) * p
            drawPixel(canvas, tipX, baseY + wagAmount * p, spikeColor)
        }
    }

    /**
     * Restores the position and pose for a fresh attempt. It keeps the equipment, appleCount,
     * poison, mega mode and all invincibility timers, unlike reset.
     */
    fun resetPosition() {
        x = startX; y = groundY; velocityY = 0f; velocityX = 0f
        isJumping = false; isFalling = false; isDucking = false
        height = standingHeight; visible = true; legFrame = 0
    }

    /**
     * Clears the position, pose, equipment, appleCount and the poison, mega mode, blink, powerup
     * and hit timers. tailLevel, jumpMultiplier and the animation clocks are not reset here.
     */
    fun reset() {
        x = startX; y = groundY; velocityY = 0f; velocityX = 0f
        isJumping = false; isFalling = false; isDucking = false
        height = standingHeight; invincibleTimer = 0f; invinciblePowerupTimer = 0f
        isInvincible = false
        hasHat = false; hasVest = false; hasShoes = false; hasPants = false
        hasRocketPack = false; hasRollerskates = false; hasWig = false; hasMohawk = false; hasWings = false
        isMegaMode = false; megaModeTimer = 0f
        appleCount = 0; isPoisoned = false; poisonTimer = 0f
        visible = true; legFrame = 0; hitAnimTimer = 0f
    }
}
