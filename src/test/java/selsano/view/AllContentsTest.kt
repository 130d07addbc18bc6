/*
 * Tests the all-contents tab by launching the app, waiting for Home, clicking the tab's
 * bottom-navigation item and waiting for the pager's adapter. Page contents are read by scrolling
 * the current page's RecyclerView through every row and mapping row types to title text, and cards
 * are found by title the same way. Requests are checked through Stub's recorded bodies and
 * MobileAds' recorded ad requests, both cleared before each test, and follows through the shared
 * preferences.
 */
package selsano.view

import android.content.Context
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.gms.ads.MobileAds
import com.google.android.material.tabs.TabLayout
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import selsano.view.data.model.internal.common.Content
import selsano.view.ui.MainActivity
import java.net.URL

/** The all-contents tab: series and programmes with their archives, follow, and the search within. */
@RunWith(RobolectricTestRunner::class)
class AllContentsTest {

    /**
     * The expected titles for each tab, in row order, as titles reads them.
     */
    private val series = listOf("Kuzey Yıldızı", "Sahil Kasabası", "Arşiv", "Eski Konak", "Rüzgarlı Tepe")
    private val programmes = listOf("Mutfak Sırları", "Bilgi Yarışması", "Arşiv", "Sabah Kahvesi")

    @Before
    fun setUp() {
        Stub.reset()
        // MobileAds' recorded requests are cleared along with Stub's, so the interstitial lists
        // start empty.
        MobileAds.reset()
    }

    /**
     * Read from the application, so it keeps working after the activity changes screens.
     */
    private val prefs
        get() = RuntimeEnvironment.getApplication().getSharedPreferences("shared_preferences", Context.MODE_PRIVATE)

    /**
     * A caller passes its own controller when it must drive the activity's lifecycle later.
     */
    private fun openTab(controller: ActivityController<MainActivity> = DeviceHost.launch()): MainActivity {
        val activity = controller.get()
        assertTrue(DeviceHost.runUntil(12_000) { DeviceHost.currentDestination(activity) == "homeFragment" })
        activity.findViewById<View>(R.id.allContentsFragment).performClick()
        assertTrue(DeviceHost.runUntil(5_000) { DeviceHost.currentDestination(activity) == "allContentsFragment" })
        assertTrue(DeviceHost.runUntil(10_000) { activity.findViewById<ViewPager>(R.id.vpAllContents)?.adapter != null })
        // Extra time for the first page's rows to lay out.
        DeviceHost.runFor(300)
        return activity
    }

    /** The list of the pager's page now on screen. */
    private fun page(activity: MainActivity): RecyclerView {
        // The pager keeps neighbouring pages as children too; the current one has its left edge at
        // currentItem × width, e.g. item 1 of a 1080-wide pager sits at 1080.
        val pager = activity.findViewById<ViewPager>(R.id.vpAllContents)
        // The page of the current tab (the pager's page-change animation is drawn, not run, here).
        return (0 until pager.childCount).map { pager.getChildAt(it) }
            .first { it.left == pager.currentItem * pager.width } as RecyclerView
    }

    /** Row type (GenericRvAdapter) and holder of every row of the current page, each scrolled into view. */
    private fun rows(activity: MainActivity): List<Pair<Int, RecyclerView.ViewHolder>> {
        val page = page(activity)
        // Rows are scrolled to one by one, because a RecyclerView holds only the holders near the
        // screen; each wait lasts up to 3 s.
        return (0 until page.adapter!!.itemCount).map { position ->
            page.scrollToPosition(position)
            assertTrue(DeviceHost.runUntil(3_000) { page.findViewHolderForAdapterPosition(position) != null })
            page.adapter!!.getItemViewType(position) to page.findViewHolderForAdapterPosition(position)!!
        }
    }

    /**
     * Type 116 reads tvTitle, 115 reads txtArchiveText and 100 reads the row view itself; other
     * types add nothing.
     */
    private fun titles(activity: MainActivity) = rows(activity).mapNotNull { (type, holder) ->
        when (type) {
            116 -> holder.itemView.findViewById<TextView>(R.id.tvTitle).text.toString()
            115 -> holder.itemView.findViewById<TextView>(R.id.txtArchiveText).text.toString()
            100 -> (holder.itemView as TextView).text.toString()
            else -> null
        }
    }

