package com.solrivia.dinowarrior.game

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.RectF
import android.view.MotionEvent
import android.view.SurfaceHolder
import android.view.SurfaceView

/**
 * SurfaceView game screen. updateGame and drawGame are public and carry no locking, so all state
 * here is meant to be touched from one loop thread plus the touch handler.
 */
class GameView(context: Context) : SurfaceView(context), SurfaceHolder.Callback {

    // Game components
    private var gameThread: GameThread? = null
    private val dino = Dino()
    private val background = ParallaxBackground()
    private val hud = HUD()
    private val soundManager = SoundManager()
    private val talentSystem = TalentSystem(context)

    // Game state
    private var gameState = GameState.READY
    private var screenWidth = 0f
    private var screenHeight = 0f

    // Ground
    private var groundY = 0f
    private var groundHeight = 0f

    // Obstacles and goodies
    private val obstacles = mutableListOf<Obstacle>()
    private val goodies = mutableListOf<Goodie>()
    private val holes = mutableListOf<HoleObstacle>()  // Separate list for holes
    private var obstacleSpawnTimer = 0f
    private var goodieSpawnTimer = 0f
    private var obstacleSpawnInterval = 2.0f
    private var goodieSpawnInterval = 3.5f
    private var baseSpeed = 0f

    // Game data
    private var score = 0
    private var xpThisRound = 0
    private var highScore = 0
    private var scoreTimer = 0f  // Accumulates time for 1 score/second
    private var distanceScore = 0f  // Score earned from distance travelled

    // Lives system - health is counted in QUARTER hearts
    private var healthQuarters = 12  // 3 full hearts * 4 quarters each = 12 quarters
    private var maxHearts = 10        // Max 10 hearts
    private var nextExtraLifeScore = 1000  // Every 1000 points = 1 full heart

    // Difficulty ramping
    private var difficultyTimer = 0f
    private var speedMultiplier = 1f  // Starting speed
    private val maxSpeedMultiplier = 2.5f  // Max 2.5x speed

    // Duck mechanics
    private var duckTimer = 0f
    private val duckDuration = 2f
    private var lastTapTime = 0L
    private val doubleTapThreshold = 350L

    // Screen states
    private var showUpgradeScreen = false
    private var showInfoScreen = false
    private var isPaused = false
    private var countdownActive = false
    private var countdownTimer = 0f

    // Hit pause
    private var hitPauseTimer = 0f
    private val hitPauseDuration = 0.5f  // 0.5 seconds of frozen screen

    // Life lost popup
    private var showLifeLostText = false
    private var lifeLostTextTimer = 0f

    // Pixel size (calculated based on screen)
    private var pixelSize = 0f

    // Minimum distance between obstacles (30% of the screen width)
    private var minObstacleGap = 0f

    init {
        holder.addCallback(this)
        isFocusable = true
        soundManager.init()
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        startThread()
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
        // screenWidth is still 0 only before the first surfaceChanged, so this tells the first
        // layout apart from a resize.
        val wasInitialized = screenWidth > 0

        screenWidth = width.toFloat()
        screenHeight = height.toFloat()
        // Ground sits at 78% of the height. On a 1080-pixel-high surface groundY is 842.4 and
        // groundHeight is 237.6.
        groundY = screenHeight * 0.78f
        groundHeight = screenHeight - groundY
        // Used as the base scroll speed. On a 1920-wide surface it is 672 before the speed
        // multiplier.
        baseSpeed = screenWidth * 0.35f

        // Calculate pixel size based on screen dimensions
        pixelSize = minOf(screenWidth, screenHeight) / 160f

        // Minimum gap between obstacles = 30% of the screen width
        minObstacleGap = screenWidth * 0.30f

        dino.init(screenWidth, screenHeight)
        background.init(screenWidth, screenHeight, groundY)
        hud.init(screenWidth, screenHeight)

        if (!wasInitialized) {
            loadHighScore()
        }

        // Surface resized after setup: clear the field, between two frames of the loop thread
        if (wasInitialized) synchronized(holder) {
            obstacles.clear()
            holes.clear()
            goodies.clear()
        }
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        stopThread()
        soundManager.stopMusic()
    }

