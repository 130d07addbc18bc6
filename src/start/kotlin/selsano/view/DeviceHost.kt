/*
 * Drives the app under Robolectric for the start program and the tests. launch comes first: it
 * fakes the VM name while Retrofit's platform class initialises, clears the static view-model
 * factory, then builds and sets up MainActivity. After that, runFor and runUntil move the paused
 * main looper forward, and currentDestination, visibleTexts and screenshot read the activity's
 * state.
 */
package selsano.view

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.NavHostFragment
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import selsano.view.ui.MainActivity
import java.io.File
import java.time.Duration

/**
 * What the device does for the app and no JVM does by itself: Retrofit hands its callbacks to the
 * main thread only when it sees Android's VM (it decides once, by `java.vm.name`), and time passes
 * on the main looper. Used by the start program and the tests; holds no app logic.
 */
object DeviceHost {

    /** Lets Retrofit choose its Android platform, as on a device. */
    fun prepare() {
        val vm = System.getProperty("java.vm.name")
        System.setProperty("java.vm.name", "Dalvik")
        try {
            // Loading the class with initialize set to true runs its static initialiser now, while
            // the property reads Dalvik, so the platform it picks is fixed before the name is
            // restored.
            Class.forName("retrofit2.Platform", true, DeviceHost::class.java.classLoader)
        } finally {
            System.setProperty("java.vm.name", vm)
        }
    }

    /** Starts the app as the launcher does: the real application, then MainActivity. */
    fun launch(): ActivityController<MainActivity> {
        prepare()
        // A new process starts with no view-model factory; this JVM keeps the one of the last app.
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("sInstance")
            .apply { isAccessible = true }.set(null, null)
        return Robolectric.buildActivity(MainActivity::class.java).setup()
    }

    /** Lets the main looper run for [millis] of app time, while network answers arrive. */
    fun runFor(millis: Long, step: Long = 100) {
        var left = millis
        while (left > 0) {
            Thread.sleep(15)
            // Each pass sleeps 15 ms of real time so that background network threads can answer,
            // then advances the looper clock by step; with step 100, runFor(1_000) makes ten
            // passes.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step))
            left -= step
        }
        // Runs whatever became due in the last step without moving the clock any further.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Runs the main looper until [done] holds, for at most [maxMillis] of real time (app time runs faster). */
    fun runUntil(maxMillis: Long = 10_000, done: () -> Boolean): Boolean {
        val deadline = System.currentTimeMillis() + maxMillis
        while (!done() && System.currentTimeMillis() < deadline) {
            runFor(100)
        }
        // Checked once more, so a condition met on the last pass still counts.
        return done()
    }

    fun currentDestination(activity: MainActivity): String? {
        val host = activity.supportFragmentManager.findFragmentById(R.id.fragmentContainerView) as NavHostFragment
        val id = host.navController.currentDestination?.id ?: return null
        // Destination ids become their resource entry names, e.g. "homeFragment".
        return activity.resources.getResourceEntryName(id)
    }

    /** The texts of the visible text views, in layout order. */
    fun visibleTexts(root: View): List<String> {
        val texts = mutableListOf<String>()
        fun walk(view: View) {
            // isShown is false when the view or any ancestor is hidden, so the whole subtree of a
            // hidden group is skipped.
            if (!view.isShown) return
            if (view is TextView && !view.text.isNullOrBlank()) texts += view.text.toString()
            if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i))
        }
        walk(root)
        return texts
    }

    /** Draws [root] into a PNG file. */
    fun screenshot(root: View, file: File): File {
        // A view that has not been laid out has zero size; the minimum of 1 keeps createBitmap
        // from refusing it.
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        file.parentFile?.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }
}
