/*
 * Robolectric tests of the search screen, driven through MainActivity and checked against the stub
 * server's request log and the stored recent searches. Each test calls openSearch first, which
 * sets activity. search clears the field, types character by character and presses search, and
 * pressSearch waits for a new logged request and a hidden progress bar. Tab pages and rows are
 * found by where the pager has scrolled, and rows are scrolled into view one by one before they
 * are read. open taps a result, records the arguments of the screen it reached and returns to
 * search.
 */
package selsano.view

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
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
import org.robolectric.shadows.ShadowDialog
import selsano.view.data.model.internal.common.Content
import selsano.view.data.model.internal.common.Video
import selsano.view.ui.MainActivity
import java.net.URL

/** Search: typing, running a query, the result tabs, recent searches and opening a result. */
@RunWith(RobolectricTestRunner::class)
class SearchTest {

    /**
     * Set only in openSearch, so any helper that reads a view before openSearch throws.
     */
    private lateinit var activity: MainActivity

    @Before
    fun setUp() {
        // Clears the stub server's state, so one test's log and answers do not carry into the
        // next.
        Stub.reset()
    }

    private fun <T : View> view(id: Int): T = activity.findViewById(id)
    /**
     * These getters look the view up again on every read, so they stay correct after navigation
     * replaces the layout.
     */
    private val input get() = view<EditText>(R.id.etSearch)
    private val tabs get() = view<TabLayout>(R.id.tabLytSearch)
    private val destination get() = DeviceHost.currentDestination(activity)