    private fun startThread() {
        // resume() may have started the loop before the surface exists; there is only one.
        if (gameThread?.running == true) return
        gameThread = GameThread(holder, this).also {
            it.running = true
            it.start()
        }
    }

    private fun stopThread() {
        var retry = true
        gameThread?.running = false
        // join(1000) returns after at most 1 s even if the thread is still alive. The loop repeats
        // only when the join is interrupted.
        while (retry) {
            try {
                gameThread?.join(1000)
                retry = false
            } catch (e: InterruptedException) {}
        }
        gameThread = null
    }

    fun resume() {
        if (gameThread == null || gameThread?.running != true) {
            startThread()
        }
        // Only resume music if we're actually playing: not in menus (they set isPaused), paused or
        // counting down
        if (gameState == GameState.PLAYING && !isPaused && !countdownActive) {
            soundManager.startMusic()
        }
    }

    fun pause() {
        stopThread()
        soundManager.stopMusic()
    }

    fun release() {
        soundManager.release()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Only ACTION_DOWN acts. Returning true for every action keeps the rest of the gesture
        // coming to this view. It holds the lock that the loop thread holds for each frame.
        if (event.action == MotionEvent.ACTION_DOWN) synchronized(holder) {
            val x = event.x
            val y = event.y

            // Info screen close
            if (showInfoScreen) {
                // The info screen reuses the upgrade screen's close hit area.
                if (hud.isUpgradeClosePressed(x, y)) {
                    showInfoScreen = false
                    if (gameState == GameState.PLAYING) {
                        startCountdown()
                    }
                }
                return true
            }

            // Upgrade screen handling
            if (showUpgradeScreen) {
                handleUpgradeTouch(x, y)
                return true
            }

            // Paused - tap to resume
            if (isPaused && gameState == GameState.PLAYING) {
                startCountdown()
                return true
            }

            when (gameState) {
                GameState.READY -> {
                    if (hud.isStartButtonPressed(x, y)) {
                        startNewGame()
                    }
                }

                GameState.PLAYING -> {
                    // Taps are ignored during the countdown, so the dino cannot jump before play
                    // resumes.
                    if (countdownActive) return true

                    // Check pause button
                    if (hud.isPauseButtonPressed(x, y)) {
                        isPaused = true
                        soundManager.stopMusic()
                        return true
                    }

                    // Check shop button
                    if (hud.isShopButtonPressed(x, y)) {
                        showUpgradeScreen = true
                        isPaused = true
                        soundManager.stopMusic()
                        return true
                    }

                    // Check info button
                    if (hud.isInfoButtonPressed(x, y)) {
                        showInfoScreen = true
                        isPaused = true
                        soundManager.stopMusic()
                        return true
                    }

                    dino.jump()
                    soundManager.playJump()
                }

                GameState.GAME_OVER -> {
                    // Game over goes back to READY, not straight into a new run. Start must be
                    // pressed again.
                    resetGame()
                    gameState = GameState.READY
                    lastTapTime = 0L
                }
            }
        }
        return true
    }

    private fun handleUpgradeTouch(x: Float, y: Float) {
        if (hud.isUpgradeClosePressed(x, y)) {
            showUpgradeScreen = false
            if (gameState == GameState.PLAYING) {
                startCountdown()
            }
            return
        }

        val talent = hud.getUpgradeTalentPressed(x, y)
        if (talent != null && talentSystem.canUpgrade(talent)) {
            talentSystem.upgrade(talent)
            soundManager.playGem()
            // applyTalents also refills health to 3 hearts plus talent hearts, so buying an upgrade
            // mid-run restores those; hearts earned beyond them are kept.
            applyTalents()
        }
    }

    private fun startNewGame() {
        resetGame()
        applyTalents()
        gameState = GameState.PLAYING
        soundManager.startMusic()
    }

    private fun startCountdown() {
        isPaused = false
        countdownActive = true
        countdownTimer = 3f
        // Obstacle collisions are skipped while invincibleTimer > 0, so play does not resume
        // straight into a hit.
        dino.invincibleTimer = 1f
    }

    private fun applyTalents() {
        dino.tailLevel = talentSystem.getTailLevel()
        dino.jumpMultiplier = talentSystem.getJumpMultiplier()
        // Refill health to 3 hearts plus talent hearts, in quarters, keeping any hearts beyond
        val totalHearts = 3 + talentSystem.getExtraLives()
        healthQuarters = maxOf(healthQuarters, totalHearts * 4)
    }

