package selsano.view

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import selsano.view.ui.MainActivity
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class VideoTest {
    @Before
    fun setUp() { Stub.reset() }

    private fun dump(v: View, d: Int = 0) {
        if (v.visibility != View.VISIBLE) return
        val id = if (v.id != View.NO_ID) try { v.resources.getResourceEntryName(v.id) } catch (e: Exception) { "?" } else ""
        println("  ".repeat(d) + v.javaClass.simpleName + " " + id + (if (v is android.widget.TextView) " '" + v.text + "'" else ""))
        if (v is RecyclerView) println("  ".repeat(d) + " adapter items=" + v.adapter?.itemCount + " types=" + (0 until (v.adapter?.itemCount ?: 0)).map { v.adapter!!.getItemViewType(it) })
        if (v is ViewGroup) for (i in 0 until v.childCount) dump(v.getChildAt(i), d + 1)
    }

    @Test
    fun explore() {
        val app = RuntimeEnvironment.getApplication()
        app.getSharedPreferences("shared_preferences", Context.MODE_PRIVATE).edit()
            .putString("LOGGED_IN_USER", """{"id":"u-1001","fullName":"Ayşe Yılmaz","email":"test@selsano.example"}""")
            .commit()
        val activity = DeviceHost.launch().get()
        DeviceHost.runUntil(12_000) { DeviceHost.currentDestination(activity) == "homeFragment" }
        val root = activity.window.decorView
        println("home loaded " + DeviceHost.runUntil(15_000) { activity.findViewById<RecyclerView>(R.id.rvHome)?.adapter != null })
        dump(root)
        DeviceHost.screenshot(root, File("/tmp/w5/home.png"))
        println(Stub.requests())
        activity.findViewById<View>(R.id.tvGuideFragment).performClick()
        DeviceHost.runFor(4000)
        println("DEST " + DeviceHost.currentDestination(activity))
        dump(root)
        DeviceHost.screenshot(root, File("/tmp/w5/guide.png"))
        activity.findViewById<View>(R.id.homeFragment).performClick()
        DeviceHost.runFor(2000)
        activity.findViewById<View>(R.id.imgLive).performClick()
        DeviceHost.runFor(4000)
        println("DEST " + DeviceHost.currentDestination(activity))
        dump(root)
        DeviceHost.screenshot(root, File("/tmp/w5/live.png"))
        println(Stub.requests())
    }
}
