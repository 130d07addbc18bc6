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

    private fun fragment(activity: MainActivity) =
        (activity.supportFragmentManager.findFragmentById(R.id.fragmentContainerView) as NavHostFragment).childFragmentManager.primaryNavigationFragment!!

    private fun homeRow(activity: MainActivity, type: Int): RecyclerView.ViewHolder {
        val rv = activity.findViewById<RecyclerView>(R.id.rvHome)
        val pos = (0 until rv.adapter!!.itemCount).first { rv.adapter!!.getItemViewType(it) == type }
        rv.scrollToPosition(pos)
        DeviceHost.runFor(300)
        return rv.findViewHolderForAdapterPosition(pos)!!
    }

    @Test
    fun explore() {
        val activity = DeviceHost.launch().get()
        DeviceHost.runUntil(12_000) { DeviceHost.currentDestination(activity) == "homeFragment" }
        val root = activity.window.decorView
        println("home loaded " + DeviceHost.runUntil(15_000) { activity.findViewById<RecyclerView>(R.id.rvHome)?.adapter != null })
        val series = homeRow(activity, 112).itemView as RecyclerView
        series.getChildAt(0).performClick()
        DeviceHost.runFor(500)
        println("DEST " + DeviceHost.currentDestination(activity))
        println("btn " + DeviceHost.runUntil(8000) { activity.findViewById<View>(R.id.btnWatchLastEpisode)?.isShown == true })
        activity.findViewById<View>(R.id.btnWatchLastEpisode).performClick()
        DeviceHost.runFor(500)
        println("DEST " + DeviceHost.currentDestination(activity))
        val f = fragment(activity) as selsano.view.ui.video.fragment.VideoFragment
        println("started " + DeviceHost.runUntil(8000) { try { f.videoPlayerManager; true } catch (e: Exception) { false } })
        val p = f.videoPlayerManager.player
        for (i in 0 until 12) {
            println("t=$i item=" + p.currentMediaItem?.playbackProperties?.uri + " state=" + p.playbackState + " pos=" + p.currentPosition + " dur=" + p.duration + " playing=" + p.isPlaying + " err=" + p.playerError)
            DeviceHost.runFor(3000, 1000)
        }
        dump(root)
        DeviceHost.screenshot(root, File("/tmp/w5/video.png"))
        println(com.google.android.gms.tagmanager.TagManager.getInstance(activity).dataLayer.pushes.filter { it["eventCategory"] == "vms" })
        println(Stub.requests())
    }
}