    fun updateGame(dt: Float) {
        // Don't update during menus
        if (showUpgradeScreen || showInfoScreen || isPaused) return

        if (countdownActive) {
            countdownTimer -= dt
            if (countdownTimer <= 0) {
                countdownActive = false
                // Music restarts only when the countdown ends, not when the menu closes.
                soundManager.startMusic()
            }
            return
        }

        when (gameState) {
            GameState.READY -> {
                background.update(dt, 0.5f)
                dino.update(dt)
            }

            GameState.PLAYING -> {
                updatePlaying(dt)
            }

            GameState.GAME_OVER -> {
                background.update(dt, 0.1f)
            }
        }
    }

    private fun updatePlaying(dt: Float) {
        // Handle hit pause - freeze everything except the dino
        if (hitPauseTimer > 0) {
            hitPauseTimer -= dt
            dino.update(dt)
            return
        }

        // Update life lost text timer
        if (lifeLostTextTimer > 0) {
            lifeLostTextTimer -= dt
            if (lifeLostTextTimer <= 0) {
                showLifeLostText = false
            }
        }

        // Increase difficulty over time - gradually faster
        difficultyTimer += dt

        // Speed increases gradually (0.6x base + 0.015 per second)
        speedMultiplier = 0.6f + (difficultyTimer * 0.015f)
        if (speedMultiplier > maxSpeedMultiplier) speedMultiplier = maxSpeedMultiplier

        // Apply speed reduction talent
        val effectiveSpeedMultiplier = speedMultiplier * talentSystem.getSpeedReduction()

        // Obstacle spawn rate increases (lower interval = more frequent)
        obstacleSpawnInterval = (8f - difficultyTimer * 0.015f).coerceAtLeast(0.8f)

        // Goodie spawn rate increases
        goodieSpawnInterval = (1.8f - difficultyTimer * 0.004f).coerceAtLeast(0.8f)

        val currentSpeed = baseSpeed * effectiveSpeedMultiplier

        // Update background
        background.update(dt, effectiveSpeedMultiplier)

        // Update dino
        dino.update(dt)

        // Check if dino walks into a hole
        updateDinoHoleInteraction(dt)

        // Score increases at 1 per second
        scoreTimer += dt
        if (scoreTimer >= 1.0f) {
            score += 1
            scoreTimer -= 1.0f
        }

        // Score is at least the distance travelled
        distanceScore += currentSpeed * dt * 0.01f
        // This only raises score. Bonus points put score ahead of distanceScore, and distance
        // stops adding until it catches up; meanwhile the 1-per-second timer still counts.
        score = score.coerceAtLeast(distanceScore.toInt())

        // Extra heart every 1000 points (adds one full heart = 4 quarters)
        if (score >= nextExtraLifeScore && healthQuarters < (maxHearts * 4)) {
            healthQuarters = (healthQuarters + 4).coerceAtMost(maxHearts * 4)
            nextExtraLifeScore += 1000
            soundManager.playGem()
        }

        // Update spawn timers
        obstacleSpawnTimer += dt
        if (obstacleSpawnTimer >= obstacleSpawnInterval) {
            // The timer resets even when spawnObstacle declines for lack of room, so a skipped
            // spawn waits a full interval.
            obstacleSpawnTimer = 0f
            spawnObstacle(currentSpeed)
        }

        goodieSpawnTimer += dt
        if (goodieSpawnTimer >= goodieSpawnInterval) {
            goodieSpawnTimer = 0f
            spawnGoodie(currentSpeed)
        }

        // Update obstacles
        val obstacleIterator = obstacles.iterator()
        while (obstacleIterator.hasNext()) {
            val obstacle = obstacleIterator.next()
            obstacle.update(dt)
            if (obstacle.isOffScreen()) {
                obstacleIterator.remove()
            }
        }

        // Update holes
        val holeIterator = holes.iterator()
        while (holeIterator.hasNext()) {
            val hole = holeIterator.next()
            hole.update(dt)
            if (hole.isOffScreen()) {
                holeIterator.remove()
            }
        }

        // Update goodies
        val goodieIterator = goodies.iterator()
        while (goodieIterator.hasNext()) {
            val goodie = goodieIterator.next()
            goodie.update(dt)
            if (!goodie.active) {
                goodieIterator.remove()
            }
        }

        // Check collisions
        checkCollisions()

        // Check if dino fell into a hole
        if (dino.isFalling && dino.y > screenHeight) {
            // Mega mode: no damage, just put the dino back
            if (dino.isMegaMode) {
                dino.isFalling = false
                dino.resetPosition()
                return
            }

            // Equipment falls off!
            dino.stripEquipment()

            // Lose 1 full heart (4 quarters) from falling
            healthQuarters -= 4
            dino.invincibleTimer = 2f
            dino.onHit()
            soundManager.playHit()

            // Hit pause for falling
            hitPauseTimer = hitPauseDuration
            showLifeLostText = true
            lifeLostTextTimer = 1.5f

            dino.isFalling = false
            dino.resetPosition()

            if (healthQuarters <= 0) {
                healthQuarters = 0
                showLifeLostText = false
                gameState = GameState.GAME_OVER
                soundManager.stopMusic()
                soundManager.playGameOver()
                if (score > highScore) {
                    highScore = score
                    saveHighScore()
                }
                // Talents are lost on game over. The high score is saved before they are cleared.
                talentSystem.resetAll()
            }
        }
    }