    private fun card(activity: MainActivity, title: String): View {
        val page = page(activity)
        // Finds the card's adapter position, then scrolls to it again, because reading every row
        // left the list at its end.
        val position = rows(activity).first { (type, holder) ->
            type == 116 && holder.itemView.findViewById<TextView>(R.id.tvTitle).text == title
        }.second.adapterPosition
        page.scrollToPosition(position)
        DeviceHost.runFor(200)
        return page.findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun selectTab(activity: MainActivity, index: Int) {
        activity.findViewById<TabLayout>(R.id.tabLytAllContents).getTabAt(index)!!.view.performClick()
        // Clicks the tab's view as a user tap would; one second lets the page change settle.
        DeviceHost.runFor(1_000)
    }

    /** Searches and waits for the answer, which rebuilds the pager. */
    private fun search(activity: MainActivity, query: String) {
        val pager = activity.findViewById<ViewPager>(R.id.vpAllContents)
        // The pager's adapter before the search; a different instance means the answer has
        // arrived.
        val before = pager.adapter
        activity.findViewById<AppCompatEditText>(R.id.etSearchView).setText(query)
        activity.findViewById<TextView>(R.id.tvSearch).performClick()
        assertTrue(DeviceHost.runUntil(8_000) { pager.adapter !== before })
        DeviceHost.runFor(300)
    }

    /**
     * The ad unit ids of the interstitial requests, in request order.
     */
    private fun interstitials() = MobileAds.requests.filter { it.kind == "interstitial" }.map { it.adUnitId }

    /**
     * The arguments of the newest back-stack entry, that is, the destination just opened.
     */
    private fun currentArgs(activity: MainActivity) =
        (activity.supportFragmentManager.findFragmentById(R.id.fragmentContainerView) as NavHostFragment)
            .navController.currentBackStackEntry!!.arguments!!

    /** Bodies of the follow posts (the login's GET of the followed list has none). */
    private fun followBodies(path: String) = Stub.requestBodies(path).filter { it.contains("ContentId") }

    /** The query strings of the app's searches, from the stand-in's request log. */
    private fun searchQueries(): List<String> =
        JsonParser.parseString(URL("http://localhost/__stub/log").readText()).asJsonArray.map { it.asJsonObject }
            .filter { it["path"].asString == "/actions/mobilapisearch" }.map { it["query"].asString }

    @Test
    fun tabShowsSeriesAndProgrammesWithArchivesAndACardOpensTheShow() {
        val activity = openTab()
        assertEquals(series, titles(activity))
        // The tab's lists come from one channel query whose body names both archive paths.
        assertTrue(Stub.requestBodies("/api/channel/query").any {
            it.contains("/programlar/arsiv/") && it.contains("/diziler/arsiv/")
        })

        // 3 s after a tab is selected (the series tab as the lists arrive, then the programmes tab),
        // its interstitial is asked for; the stand-in fills none.
        DeviceHost.runFor(3_000)
        // By now only the series tab has asked.
        assertEquals(listOf("/1234/app/series/interstitial"), interstitials())
        selectTab(activity, 1)
        assertEquals(programmes, titles(activity))
        DeviceHost.runFor(3_000)
        // The programmes tab's request follows the series one.
        assertEquals(listOf("/1234/app/series/interstitial", "/1234/app/programmes/interstitial"), interstitials())

        card(activity, "Mutfak Sırları").performClick()
        assertTrue(DeviceHost.runUntil(5_000) { DeviceHost.currentDestination(activity) == "contentDetailFragment" })
        // The card passes its Content to the detail screen as the content argument.
        assertEquals("c-mutfak", currentArgs(activity).getParcelable<Content>("content")!!.id)
    }

    @Test
    fun tabsStillSwitchPagesAfterTheAppReturnsFromTheBackground() {
        val controller = DeviceHost.launch()
        val activity = openTab(controller)
        // Pausing and stopping the same activity, then restarting and resuming it, is a return
        // from the background.
        controller.pause().stop()
        DeviceHost.runFor(500)
        controller.restart().resume()
        DeviceHost.runFor(500)

        selectTab(activity, 1)
        // The tab click still moves the pager after the resume.
        assertEquals(1, activity.findViewById<ViewPager>(R.id.vpAllContents).currentItem)
        assertEquals(programmes, titles(activity))
        DeviceHost.runFor(3_000)
        assertTrue(interstitials().contains("/1234/app/programmes/interstitial"))
    }

    @Test
    fun followAsksForALoginFirstThenFollowsAndUnfollows() {
        val activity = openTab()
        // While logged out, the follow button leads to login and no follow request is sent.
        card(activity, "Sahil Kasabası").findViewById<ImageButton>(R.id.imgBtnFollow).performClick()
        assertTrue(DeviceHost.runUntil(5_000) { DeviceHost.currentDestination(activity) == "loginFragment" })
        assertTrue(followBodies("/account/userfollow").isEmpty())

        // Logging in there leads to Home; back on the tab, the follow goes to the server.
        assertTrue(DeviceHost.runUntil(5_000) { activity.findViewById<View>(R.id.btnLogin) != null })
        activity.findViewById<TextView>(R.id.etEmail).text = "test@selsano.example"
        activity.findViewById<TextView>(R.id.etPassword).text = "secret1"
        activity.findViewById<View>(R.id.btnLogin).performClick()
        // One more second lets the lists stored at login settle before the tab is opened again.
        assertTrue(DeviceHost.runUntil(8_000) { DeviceHost.currentDestination(activity) == "homeFragment" })
        DeviceHost.runFor(1_000)
        activity.findViewById<View>(R.id.allContentsFragment).performClick()
        assertTrue(DeviceHost.runUntil(8_000) { activity.findViewById<ViewPager>(R.id.vpAllContents)?.adapter != null })
        DeviceHost.runFor(500)
        // The follow marks come from the followed list the login stored.
        assertTrue(card(activity, "Kuzey Yıldızı").findViewById<ImageButton>(R.id.imgBtnFollow).isActivated)
        assertFalse(card(activity, "Sahil Kasabası").findViewById<ImageButton>(R.id.imgBtnFollow).isActivated)
        card(activity, "Sahil Kasabası").findViewById<ImageButton>(R.id.imgBtnFollow).performClick()
        // Following adds the content's id to KEY_FOLLOWED_CONTENTS and posts exactly one follow
        // body that names it.
        assertTrue(DeviceHost.runUntil(5_000) { prefs.getString("KEY_FOLLOWED_CONTENTS", null)?.contains("c-sahil") == true })
        assertTrue(followBodies("/account/userfollow").single().contains("\"ContentId\":\"c-sahil\""))
        assertTrue(card(activity, "Sahil Kasabası").findViewById<ImageButton>(R.id.imgBtnFollow).isActivated)

        // The second tap undoes it: a remove request goes out, the id leaves the stored list and
        // the button turns off.
        card(activity, "Sahil Kasabası").findViewById<ImageButton>(R.id.imgBtnFollow).performClick()
        assertTrue(DeviceHost.runUntil(5_000) { followBodies("/account/userfollowremove").isNotEmpty() })
        assertTrue(DeviceHost.runUntil(5_000) { prefs.getString("KEY_FOLLOWED_CONTENTS", null)?.contains("c-sahil") == false })
        assertFalse(card(activity, "Sahil Kasabası").findViewById<ImageButton>(R.id.imgBtnFollow).isActivated)
    }

    @Test
    fun searchNarrowsTheSeriesTabToThePromotedSeriesAndClearingRestoresIt() {
        val activity = openTab()
        val field = activity.findViewById<AppCompatEditText>(R.id.etSearchView)
        val button = activity.findViewById<TextView>(R.id.tvSearch)
        // With no text there is nothing to search.
        assertEquals(View.GONE, button.visibility)

        search(activity, "kuzey")
        assertEquals(View.VISIBLE, button.visibility)
        // Exactly one search was sent; the query is the assertion's message, so a failure shows
        // it.
        val query = searchQueries().single()
        assertTrue(query, query.startsWith("keyword=kuzey&") && query.contains("SerieContainer") && query.contains("top=50"))
        // Only that card; the pager is rebuilt without the archives.
        assertEquals(listOf("Kuzey Yıldızı"), titles(activity))
        selectTab(activity, 1)
        // The programmes tab shows only the first two of its four entries.
        assertEquals(listOf("Mutfak Sırları", "Bilgi Yarışması"), titles(activity))
        // The query is kept among the recent searches.
        assertTrue(prefs.getString("RECENT_SEARCHES", null)!!.contains("kuzey"))

        // Emptying the field, with no search tap, hides the button and brings the full lists back.
        field.setText("")
        DeviceHost.runFor(500)
        assertEquals(View.GONE, button.visibility)
        selectTab(activity, 0)
        assertEquals(series, titles(activity))
    }

    @Test
    fun aPromotedProgrammeNarrowsOnlyTheProgrammesTab() {
        val activity = openTab()
        search(activity, "mutfak")
        // A programme query leaves two series cards and one programme card.
        assertEquals(listOf("Kuzey Yıldızı", "Sahil Kasabası"), titles(activity))
        selectTab(activity, 1)
        assertEquals(listOf("Mutfak Sırları"), titles(activity))

        // A query with no match empties both tabs, whatever the search before it found.
        search(activity, "yokboyle")
        assertEquals(emptyList<String>(), titles(activity))
        selectTab(activity, 1)
        assertEquals(emptyList<String>(), titles(activity))
    }
}
