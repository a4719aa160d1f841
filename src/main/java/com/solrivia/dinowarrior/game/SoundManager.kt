package com.solrivia.dinowarrior.game

import android.media.AudioAttributes
import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioTrack
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * Chiptune sounds synthesised in code as 16-bit mono PCM square waves, so no sound files ship.
 * Effects go to one streaming AudioTrack; the music loops on a second one, fed by its own thread.
 * GameView calls in from its loop thread and its touch handler, hence the locking.
 */
class SoundManager {

    private val sampleRate = 22050

    private var effects: AudioTrack? = null
    private var music: AudioTrack? = null
    private var musicThread: Thread? = null
    @Volatile private var musicOn = false

    // Each effect has its own shape: a rising sweep, two high notes, an arpeggio, a falling buzz
    // and a slow descending line.
    private val jump = pcm(tone(330f, 760f, 0.12f))
    private val coin = pcm(tone(988f, 988f, 0.05f) + tone(1319f, 1319f, 0.12f))
    private val gem = pcm(tone(1047f, 1047f, 0.05f) + tone(1319f, 1319f, 0.05f) +
            tone(1568f, 1568f, 0.05f) + tone(2093f, 2093f, 0.1f))
    private val hit = pcm(tone(220f, 55f, 0.22f, duty = 0.25f))
    private val gameOver = pcm(tone(392f, 392f, 0.2f) + tone(330f, 330f, 0.2f) +
            tone(262f, 262f, 0.2f) + tone(196f, 131f, 0.5f))

    // The background tune, played over and over.
    private val tune = pcm(
        floatArrayOf(262f, 330f, 392f, 330f, 294f, 349f, 440f, 349f, 262f, 330f, 392f, 523f, 392f, 330f, 294f, 247f)
            .map { tone(it, it, 0.16f, volume = 0.12f) }.reduce { a, b -> a + b }
    )

    @Synchronized
    fun init() {
        if (effects != null) return
        val longest = maxOf(jump.size, coin.size, gem.size, hit.size, gameOver.size)
        effects = newTrack(longest).also { it.play() }
        music = newTrack(sampleRate)  // half a second of 16-bit samples
    }

    fun playJump() = playEffect(jump)
    fun playCoin() = playEffect(coin)
    fun playGem() = playEffect(gem)
    fun playHit() = playEffect(hit)
    fun playGameOver() = playEffect(gameOver)

    /**
     * The newest effect cuts off the one still sounding.
     */
    @Synchronized
    private fun playEffect(sound: ByteArray) {
        val track = effects ?: return
        track.pause()
        track.flush()
        track.play()
        track.write(ByteBuffer.wrap(sound), sound.size, AudioTrack.WRITE_NON_BLOCKING)
    }

    /**
     * Loops the tune until stopMusic. While it already plays, nothing changes.
     */
    @Synchronized
    fun startMusic() {
        val track = music ?: return
        if (musicThread != null) return
        musicOn = true
        track.play()
        musicThread = Thread { feedMusic(track) }.apply {
            isDaemon = true
            start()
        }
    }

    /**
     * Writes the tune a tenth of a second at a time, kept at most a quarter second ahead of the
     * clock so the non-blocking writes always find room in the track's half-second buffer.
     */
    private fun feedMusic(track: AudioTrack) {
        val chunk = sampleRate / 10 * 2
        val start = System.nanoTime()
        var writtenFrames = 0L
        var offset = 0
        while (musicOn) {
            val playedFrames = (System.nanoTime() - start) * sampleRate / 1_000_000_000L
            if (writtenFrames - playedFrames > sampleRate / 4) {
                try { Thread.sleep(20) } catch (_: InterruptedException) { return }
                continue
            }
            val size = minOf(chunk, tune.size - offset)
            track.write(ByteBuffer.wrap(tune, offset, size), size, AudioTrack.WRITE_NON_BLOCKING)
            writtenFrames += size / 2
            offset = (offset + size) % tune.size
        }
    }

    @Synchronized
    fun stopMusic() {
        musicOn = false
        musicThread?.let {
            it.interrupt()
            it.join()
        }
        musicThread = null
        music?.let {
            it.pause()
            it.flush()
        }
    }

    /**
     * Frees both tracks. Any later call does nothing, stopMusic from surfaceDestroyed included.
     */
    @Synchronized
    fun release() {
        stopMusic()
        effects?.release()
        music?.release()
        effects = null
        music = null
    }

    private fun newTrack(bufferBytes: Int): AudioTrack {
        val minSize = AudioTrack.getMinBufferSize(
            sampleRate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT
        )
        return AudioTrack(
            AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_GAME)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build(),
            AudioFormat.Builder()
                .setSampleRate(sampleRate)
                .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                .setChannelMask(AudioFormat.CHANNEL_OUT_MONO)
                .build(),
            maxOf(minSize, bufferBytes),
            AudioTrack.MODE_STREAM,
            AudioManager.AUDIO_SESSION_ID_GENERATE
        )
    }

    /**
     * A square wave gliding from one frequency to another. duty is the share of each period at the
     * high level; a short fade at both ends avoids clicks.
     */
    private fun tone(fromHz: Float, toHz: Float, seconds: Float, volume: Float = 0.25f, duty: Float = 0.5f): ShortArray {
        val n = (sampleRate * seconds).toInt()
        val fade = minOf(n / 2, sampleRate / 200)
        var phase = 0f
        return ShortArray(n) { i ->
            val hz = fromHz + (toHz - fromHz) * i / n
            phase = (phase + hz / sampleRate) % 1f
            val edge = minOf(1f, minOf(i, n - 1 - i).toFloat() / fade)
            val level = if (phase < duty) volume else -volume
            (level * edge * Short.MAX_VALUE).toInt().toShort()
        }
    }

    private fun pcm(samples: ShortArray): ByteArray {
        val buffer = ByteBuffer.allocate(samples.size * 2).order(ByteOrder.nativeOrder())
        buffer.asShortBuffer().put(samples)
        return buffer.array()
    }
}