    private fun updateDinoHoleInteraction(dt: Float) {
        // Don't interact with holes while jumping or already falling
        if (dino.isFalling || dino.isJumping) return

        // A dino wearing the wig doesn't fall into holes
        if (dino.hasWig) return

        val dinoFeetX1 = dino.x + dino.width * 0.2f
        val dinoFeetX2 = dino.x + dino.width * 0.8f
        val dinoFeetY = dino.y + dino.height

        for (hole in holes) {
            val holeLeft = hole.x
            val holeRight = hole.x + hole.width
            // This is the middle of the feet span, i.e. dino.x + width * 0.5.
            val dinoCenter = (dinoFeetX1 + dinoFeetX2) / 2

            // Fall when the feet center is over the middle half of the hole while on the ground
            if (dinoCenter > holeLeft + hole.width * 0.25f &&
                dinoCenter < holeRight - hole.width * 0.25f &&
                dinoFeetY >= groundY - pixelSize * 2
            ) {
                dino.isFalling = true
                soundManager.playHit()
                return
            }
        }
    }

    private fun spawnObstacle(currentSpeed: Float) {
        // Check if enough space has passed since last obstacle
        val lastObstacleX = obstacles.maxOfOrNull { it.x } ?: 0f
        val lastHoleX = holes.maxOfOrNull { it.x } ?: 0f
        val lastX = maxOf(lastObstacleX, lastHoleX)

        // Only spawn if there's room (at least minObstacleGap from the last one)
        if (lastX > screenWidth - minObstacleGap) {
            return
        }

        // Gives 0..99. Shares are barrel 20, dog 15, cat 13, snake 10, bird 14, bee 8, scorpion 7
        // and hole 13.
        val roll = (Math.random() * 100).toInt()

        when {
            roll < 20 -> obstacles.add(BarrelObstacle(screenWidth + 50f, groundY, screenWidth, currentSpeed))
            roll < 35 -> obstacles.add(DogObstacle(screenWidth + 50f, groundY, screenWidth, currentSpeed))
            roll < 48 -> obstacles.add(CatObstacle(screenWidth + 50f, groundY, screenWidth, currentSpeed))
            roll < 58 -> obstacles.add(SnakeObstacle(screenWidth + 50f, groundY, screenWidth, currentSpeed))
            roll < 72 -> {
                // Bird - 70% low flight height, 30% the other one
                val flyHeight = if (Math.random() < 0.7) 0 else 1
                obstacles.add(BirdObstacle(screenWidth + 50f, groundY, screenWidth, currentSpeed, flyHeight))
            }
            roll < 80 -> obstacles.add(BeeObstacle(screenWidth + 50f, groundY, screenWidth, currentSpeed))
            roll < 87 -> obstacles.add(ScorpionObstacle(screenWidth + 50f, groundY, screenWidth, currentSpeed))
            else -> {
                // Hole - dangerous!
                holes.add(HoleObstacle(screenWidth + 50f, groundY, groundHeight, screenWidth, currentSpeed))
            }
        }
    }

