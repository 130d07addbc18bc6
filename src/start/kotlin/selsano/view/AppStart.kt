/*
 * One Robolectric test acts as the program: it launches the app, runs it, then prints three
 * readings of the decor view.
 */
package selsano.view

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The app's start under Robolectric (the README's start command): launches the app, lets it run
 * for `-Dstart.seconds` (default 30) and shows the screen: the navigation destination, the visible
 * texts and a screenshot in target/start/screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {

    @Test
    fun start() {
        val activity = DeviceHost.launch().get()
        // The value is seconds of app time: the default 30 gives 30_000 ms, which is 300 looper
        // steps of 100 ms, each after a 15 ms real sleep.
        DeviceHost.runFor(System.getProperty("start.seconds", "30").toLong() * 1000)
        // The decor view holds the activity's window, so dialogs in their own windows are not part
        // of it.
        val root = activity.window.decorView
        println("Destination: " + DeviceHost.currentDestination(activity))
        println("Visible texts: " + DeviceHost.visibleTexts(root).joinToString(" | "))
        println("Screenshot: " + DeviceHost.screenshot(root, File("target/start/screen.png")).absolutePath)
    }
}
