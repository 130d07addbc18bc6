package selsano.view

import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class HomeTest {
    @Before
    fun setUp() { Stub.reset() }

    @Test
    fun probe() {
        org.robolectric.shadows.ShadowLog.stream = System.out
        val activity = DeviceHost.launch().get()
        DeviceHost.runUntil(12_000) { DeviceHost.currentDestination(activity) == "homeFragment" }
        DeviceHost.runFor(4000)
        val root = activity.window.decorView
        println("Destination: " + DeviceHost.currentDestination(activity))
        println("Visible texts: " + DeviceHost.visibleTexts(root).joinToString(" | "))
        println("Requests: " + Stub.requests())
        val rv = activity.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rvHome)
        println("rv: h=${rv.height} w=${rv.width} adapter=${rv.adapter?.itemCount} children=${rv.childCount}")
        for (i in 0 until rv.childCount) { val c = rv.getChildAt(i); println("  child $i ${c.javaClass.simpleName} h=${c.height} vt=${rv.getChildViewHolder(c).itemViewType}") }
        DeviceHost.screenshot(root, File("/tmp/build-2/screen.png"))
    }
}
