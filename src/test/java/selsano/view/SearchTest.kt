package selsano.view

import android.content.Context
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.google.gson.JsonArray
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import selsano.view.ui.MainActivity
import java.net.URL

/** Search: typing, running a query, the result tabs, recent searches and opening a result. */
@RunWith(RobolectricTestRunner::class)
class SearchTest {

    private lateinit var activity: MainActivity

    @Before
    fun setUp() {
        Stub.reset()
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
        println("PAGER cur=${pager.currentItem} scrollX=${pager.scrollX} w=${pager.width} sel=${tabs.selectedTabPosition} kids=" + (0 until pager.childCount).map { pager.getChildAt(it).left })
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

    private fun recentSearches(): String? = activity.getSharedPreferences("shared_preferences", Context.MODE_PRIVATE)
        .getString("RECENT_SEARCHES", null)

    @Test
    fun searchShowsResultsInTabsOfTheirTypes() {
        openSearch()
        search("kuzey")
        val request = searchRequests().single()
        assertEquals("kuzey", request["keyword"])
        assertEquals("SerieContainer,TVShowContainer,MovieContainer,Movie,Episode,TVShow,Clip,Fragment"
            .split(",").toSet(), request["contentTypes"]!!.split(",").toSet())
        assertEquals("50", request["top"])
        assertEquals(listOf("Tüm Sonuçlar", "Diziler", "Bölümler", "Klipler", "Fragmanlar"), tabTitles())
        assertEquals(listOf("Kuzey Yıldızı", "1. Bölüm", "2. Bölüm", "3. Bölüm", "4. Bölüm Fragmanı", "Kamera Arkası"),
            rowTitles(page("Tüm Sonuçlar")))
        assertEquals(listOf("Kamera Arkası"), rowTitles(page("Klipler")))
        assertEquals("kuzey", recentSearches())
    }
}
