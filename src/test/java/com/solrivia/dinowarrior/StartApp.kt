package com.solrivia.dinowarrior

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.ViewGroup
import com.solrivia.dinowarrior.game.GameView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/**
 * Starts the app in its host, Robolectric, which stands in for the device:
 * mvn -B test -Dtest=StartApp
 * (not a test: Surefire's default run leaves it out). The launcher activity, the splash, starts
 * the game after its 3 s; the game screen is then laid out at 1920x1080 and drawn, and the texts
 * of the frame are printed.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1920dp-h1080dp-land-mdpi")
class StartApp {

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val splash = Robolectric.buildActivity(SplashActivity::class.java, launch).setup().get()
        println("Gestartet: ${splash.javaClass.simpleName} (${app.getString(R.string.app_name)})")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))

        val next: Intent = shadowOf(splash).nextStartedActivity
        val controller = Robolectric.buildActivity(MainActivity::class.java, next).setup()
        val gameView = controller.get().findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as GameView
        val holder = shadowOf(gameView).fakeSurfaceHolder
        gameView.surfaceCreated(holder)
        gameView.surfaceChanged(holder, 0, 1920, 1080)
        gameView.updateGame(0.016f)
        val canvas = Canvas(Bitmap.createBitmap(1920, 1080, Bitmap.Config.ARGB_8888))
        gameView.drawGame(canvas)
        println("Nach 3 s: ${controller.get().javaClass.simpleName}, Bild 1920x1080:")
        val drawn = shadowOf(canvas)
        for (i in 0 until drawn.textHistoryCount) println("  " + drawn.getDrawnTextEvent(i).text)
        controller.pause().stop().destroy()
    }
}
