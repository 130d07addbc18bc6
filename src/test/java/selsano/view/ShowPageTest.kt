package selsano.view

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import selsano.view.ui.MainActivity
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp")
class ShowPageTest {
    @Before
    fun setUp() { Stub.reset() }

    private fun dump(v: View, depth: Int = 0, sb: StringBuilder = StringBuilder()): StringBuilder {
        if (!v.isShown) return sb
        val id = if (v.id != View.NO_ID) try { v.resources.getResourceEntryName(v.id) } catch (e: Exception) { "?" } else ""
        sb.append("  ".repeat(depth)).append(v.javaClass.simpleName).append(" ").append(id)
            .append(if (v is TextView) " '" + v.text + "'" else "").append(" click=").append(v.hasOnClickListeners()).append(" act=").append(v.isActivated).append(" en=").append(v.isEnabled).append("\n")
        if (v is ViewGroup) for (i in 0 until v.childCount) dump(v.getChildAt(i), depth + 1, sb)
        return sb
    }

    private fun find(root: View, pred: (View) -> Boolean): View? {
        if (!root.isShown) return null
        if (pred(root)) return root
        if (root is ViewGroup) for (i in 0 until root.childCount) find(root.getChildAt(i), pred)?.let { return it }
        return null
    }

    private fun clickText(root: View, text: String) {
        var v: View? = find(root) { it is TextView && it.text.toString().startsWith(text) && (it.hasOnClickListeners() || (it.parent as View).hasOnClickListeners() || ((it.parent as View).parent as View).hasOnClickListeners()) } ?: throw AssertionError("no text $text")
        while (v != null && !v.hasOnClickListeners()) v = v.parent as? View
        v!!.performClick()
    }

    private fun step(name: String, activity: MainActivity, block: () -> Unit) {
        try { block() } catch (t: Throwable) { println("STEP $name FAILED: $t"); t.printStackTrace(System.out) }
        DeviceHost.runFor(1500)
        val root = activity.window.decorView
        println("STEP $name dest=" + DeviceHost.currentDestination(activity) + " toast=" + ShadowToast.getTextOfLatestToast() + " dialog=" + ShadowDialog.getLatestDialog())
        File("/tmp/n4/$name.txt").writeText(dump(root).toString())
        try { DeviceHost.screenshot(root, File("/tmp/n4/$name.png")) } catch (t: Throwable) { println("shot fail $t") }
    }

    private fun clickInPage(activity: MainActivity, text: String) {
        val vp = activity.findViewById<ViewPager>(R.id.vpMain)
        val rv = (0 until vp.childCount).map { vp.getChildAt(it) }.filterIsInstance<RecyclerView>().first { r -> r.left == vp.currentItem * vp.width }
        for (pos in 0 until rv.adapter!!.itemCount) {
            if (find(rv) { it is TextView && it.text.toString().startsWith(text) } != null) break
            rv.scrollToPosition(pos); DeviceHost.runFor(200)
        }
        clickText(rv, text)
    }

    private fun open(activity: MainActivity, title: String) {
        activity.findViewById<View>(R.id.allContentsFragment).performClick()
        DeviceHost.runFor(3000)
        if (title == "Mutfak Sırları") { activity.findViewById<TabLayout>(R.id.tabLytAllContents).getTabAt(1)!!.select(); DeviceHost.runFor(1000) }
        clickText(activity.window.decorView, title)
        DeviceHost.runUntil(8000) { activity.findViewById<View>(R.id.progressBar)?.visibility == View.GONE }
    }

    @Test
    fun explore2() {
        val activity = DeviceHost.launch().get()
        assertTrue(DeviceHost.runUntil(12_000) { DeviceHost.currentDestination(activity) == "homeFragment" })
        val root = activity.window.decorView
        val app = shadowOf(RuntimeEnvironment.getApplication())
        step("show", activity) { open(activity, "Kuzey Yıldızı") }
        fun tabs() = activity.findViewById<TabLayout>(R.id.tabLytMain)
        step("story", activity) { clickInPage(activity, "Her salı") }
        step("storyBack", activity) { activity.findViewById<View>(R.id.imgBtnBack).performClick() }
        step("castHome", activity) { clickInPage(activity, "Ayşe Demir") }
        step("castBack", activity) { activity.onBackPressed() }
        step("castTab", activity) { tabs().getTabAt(7)!!.select(); DeviceHost.runFor(500); clickInPage(activity, "Mert Kaya") }
        step("castTabBack", activity) { activity.onBackPressed() }
        println("TABSEL " + tabs().selectedTabPosition)
        step("epTab", activity) { tabs().getTabAt(1)!!.select() }
        step("epRow", activity) { clickInPage(activity, "2. Bölüm") }
        step("epRowBack", activity) { activity.onBackPressed() }
        step("highlight", activity) { tabs().getTabAt(0)!!.select(); DeviceHost.runFor(500); val vp = activity.findViewById<ViewPager>(R.id.vpMain); find(vp) { it.id == R.id.tvDuration && it.parent is androidx.constraintlayout.widget.ConstraintLayout }!!.let { (it.parent as View).performClick() } }
        step("highlightBack", activity) { activity.onBackPressed() }
        step("newsTab", activity) { tabs().getTabAt(5)!!.select(); DeviceHost.runFor(500); clickInPage(activity, "Kuzey Yıldızı başlıyor") }
        step("newsShare", activity) { activity.findViewById<View>(R.id.imgBtnShare).performClick(); println("INTENT " + app.nextStartedActivity?.let { it.toString() + " " + it.extras?.keySet()?.map { k -> k + "=" + it.extras!!.get(k) } }) }
        step("newsContainer", activity) { activity.findViewById<View>(R.id.lytContainer).performClick() }
        step("newsContainerBack", activity) { activity.onBackPressed() }
        step("newsBack", activity) { activity.onBackPressed() }
        step("galTab", activity) { tabs().getTabAt(4)!!.select(); DeviceHost.runFor(500); clickInPage(activity, "Set Fotoğrafları") }
        step("galSwipe", activity) { activity.findViewById<ViewPager>(R.id.vpPhotos).currentItem = 4 }
        println("INSIDER " + com.useinsider.insider.Insider.Instance.taggedEvents)
        step("galExpand", activity) { activity.findViewById<View>(R.id.lnrLytBottomContent).performClick() }
        step("galShare", activity) { activity.findViewById<View>(R.id.imgBtnShare).performClick(); println("INTENT " + app.nextStartedActivity?.let { it.toString() + " " + it.extras?.keySet()?.map { k -> k + "=" + it.extras!!.get(k) } }) }
        step("galBack", activity) { activity.onBackPressed() }
        step("epOrder", activity) { tabs().getTabAt(1)!!.select(); DeviceHost.runFor(500); clickInPage(activity, "Sırala") }
        step("epOrderPick", activity) { val d = ShadowDialog.getLatestDialog(); d.findViewById<View>(R.id.rbOrderViewCountDesc).performClick() }
        println("TABSEL " + tabs().selectedTabPosition)
        println("BODIES2 " + Stub.requestBodies("/api/channel/query").map { it.take(250) })
        step("home", activity) { activity.findViewById<View>(R.id.homeFragment).performClick() }
        step("prog", activity) { open(activity, "Mutfak Sırları") }
        for (i in 0 until tabs().tabCount) println("PTAB $i " + tabs().getTabAt(i)!!.text)
        step("form", activity) { tabs().getTabAt(tabs().tabCount - 1)!!.select(); DeviceHost.runFor(500); clickInPage(activity, "Stüdyo Seyircisi Başvurusu"); println("INTENT " + app.nextStartedActivity) }
    }
}
