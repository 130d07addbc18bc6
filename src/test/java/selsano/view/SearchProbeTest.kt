package selsano.view

import android.content.Context
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.google.gson.JsonArray
import com.google.gson.JsonParser
import androidx.appcompat.app.AlertDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import selsano.view.data.model.internal.common.Content
import selsano.view.data.model.internal.common.Video
import selsano.view.ui.MainActivity
import java.net.URL

/** Search: typing, running a query, the result tabs, recent searches and opening a result. */
@RunWith(RobolectricTestRunner::class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
class SearchProbeTest {

    private lateinit var activity: MainActivity

    @Before
    fun setUp() {
        Stub.reset()
        // The view models' factory keeps the first Application of the JVM (and its preferences); each test has its own.
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("sInstance")
            .apply { isAccessible = true }.set(null, null)
    }

    private fun <T : View> view(id: Int): T = activity.findViewById(id)
    private val input get() = view<EditText>(R.id.etSearch)
    private val tabs get() = view<TabLayout>(R.id.tabLytSearch)
    private val destination get() = DeviceHost.currentDestination(activity)

    private fun openSearch() {
        activity = DeviceHost.launch().get()
        assertTrue(DeviceHost.runUntil(12_000) { destination == "homeFragment" })
        view<View>(R.id.imgSearchIcon).performClick()
        assertTrue(DeviceHost.runUntil(3_000) { destination == "searchFragment" })
        DeviceHost.runFor(300)
    }

    /** The search requests the server received, as their query parameters. */
    private fun searchRequests(): List<Map<String, String>> =
        (JsonParser.parseString(URL("http://localhost/__stub/log").readText()) as JsonArray).map { it.asJsonObject }
            .filter { it["path"].asString == "/actions/mobilapisearch" }
            .map { r -> r["params"].asJsonObject.entrySet().associate { it.key to it.value.asString } }

    /** Types [text] one character at a time, as the keyboard does. */
    private fun type(text: String) = text.forEach { input.text.append(it.toString()) }

    private fun pressSearch() {
        val before = searchRequests().size
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        assertTrue(DeviceHost.runUntil(5_000) {
            searchRequests().size > before && view<View>(R.id.progressBar).visibility == View.GONE
        })
        DeviceHost.runFor(500)
    }

    private fun search(query: String) {
        input.setText("")
        type(query)
        pressSearch()
    }

    private fun tabTitles() = if (tabs.visibility != View.VISIBLE) emptyList()
    else (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() }

    /** Shows the tab titled [title] and returns its list. */
    private fun page(title: String): RecyclerView {
        tabs.getTabAt(tabTitles().indexOf(title))!!.view.performClick()
        DeviceHost.runFor(1_000)
        val pager = view<ViewPager>(R.id.viewPagerSearch)
        // The pager scrolls to the page while it is drawn, which this host does not do by itself.
        pager.computeScroll()
        pager.computeScroll()
        return (0 until pager.childCount).map { pager.getChildAt(it) as RecyclerView }.single { it.left == pager.scrollX }
    }

    private fun rowTitles(list: RecyclerView): List<String> = (0 until list.adapter!!.itemCount).map { p ->
        list.scrollToPosition(p)
        DeviceHost.runFor(100)
        list.findViewHolderForAdapterPosition(p)!!.itemView.findViewById<TextView>(R.id.tvTitle).text.toString()
    }

    private fun tapRow(list: RecyclerView, title: String) {
        val p = rowTitles(list).indexOf(title)
        list.scrollToPosition(p)
        DeviceHost.runFor(100)
        list.findViewHolderForAdapterPosition(p)!!.itemView.performClick()
        DeviceHost.runFor(500)
    }

    private fun args() = (activity.supportFragmentManager.findFragmentById(R.id.fragmentContainerView) as NavHostFragment)
        .navController.currentBackStackEntry!!.arguments!!

    /** Opens the row titled [title] in the tab [tab], checks where it leads, and comes back. */
    private fun open(tab: String, title: String, where: String): android.os.Bundle {
        tapRow(page(tab), title)
        assertTrue(title, DeviceHost.runUntil(3_000) { destination == where })
        val args = args()
        activity.onBackPressed()
        assertTrue(DeviceHost.runUntil(3_000) { destination == "searchFragment" })
        DeviceHost.runFor(500)
        return args
    }

    private fun recentList(): List<String> {
        val list = view<RecyclerView>(R.id.rvRecentSearches)
        return (0 until list.adapter!!.itemCount).map { p ->
            list.findViewHolderForAdapterPosition(p)!!.itemView.findViewById<TextView>(R.id.tvSearchText).text.toString()
        }
    }

    private fun recentSearches(): String? = activity.getSharedPreferences("shared_preferences", Context.MODE_PRIVATE)
        .getString("RECENT_SEARCHES", null)

    @Test
    fun probe() {
        openSearch()
        search("zzz")
        DeviceHost.screenshot(activity.window.decorView, java.io.File("/tmp/6-shots/none.png"))
        input.setText(""); pressSearch()
        input.requestFocus(); DeviceHost.runFor(300)
        println("RECENT " + recentList() + " [" + recentSearches() + "]")
        DeviceHost.screenshot(activity.window.decorView, java.io.File("/tmp/6-shots/recent2.png"))
        input.setText("a"); input.text.append("#b")
        println("PASTE [" + input.text + "]")
    }
}
