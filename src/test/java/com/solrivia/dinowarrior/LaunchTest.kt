/*
 * Robolectric tests of launch and lifecycle: the splash screen's timed hand-off to MainActivity,
 * that leaving or recreating the splash starts no extra game, and that the GameView's loop thread
 * lives only while the activity is resumed. Time passes by idling the main looper.
 */
package com.solrivia.dinowarrior

import android.content.Intent
import android.os.Looper
import android.view.ViewGroup
import com.solrivia.dinowarrior.game.GameThread
import com.solrivia.dinowarrior.game.GameView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class LaunchTest {

    @Test
    fun splashOpensGameAfterThreeSeconds() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        assertEquals("Dino Warrior", splash.getString(R.string.app_name))
        assertEquals("com.solrivia.dinowarrior:style/Theme.DinoWarrior",
            splash.resources.getResourceName(R.style.Theme_DinoWarrior))

        // 2.9 s of looper time must start nothing; the next 0.1 s brings the total to exactly 3 s,
        // when MainActivity must be started and the splash be finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900))
        assertNull(shadowOf(splash).peekNextStartedActivity())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        val started: Intent = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, started.component?.className)
        assertTrue(splash.isFinishing)

        val main = Robolectric.buildActivity(MainActivity::class.java, started).setup().get()
        val content = main.findViewById<ViewGroup>(android.R.id.content)!!
        assertTrue(content.getChildAt(0) is GameView)
    }

    @Test
    fun splashLeftWithBackOrRotatedStartsOneGameAtMost() {
        // One splash is left with back and torn down, another recreated as on rotation;
        // generateSequence drains every start the application saw, and there must be exactly one.
        val left = Robolectric.buildActivity(SplashActivity::class.java).setup()
        left.get().onBackPressed()
        left.pause().stop().destroy()
        Robolectric.buildActivity(SplashActivity::class.java).setup().recreate()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000))
        val app = shadowOf(RuntimeEnvironment.getApplication())
        assertEquals(1, generateSequence { app.nextStartedActivity }.count())
    }

    @Test
    fun oneLoopThreadWhileResumedNoneAfterPause() {
        // Loops of activities that other tests left running are not counted.
        val others = loopThreads()
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val gameView = controller.get().findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as GameView
        // The surface callback is invoked by hand with the shadow's fake holder; afterwards
        // exactly one more loop thread is alive.
        gameView.surfaceCreated(shadowOf(gameView).fakeSurfaceHolder)
        assertEquals(others + 1, loopThreads())

        // Pause alone, before stop or destroy, must end that thread.
        controller.pause()
        assertEquals(others, loopThreads())
        controller.destroy()
    }

    /**
     * Counts live GameThread instances among all of the JVM's threads.
     */
    private fun loopThreads() = Thread.getAllStackTraces().keys.count { it is GameThread && it.isAlive }
}
