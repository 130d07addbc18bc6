package selsano.view

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import selsano.view.ui.MainActivity
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ShowPageTest {
    @Before
    fun setUp() { Stub.reset() }

    private fun dump(v: View, depth: Int = 0, sb: StringBuilder = StringBuilder()): StringBuilder {
        val id = if (v.id != View.NO_ID) try { v.resources.getResourceEntryName(v.id) } catch (e: Exception) { "?" } else ""
        sb.append("  ".repeat(depth)).append(v.javaClass.simpleName).append(" ").append(id)
            .append(if (v is TextView) " '" + v.text + "'" else "").append(" vis=").append(v.isShown).append(" click=").append(v.hasOnClickListeners()).append("\n")
        if (v is ViewGroup) for (i in 0 until v.childCount) dump(v.getChildAt(i), depth + 1, sb)
        return sb
    }

    @Test
    fun explore() {
        val activity = DeviceHost.launch().get()
        assertTrue(DeviceHost.runUntil(12_000) { DeviceHost.currentDestination(activity) == "homeFragment" })
        val rv = activity.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rvHome)
        val t0 = System.currentTimeMillis()
        DeviceHost.runUntil(15_000) { rv.childCount > 0 }
        println("HOME children " + rv.childCount + " after " + (System.currentTimeMillis() - t0))
        DeviceHost.runFor(1000)
        val root = activity.window.decorView
        File("/tmp/n4/home.txt").writeText(dump(root).toString())
        DeviceHost.screenshot(root, File("/tmp/n4/home.png"))
        activity.findViewById<View>(R.id.allContentsFragment).performClick()
        DeviceHost.runFor(4000)
        println("DEST " + DeviceHost.currentDestination(activity))
        File("/tmp/n4/all.txt").writeText(dump(root).toString())
        DeviceHost.screenshot(root, File("/tmp/n4/all.png"))
    }
}
