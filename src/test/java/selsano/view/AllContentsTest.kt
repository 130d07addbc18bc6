package selsano.view

import android.content.Context
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.lifecycle.ViewModelProvider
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
import selsano.view.data.model.internal.common.Content
import selsano.view.ui.MainActivity
import java.net.URL

/** The all-contents tab: series and programmes with their archives, follow, and the search within. */
@RunWith(RobolectricTestRunner::class)
class AllContentsTest {

    private val series = listOf("Kuzey Yıldızı", "Sahil Kasabası", "Arşiv", "Eski Konak", "Rüzgarlı Tepe")
    private val programmes = listOf("Mutfak Sırları", "Bilgi Yarışması", "Arşiv", "Sabah Kahvesi")

    @Before
    fun setUp() {
        Stub.reset()
        MobileAds.reset()
        // lifecycle 2.3 keeps the first Application in a static factory, which would hand this
        // test's view models an earlier test's Application (and its preferences).
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("sInstance")
            .apply { isAccessible = true }.set(null, null)
    }

    private val prefs
        get() = RuntimeEnvironment.getApplication().getSharedPreferences("shared_preferences", Context.MODE_PRIVATE)

    private fun openTab(): MainActivity {
        val activity = DeviceHost.launch().get()
        assertTrue(DeviceHost.runUntil(12_000) { DeviceHost.currentDestination(activity) == "homeFragment" })
        activity.findViewById<View>(R.id.allContentsFragment).performClick()
        assertTrue(DeviceHost.runUntil(5_000) { DeviceHost.currentDestination(activity) == "allContentsFragment" })
        assertTrue(DeviceHost.runUntil(10_000) { activity.findViewById<ViewPager>(R.id.vpAllContents)?.adapter != null })
        DeviceHost.runFor(300)
        return activity
    }

    /** The list of the pager's page now on screen. */
    private fun page(activity: MainActivity): RecyclerView {
        val pager = activity.findViewById<ViewPager>(R.id.vpAllContents)
        return (0 until pager.childCount).map { pager.getChildAt(it) }.first { it.left == pager.scrollX } as RecyclerView
    }

    /** Row type (GenericRvAdapter) and shown title of every card and header of the page, scrolled into view. */
    private fun rows(activity: MainActivity): List<Pair<Int, RecyclerView.ViewHolder>> {
        val page = page(activity)
        return (0 until page.adapter!!.itemCount).map { position ->
            page.scrollToPosition(position)
            DeviceHost.runFor(100)
            page.adapter!!.getItemViewType(position) to page.findViewHolderForAdapterPosition(position)!!
        }
    }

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
        val position = rows(activity).first { (type, holder) ->
            type == 116 && holder.itemView.findViewById<TextView>(R.id.tvTitle).text == title
        }.second.adapterPosition
        page.scrollToPosition(position)
        DeviceHost.runFor(200)
        return page.findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun selectTab(activity: MainActivity, index: Int) {
        activity.findViewById<TabLayout>(R.id.tabLytAllContents).getTabAt(index)!!.view.performClick()
        DeviceHost.runFor(1_000)
    }

    private fun search(activity: MainActivity, query: String) {
        activity.findViewById<AppCompatEditText>(R.id.etSearchView).setText(query)
        activity.findViewById<TextView>(R.id.tvSearch).performClick()
        DeviceHost.runFor(1_500)
    }

    private fun currentArgs(activity: MainActivity) =
        (activity.supportFragmentManager.findFragmentById(R.id.fragmentContainerView) as NavHostFragment)
            .navController.currentBackStackEntry!!.arguments!!

    /** The query strings of the app's searches, from the stand-in's request log. */
    private fun searchQueries(): List<String> =
        JsonParser.parseString(URL("http://localhost/__stub/log").readText()).asJsonArray.map { it.asJsonObject }
            .filter { it["path"].asString == "/actions/mobilapisearch" }.map { it["query"].asString }

    @Test
    fun tabShowsSeriesAndProgrammesWithArchivesAndACardOpensTheShow() {
        val activity = openTab()
        assertEquals(series, titles(activity))
        assertTrue(Stub.requestBodies("/api/channel/query").any {
            it.contains("/programlar/arsiv/") && it.contains("/diziler/arsiv/")
        })

        // The programmes tab; after 3 s the programmes interstitial is asked for (the stand-in fills none).
        selectTab(activity, 1)
        assertEquals(programmes, titles(activity))
        DeviceHost.runFor(3_000)
        assertEquals(listOf("/1234/app/programmes/interstitial"), MobileAds.requests.filter { it.kind == "interstitial" }.map { it.adUnitId })

        card(activity, "Mutfak Sırları").performClick()
        assertTrue(DeviceHost.runUntil(5_000) { DeviceHost.currentDestination(activity) == "contentDetailFragment" })
        assertEquals("c-mutfak", currentArgs(activity).getParcelable<Content>("content")!!.id)
    }

    @Test
    fun followAsksForALoginFirstThenFollowsAndUnfollows() {
        val activity = openTab()
        card(activity, "Sahil Kasabası").findViewById<ImageButton>(R.id.imgBtnFollow).performClick()
        assertTrue(DeviceHost.runUntil(5_000) { DeviceHost.currentDestination(activity) == "loginFragment" })
        assertTrue(Stub.requestBodies("/account/userfollow").isEmpty())

        prefs.edit().putString("LOGGED_IN_USER", """{"id":"u-1001","fullName":"Ayşe Yılmaz","email":"test@selsano.example"}""").commit()
        activity.onBackPressed()
        assertTrue(DeviceHost.runUntil(5_000) { DeviceHost.currentDestination(activity) == "allContentsFragment" })
        DeviceHost.runFor(500)
        card(activity, "Sahil Kasabası").findViewById<ImageButton>(R.id.imgBtnFollow).performClick()
        assertTrue(DeviceHost.runUntil(5_000) { prefs.getString("KEY_FOLLOWED_CONTENTS", null)?.contains("c-sahil") == true })
        assertTrue(Stub.requestBodies("/account/userfollow").single().contains("c-sahil"))
        assertTrue(card(activity, "Sahil Kasabası").findViewById<ImageButton>(R.id.imgBtnFollow).isActivated)

        card(activity, "Sahil Kasabası").findViewById<ImageButton>(R.id.imgBtnFollow).performClick()
        assertTrue(DeviceHost.runUntil(5_000) { Stub.requestBodies("/account/userfollowremove").isNotEmpty() })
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
        val query = searchQueries().single()
        assertTrue(query, query.startsWith("keyword=kuzey&") && query.contains("SerieContainer") && query.contains("top=50"))
        // Only that card; the pager is rebuilt without the archives.
        assertEquals(listOf("Kuzey Yıldızı"), titles(activity))
        selectTab(activity, 1)
        assertEquals(listOf("Mutfak Sırları", "Bilgi Yarışması"), titles(activity))
        assertTrue(prefs.getString("RECENT_SEARCHES", null)!!.contains("kuzey"))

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
        assertEquals(listOf("Kuzey Yıldızı", "Sahil Kasabası"), titles(activity))
        selectTab(activity, 1)
        assertEquals(listOf("Mutfak Sırları"), titles(activity))
    }
}