    private fun spawnGoodie(currentSpeed: Float) {
        val roll = (Math.random() * 100).toInt()
        // These types must match the branches in checkCollisions. TYPE_STAR (invincibility) is
        // taken by rolls 98 and 99 only.
        val type = when {
            roll < 30 -> Goodie.TYPE_COIN // 30% coin
            roll < 48 -> Goodie.TYPE_GEM // 18% gem
            roll < 56 -> Goodie.TYPE_VEST // 8% vest
            roll < 63 -> Goodie.TYPE_HAT // 7% hat
            roll < 69 -> Goodie.TYPE_SHOES // 6% shoes
            roll < 75 -> Goodie.TYPE_PANTS // 6% pants
            roll < 80 -> Goodie.TYPE_ROLLERSKATE // 5% rollerskates
            roll < 85 -> Goodie.TYPE_WIG // 5% wig
            roll < 90 -> Goodie.TYPE_MOHAWK // 5% mohawk
            roll < 93 -> Goodie.TYPE_WING // 3% wings
            roll < 98 -> Goodie.TYPE_APPLE // 5% apples for mega mode!
            else -> Goodie.TYPE_STAR // 2% invincibility power-up
        }
        // Spawn slightly off screen so they're visible immediately
        goodies.add(Goodie(screenWidth + 30f, groundY, screenWidth, currentSpeed, type))
    }