    private fun openSearch() {
        activity = DeviceHost.launch().get()
        // Waits up to 12 s for the start screen, then taps the search icon and waits for the
        // search destination.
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

    /**
     * Counts the logged search requests first, so the wait below needs a new request and is not
     * satisfied by an earlier search.
     */
    private fun pressSearch() {
        val before = searchRequests().size
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        // Fails after 5 s if the action sends no request, so a field that must send nothing cannot
        // be tested this way.
        assertTrue(DeviceHost.runUntil(5_000) {
            searchRequests().size > before && view<View>(R.id.progressBar).visibility == View.GONE
        })
        DeviceHost.runFor(500)
    }

    private fun search(query: String) {
        // The field is emptied first, so an earlier query is not prefixed to this one.
        input.setText("")
        type(query)
        pressSearch()
    }

    /**
     * A hidden tab bar counts as no tabs, even if it still holds tabs from an earlier search.
     */
    private fun tabTitles() = if (tabs.visibility != View.VISIBLE) emptyList()
    else (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() }

    /** Shows the tab titled [title] and returns its list. */
    private fun page(title: String): RecyclerView {
        // indexOf gives -1 for a missing title, getTabAt(-1) gives null and the !! throws, so a
        // missing tab fails here.
        tabs.getTabAt(tabTitles().indexOf(title))!!.view.performClick()
        DeviceHost.runFor(1_000)
        val pager = view<ViewPager>(R.id.viewPagerSearch)
        // The pager scrolls to the page while it is drawn, which this host does not do by itself.
        pager.computeScroll()
        // Of the pager's children, the page on screen is the one whose left edge equals the
        // pager's scroll offset; every child is cast to RecyclerView, and single fails on zero or
        // several matches.
        pager.computeScroll()
        return (0 until pager.childCount).map { pager.getChildAt(it) as RecyclerView }.single { it.left == pager.scrollX }
    }

    /**
     * Each position is scrolled to and given 100 ms, so its holder is bound before it is read; an
     * unbound holder makes the !! throw.
     */
    private fun rowTitles(list: RecyclerView): List<String> = (0 until list.adapter!!.itemCount).map { p ->
        list.scrollToPosition(p)
        DeviceHost.runFor(100)
        list.findViewHolderForAdapterPosition(p)!!.itemView.findViewById<TextView>(R.id.tvTitle).text.toString()
    }

    private fun tapRow(list: RecyclerView, title: String) {
        // rowTitles leaves the list scrolled to its end, so the tapped row is scrolled back into
        // view before its holder is read.
        val titles = rowTitles(list)
        val p = titles.indexOf(title)
        assertTrue("$title in $titles", p >= 0)
        list.scrollToPosition(p)
        DeviceHost.runFor(100)
        list.findViewHolderForAdapterPosition(p)!!.itemView.performClick()
        DeviceHost.runFor(500)
    }

    /**
     * The arguments of the top back stack entry, read while the opened screen is still current.
     */
    private fun args() = (activity.supportFragmentManager.findFragmentById(R.id.fragmentContainerView) as NavHostFragment)
        .navController.currentBackStackEntry!!.arguments!!

    /** Opens the row titled [title] in the tab [tab], checks where it leads, and comes back. */
    private fun open(tab: String, title: String, where: String): Bundle {
        tapRow(page(tab), title)
        assertTrue(title, DeviceHost.runUntil(3_000) { destination == where })
        // Captured before going back, because back changes the current back stack entry.
        val args = args()
        activity.onBackPressed()
        assertTrue(DeviceHost.runUntil(3_000) { destination == "searchFragment" })
        DeviceHost.runFor(500)
        return args
    }

    private fun recentList(): List<String> {
        val list = view<RecyclerView>(R.id.rvRecentSearches)
        // Nothing is scrolled here, so every row must already be bound; an unbound row makes the
        // !! throw.
        return (0 until list.adapter!!.itemCount).map { p ->
            list.findViewHolderForAdapterPosition(p)!!.itemView.findViewById<TextView>(R.id.tvSearchText).text.toString()
        }
    }

    /**
     * Recent searches are stored under one key as a comma-joined string, newest first; null when
     * nothing was ever stored.
     */
    private fun recentSearches(): String? = activity.getSharedPreferences("shared_preferences", Context.MODE_PRIVATE)
        .getString("RECENT_SEARCHES", null)

    @Test
    fun searchShowsResultsInTabsOfTheirTypes() {
        openSearch()
        search("kuzey")
        // single also checks that exactly one search request was sent for one query.
        val request = searchRequests().single()
        assertEquals("kuzey", request["keyword"])
        // Compared as sets, so the order of the requested content types does not matter.
        assertEquals(setOf("SerieContainer", "TVShowContainer", "MovieContainer", "Movie", "Episode", "TVShow", "Clip", "Fragment"),
            request["contentTypes"]!!.split(",").toSet())
        assertEquals("50", request["top"])
        // Tabs appear only for types that have results, with all results first.
        assertEquals(listOf("Tüm Sonuçlar", "Diziler", "Bölümler", "Klipler", "Fragmanlar"), tabTitles())
        assertEquals(listOf("Kuzey Yıldızı", "1. Bölüm", "2. Bölüm", "3. Bölüm", "4. Bölüm Fragmanı", "Kamera Arkası"),
            rowTitles(page("Tüm Sonuçlar")))
        assertEquals(listOf("Kamera Arkası"), rowTitles(page("Klipler")))
        // The episodes tab is checked by the texts it shows, which include the show title and the
        // duration.
        assertTrue(DeviceHost.visibleTexts(page("Bölümler")).containsAll(listOf("1. Bölüm", "Kuzey Yıldızı", "Bölüm", "01:30:00")))
        assertEquals(View.GONE, view<View>(R.id.tvNoSearchResult).visibility)
        // A search with results is stored as a recent search.
        assertEquals("kuzey", recentSearches())
    }

    @Test
    fun regularContainersGoOnlyToTheirOwnTab() {
        openSearch()
        search("bilgi")
        // The container "Bilgi Yarışması" is listed in its own tab but not in all results.
        assertEquals(listOf("Tüm Sonuçlar", "Programlar", "Bölümler"), tabTitles())
        assertEquals(listOf("8. Bölüm"), rowTitles(page("Tüm Sonuçlar")))
        assertEquals(listOf("Bilgi Yarışması"), rowTitles(page("Programlar")))
        // A promoted movie is in All results too, and ahead of the regular container in its tab.
        search("sinema")
        assertEquals(listOf("Tüm Sonuçlar", "Filmler"), tabTitles())
        assertEquals(listOf("Dağdaki Ev"), rowTitles(page("Tüm Sonuçlar")))
        assertEquals(listOf("Dağdaki Ev", "Yaz Sineması"), rowTitles(page("Filmler")))
    }

    @Test
    fun queryWithoutResultsShowsTheNoResultText() {
        openSearch()
        search("kuzey")
        // A search after one with results clears the old tabs.
        search("zzz")
        assertEquals(emptyList<String>(), tabTitles())
        assertEquals(View.GONE, view<View>(R.id.viewPagerSearch).visibility)
        val noResult = view<TextView>(R.id.tvNoSearchResult)
        assertEquals(View.VISIBLE, noResult.visibility)
        assertTrue(DeviceHost.visibleTexts(activity.window.decorView).contains(noResult.text.toString()))
        // A search that finds nothing is still stored, in front of the older "kuzey".
        assertEquals("zzz,kuzey", recentSearches())
        // An empty field runs the search too, and finds nothing.
        input.setText("")
        pressSearch()
        // orEmpty lets a missing keyword parameter count the same as an empty one.
        assertEquals("", searchRequests().last()["keyword"].orEmpty())
        assertEquals(View.VISIBLE, noResult.visibility)
    }

    @Test
    fun failedSearchShowsTheErrorAndIsNotStored() {
        openSearch()
        search("kuzey")
        // From here the stub answers with a contents array holding a bare number instead of result
        // objects.
        Stub.set("""{"contents": [0]}""")
        search("sahil")
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        // The dialog's first visible text is its title.
        assertEquals(listOf("Hata"), DeviceHost.visibleTexts(dialog.window!!.decorView).take(1))
        assertEquals(emptyList<String>(), tabTitles())
        // A failed search is told apart from an empty result: the no-result text stays hidden.
        assertEquals(View.GONE, view<View>(R.id.tvNoSearchResult).visibility)
        assertTrue(input.isEnabled)
        // The failed query is not stored, so the list still holds only "kuzey".
        assertEquals("kuzey", recentSearches())
    }

    @Test
    fun typingKeepsOnlyLettersDigitsAndSpaces() {
        openSearch()
        type("Kuzey! Yıldızı?")
        // "!" and "?" are dropped as they are typed and the space is kept.
        assertEquals("Kuzey Yıldızı", input.text.toString())
        input.setText("")
        type("2. Bölüm; çağ-ÖŞ é")
        // Worked example: ".", ";" and "-" are dropped and "çağ", "Ö" and "Ş" kept, while "é" is
        // dropped and the space before it stays, giving a trailing space.
        assertEquals("2 Bölüm çağÖŞ ", input.text.toString())
        // What is sent is the text without its outer spaces.
        input.setText("")
        type("  sahil ")
        pressSearch()
        // "  sahil " is sent as "sahil".
        assertEquals("sahil", searchRequests().last()["keyword"])
    }

    @Test
    fun recentSearchRunsAgainFromTheList() {
        openSearch()
        search("kuzey")
        search("mutfak")
        val recent = view<View>(R.id.rvRecentSearches)
        // The recent list is hidden after a search and shows only once the field has focus.
        assertEquals(View.GONE, recent.visibility)
        input.requestFocus()
        DeviceHost.runFor(300)
        assertEquals(View.VISIBLE, recent.visibility)
        assertEquals(listOf("mutfak", "kuzey"), recentList())

        (recent as RecyclerView).findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        // Exactly three requests means the tap sent one more after the two typed searches.
        assertTrue(DeviceHost.runUntil(5_000) { searchRequests().size == 3 && view<View>(R.id.progressBar).visibility == View.GONE })
        DeviceHost.runFor(500)
        assertEquals("kuzey", searchRequests().last()["keyword"])
        assertEquals("kuzey", input.text.toString())
        assertEquals(View.GONE, recent.visibility)
        // The second tab is "Diziler", as in the earlier "kuzey" results, so the results are those
        // of the tapped query.
        assertEquals("Diziler", tabTitles()[1])
        // Running a recent search again moves it to the front.
        assertEquals("kuzey,mutfak", recentSearches())

        val clear = view<View>(R.id.imgClearSearchInput)
        assertEquals(View.VISIBLE, clear.visibility)
        clear.performClick()
        assertEquals("", input.text.toString())
        // The clear button shows only while the field has text.
        assertEquals(View.GONE, clear.visibility)
    }

    @Test
    fun recentSearchesKeepTheFiveNewestFirst() {
        openSearch()
        listOf("kuzey", "sahil", "mutfak", "bilgi", "sinema", "dağdaki").forEach { search(it) }
        // Worked example: six searches keep five, and the oldest, "kuzey", is dropped.
        assertEquals("dağdaki,sinema,bilgi,mutfak,sahil", recentSearches())
        // Searching again moves a query to the front instead of repeating it.
        search("mutfak")
        assertEquals("mutfak,dağdaki,sinema,bilgi,sahil", recentSearches())
        input.requestFocus()
        DeviceHost.runFor(300)
        // The list on screen is in the same order as the stored string.
        assertEquals(listOf("mutfak", "dağdaki", "sinema", "bilgi", "sahil"), recentList())
    }

    @Test
    fun resultOpensTheShowPageOrTheVideo() {
        openSearch()
        search("kuzey")
        val show = open("Tüm Sonuçlar", "Kuzey Yıldızı", "contentDetailFragment").getParcelable<Content>("content")!!
        assertEquals("/diziler/kuzey-yildizi/", show.url)
        // After coming back, the search screen still shows the earlier results and tabs.
        assertEquals(listOf("Tüm Sonuçlar", "Diziler", "Bölümler", "Klipler", "Fragmanlar"), tabTitles())
        val video = open("Tüm Sonuçlar", "1. Bölüm", "videoFragment").getParcelable<Video>("video")!!
        assertEquals("v-ky-1", video.id)
        // A video row passes the video with its id and stream URL.
        assertEquals("http://cdn.videoportal.example/vod/kuzey-yildizi/bolum-1.m3u8", video.videoUrl)
    }

    @Test
    fun containersAndMoviesOpenTheShowPageOtherTypesTheVideo() {
        openSearch()
        search("mutfak")
        // Local helpers that open a row and return the show URL or the video id passed to the
        // screen it reached.
        fun showUrl(tab: String, title: String) =
            open(tab, title, "contentDetailFragment").getParcelable<Content>("content")!!.url
        fun videoId(tab: String, title: String) =
            open(tab, title, "videoFragment").getParcelable<Video>("video")!!.id
        assertEquals("/programlar/mutfak-sirlari/", showUrl("Programlar", "Mutfak Sırları"))
        assertEquals("v-ms-1", videoId("Bölümler", "12. Bölüm"))
        assertEquals("v-ms-c1", videoId("Klipler", "Fırında Sütlaç Tarifi"))
        assertEquals("v-ms-f1", videoId("Fragmanlar", "Yeni Sezon Fragmanı"))
        search("sinema")
        // Both movies, the regular container and the promoted one, open the show page.
        assertEquals("/filmler/yaz-sinemasi/", showUrl("Filmler", "Yaz Sineması"))
        assertEquals("/filmler/dagdaki-ev/", showUrl("Filmler", "Dağdaki Ev"))
    }
}