    private fun checkCollisions() {
        // Don't check collisions while falling
        if (dino.isFalling) return

        val dinoBounds = dino.bounds

        // Mega mode - crush everything!
        if (dino.isMegaMode) {
            val iterator = obstacles.iterator()
            while (iterator.hasNext()) {
                val obstacle = iterator.next()
                if (obstacle.active && RectF.intersects(dinoBounds, obstacle.getBounds())) {
                    obstacle.active = false
                    // Grant bonus for crushing while active
                    addXp(30)
                    score += 25
                    soundManager.playCoin()
                }
            }
            // Still collect goodies
        } else if (dino.invincibleTimer <= 0) {
            // Check obstacle collisions
            val iterator = obstacles.iterator()
            while (iterator.hasNext()) {
                val obstacle = iterator.next()
                // Crushed or blocked obstacles stay in the list inactive until they scroll off.
                // They are skipped here and not drawn.
                if (!obstacle.active) continue

                val obstacleBounds = obstacle.getBounds()
                if (RectF.intersects(dinoBounds, obstacleBounds)) {
                    // Mohawk helmet blocks birds and bees!
                    if (dino.hasMohawk && (obstacle is BirdObstacle || obstacle is BeeObstacle)) {
                        obstacle.active = false
                        addXp(20)
                        score += 15
                        soundManager.playCoin()
                        // Each branch breaks, so at most one obstacle is handled per frame.
                        break
                    }

                    // The obstacle is deactivated before the damage checks, so it cannot hit again
                    // on the next frame.
                    obstacle.active = false

                    // If invincible from power-up, destroy the obstacle instead of taking damage
                    if (dino.isInvincible) {
                        addXp(15)
                        score += 10
                        soundManager.playCoin()
                        break
                    }

                    // Special handling for scorpion (poison)
                    if (obstacle is ScorpionObstacle) {
                        // Poison is set before handleHit, so it still applies when a vest absorbs
                        // the hit.
                        dino.isPoisoned = true
                        dino.poisonTimer = obstacle.poisonDuration
                        handleHit()
                        break
                    }
                    // Special handling for venomous snake
                    if (obstacle is SnakeObstacle && obstacle.isVenomous) {
                        dino.isPoisoned = true
                        dino.poisonTimer = obstacle.poisonDuration
                        handleHit()
                        break
                    }

                    handleHit()
                    break
                }
            }
        }

        // Check goodie collisions with magnet effect
        val magnetRange = talentSystem.getMagnetRange()
        // Bounds grow by (range - 1) times their size on each side. With range 1.5 and 100 px
        // width, 50 px are added on each side, giving 200 px. Range 1 leaves the plain bounds.
        val magnetBounds = RectF(
            dinoBounds.left - dinoBounds.width() * (magnetRange - 1f),
            dinoBounds.top - dinoBounds.height() * (magnetRange - 1f),
            dinoBounds.right + dinoBounds.width() * (magnetRange - 1f),
            dinoBounds.bottom + dinoBounds.height() * (magnetRange - 1f)
        )

        val goodieIterator = goodies.iterator()
        while (goodieIterator.hasNext()) {
            val goodie = goodieIterator.next()
            // collected is set on pickup, so a goodie still in the list is never counted twice.
            if (goodie.collected || !goodie.active) continue

            if (RectF.intersects(magnetBounds, goodie.getBounds())) {
                goodie.collected = true

                when (goodie.type) {
                    Goodie.TYPE_COIN -> {
                        score += goodie.points
                        addXp(10)
                        soundManager.playCoin()
                    }
                    Goodie.TYPE_GEM -> {
                        score += goodie.points
                        addXp(25)
                        soundManager.playGem()
                    }
                    Goodie.TYPE_VEST -> {
                        dino.hasVest = true
                        addXp(15)
                        soundManager.playGem()
                    }
                    // The hat, wig and mohawk share the head. The wig and mohawk also set hasHat,
                    // and each clears the other.
                    Goodie.TYPE_HAT -> { // Hat replaces wig and mohawk
                        dino.hasHat = true
                        dino.hasWig = false
                        dino.hasMohawk = false
                        addXp(15)
                        soundManager.playGem()
                    }
                    Goodie.TYPE_STAR -> { // Invincibility power-up
                        dino.isInvincible = true
                        dino.invinciblePowerupTimer = 5f
                        addXp(20)
                        soundManager.playGem()
                    }
                    Goodie.TYPE_SHOES -> {
                        dino.hasShoes = true
                        addXp(15)
                        soundManager.playGem()
                    }
                    Goodie.TYPE_PANTS -> {
                        dino.hasPants = true
                        addXp(15)
                        soundManager.playGem()
                    }
                    Goodie.TYPE_ROLLERSKATE -> {
                        dino.hasRollerskates = true
                        dino.hasShoes = true  // Rollerskates include shoes
                        addXp(20)
                        soundManager.playGem()
                    }
                    Goodie.TYPE_WIG -> {
                        dino.hasWig = true
                        dino.hasMohawk = false
                        dino.hasHat = true
                        addXp(15)
                        soundManager.playGem()
                    }
                    Goodie.TYPE_MOHAWK -> {
                        dino.hasMohawk = true
                        dino.hasWig = false
                        dino.hasHat = true
                        addXp(15)
                        soundManager.playGem()
                    }
                    Goodie.TYPE_WING -> {
                        dino.hasWings = true
                        addXp(25)
                        soundManager.playGem()
                    }
                    Goodie.TYPE_APPLE -> {
                        dino.appleCount++
                        addXp(5)
                        soundManager.playCoin()
                        // Check for mega mode activation (10 apples)
                        if (dino.appleCount >= 10) {
                            dino.appleCount = 0
                            dino.isMegaMode = true
                            dino.megaModeTimer = 15f
                            dino.isInvincible = true
                            dino.invinciblePowerupTimer = 15f
                            soundManager.playGem()
                            soundManager.playGem()
                        }
                    }
                    else -> {}
                }

                // Check for rocket pack unlock (full set collected)
                if (dino.hasFullSet && !dino.hasRocketPack) {
                    dino.hasRocketPack = true
                    soundManager.playGem()
                    soundManager.playGem()  // Play twice for emphasis
                }
            }
        }
    }

    private fun addXp(amount: Int) {
        // XP goes both to the per-round tally shown at game over and to the talent pool that pays
        // for upgrades.
        xpThisRound += amount
        talentSystem.addXp(amount)
    }

    private fun handleHit() {
        // Mega mode protects completely
        if (dino.isMegaMode) {
            return
        }

        // Vest takes the hit
        if (dino.hasVest) {
            dino.hasVest = false
            dino.invincibleTimer = 1.5f
            dino.onHit()
            soundManager.playHit()

            // Hit pause
            hitPauseTimer = hitPauseDuration
            return
        }

        // Equipment falls off!
        dino.stripEquipment()

        // Lose damage per hit in quarters (set by talents)
        val damage = talentSystem.getDamagePerHit()
        healthQuarters -= damage
        dino.invincibleTimer = 2f
        dino.onHit()
        soundManager.playHit()

        // Hit pause - dramatic freeze
        hitPauseTimer = hitPauseDuration
        showLifeLostText = true
        lifeLostTextTimer = 1.5f

        // Cancel duck if hit
        if (dino.isDucking) {
            dino.standUp()
            duckTimer = 0f
        }

        if (healthQuarters <= 0) {
            // Health is clamped to 0 so the HUD never receives negative quarters.
            healthQuarters = 0
            showLifeLostText = false
            gameState = GameState.GAME_OVER
            soundManager.stopMusic()
            soundManager.playGameOver()
            if (score > highScore) {
                highScore = score
                saveHighScore()
            }
            talentSystem.resetAll()
        }
    }

    fun drawGame(canvas: Canvas) {
        // Nothing is laid out before the first surfaceChanged, so no frame is drawn until then.
        if (screenWidth == 0f) return

        canvas.drawColor(Color.BLACK)

        when (gameState) {
            GameState.READY -> {
                background.draw(canvas)
                dino.draw(canvas)
                hud.drawReady(canvas)
            }

            GameState.PLAYING -> {
                drawPlayingState(canvas)

                if (showInfoScreen) {
                    hud.drawInfoScreen(canvas)
                } else if (showUpgradeScreen) {
                    hud.drawUpgradeScreen(canvas, talentSystem)
                } else if (isPaused) {
                    hud.drawCountdown(canvas, -1)
                } else if (countdownActive) {
                    // Shows 3 while 3 s > timer >= 2 s, and so on down to 1. -1 above marks the
                    // paused overlay.
                    hud.drawCountdown(canvas, (countdownTimer.toInt() + 1))
                }
            }

            GameState.GAME_OVER -> {
                drawPlayingState(canvas)
                hud.drawGameOver(canvas, score, highScore, xpThisRound)
            }
        }
    }

    /**
     * Draw order sets layering. Holes go under everything, cars over the dino, and the HUD last.
     */
    private fun drawPlayingState(canvas: Canvas) {
        background.draw(canvas)

        // Draw holes first (under other stuff)
        for (hole in holes) {
            hole.draw(canvas)
        }

        for (goodie in goodies) {
            goodie.draw(canvas)
        }

        for (obstacle in obstacles) {
            if (obstacle.active) {
                obstacle.draw(canvas)
            }
        }

        dino.draw(canvas)

        // Draw cars over stuff
        background.drawCars(canvas)

        hud.drawPlaying(
            canvas, healthQuarters, score, talentSystem.availableXp,
            talentSystem, showLifeLostText,
            dino.appleCount, dino.isMegaMode,
            dino.isPoisoned, dino.poisonTimer
        )
    }

    private fun resetGame() {
        // Talents are not reset here, so extra-life talents carry into the next run until game
        // over clears them.
        healthQuarters = (3 + talentSystem.getExtraLives()) * 4  // Quarters: 3 full hearts + talent
        score = 0
        xpThisRound = 0
        scoreTimer = 0f
        distanceScore = 0f
        nextExtraLifeScore = 1000

        obstacleSpawnTimer = 0f
        goodieSpawnTimer = 0f
        speedMultiplier = 0.6f
        difficultyTimer = 0f
        obstacleSpawnInterval = 8f  // Start with longer gap
        goodieSpawnInterval = 1.8f  // More loot early
        duckTimer = 0f
        lastTapTime = 0L
        showUpgradeScreen = false
        showInfoScreen = false
        isPaused = false
        countdownActive = false
        countdownTimer = 0f
        hitPauseTimer = 0f
        showLifeLostText = false
        lifeLostTextTimer = 0f

        obstacles.clear()
        holes.clear()
        goodies.clear()
        dino.reset()
    }

    private fun loadHighScore() {
        // apply() writes asynchronously. The key and file name must match between load and save.
        val prefs = context.getSharedPreferences("dino_warrior", Context.MODE_PRIVATE)
        highScore = prefs.getInt("high_score", 0)
    }

    private fun saveHighScore() {
        val prefs = context.getSharedPreferences("dino_warrior", Context.MODE_PRIVATE)
        prefs.edit().putInt("high_score", highScore).apply()
    }
}
