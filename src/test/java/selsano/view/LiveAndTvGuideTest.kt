/*
 * Robolectric tests that drive the app's TV guide tab and live TV screen and check what they show
 * against the programme plan read from the seed file stubs/server/data/graphql-data.json. Each
 * test first calls startApp, which sets controller and activity, because every helper reads views
 * through them. View lookups go through small helpers that scroll a RecyclerView row into place
 * and let the main looper run so the row is bound before it is read. Time moves only through
 * DeviceHost.runFor and runUntil, since setUp pauses the Choreographer. Ads, Tag Manager and Stub
 * record what the app asks for, and the tests assert on those records.
 */
package selsano.view

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.PlayerMessage
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ext.ima.ImaAdsLoader
import com.google.android.exoplayer2.source.BehindLiveWindowException
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.tagmanager.TagManager
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.tabs.TabLayout
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import selsano.view.data.model.internal.common.Content
import selsano.view.ui.MainActivity
import java.io.File
import java.text.SimpleDateFormat
import java.time.LocalTime
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

/** The TV guide tab and the live TV screen. */
@RunWith(RobolectricTestRunner::class)
class LiveAndTvGuideTest {

    /**
     * Set by startApp and kept so tests can move the activity through pause, stop, restart and
     * resume.
     */
    private lateinit var controller: ActivityController<MainActivity>
    private lateinit var activity: MainActivity
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // Each test starts with Stub reset, so settings from Stub.set in an earlier test do not
        // carry over.
        Stub.reset()
        // Frames come as the main looper's time passes (DeviceHost.runFor), not by moving the clock on.
        ShadowChoreographer.setPaused(true)
        // MobileAds records and the dataLayer are cleared here, so asserts on requested ad units
        // and pushes see only this test's calls.
        MobileAds.reset()
        TagManager.getInstance(app).dataLayer.clear()
    }

    // ---- helpers ---------------------------------------------------------------------------

    private fun startApp() {
        // Must run before any helper that reads activity, since controller and activity are
        // lateinit and only set here.
        controller = DeviceHost.launch()
        activity = controller.get()
        // The home list can fill after navigation settles, so its adapter gets a longer wait of
        // its own, then 300 ms more so the first rows are laid out.
        assertTrue(DeviceHost.runUntil(12_000) { destination() == "homeFragment" })
        assertTrue(DeviceHost.runUntil(20_000) { activity.findViewById<RecyclerView>(R.id.rvHome)?.adapter != null })
        DeviceHost.runFor(300)
    }

    private fun destination() = DeviceHost.currentDestination(activity)

    /**
     * Reads the arguments of the fragment now shown in the nav host; the !! fails the test if no
     * fragment is primary.
     */
    private fun args() = (activity.supportFragmentManager.findFragmentById(R.id.fragmentContainerView) as NavHostFragment)
        .childFragmentManager.primaryNavigationFragment!!.requireArguments()

    private fun bottomNav() = activity.findViewById<BottomNavigationView>(R.id.bottomNavigationView)

    /** Monday = 0 … Sunday = 6, as the week the guide shows. */
    private fun todayIndex() = (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7

    /** The stand-in's programme plan of [day] (its seed data, put on the current week). */
    private fun plan(day: Int): List<JsonObject> =
        JsonParser.parseString(File("stubs/server/data/graphql-data.json").readText()).asJsonObject["epg"].asJsonArray
            .let { it[day % it.size()].asJsonArray.map { p -> p.asJsonObject } }

    /** The programme on air now: the last one of today that has started. */
    private fun onAir(): JsonObject = plan(todayIndex()).last { !LocalTime.parse(it["Time"].asString).isAfter(LocalTime.now()) }

    private fun tabs() = activity.findViewById<TabLayout>(R.id.tabLytTvGuide)

    private fun pager() = activity.findViewById<ViewPager>(R.id.vpTvGuide)

    private fun openGuide() {
        bottomNav().findViewById<View>(R.id.tvGuideFragment).performClick()
        // Waits for both the destination and the pager's adapter, because the tabs and pages can
        // only be read once the adapter is set.
        assertTrue(DeviceHost.runUntil(8_000) { destination() == "tvGuideFragment" && pager()?.adapter != null })
        DeviceHost.runFor(500)
    }

    /** The date row's text of [day] of this week, e.g. "15 Aralık Salı". */
    private fun dateText(day: Int): String = SimpleDateFormat("d MMMM EEEE", Locale("tr"))
        .format(Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, day - todayIndex()) }.time)

    /** The page of [day] (found by its date row), its tab tapped when it is not the one shown. */
    private fun page(day: Int): RecyclerView {
        // Tapping a tab only when it is not already selected avoids a needless second page switch
        // and its 1 s wait.
        if (pager().currentItem != day) {
            tabs().getTabAt(day)!!.view.performClick()
            DeviceHost.runFor(1_000)
        }
        assertEquals(day, pager().currentItem)
        // The pager holds only some pages as children and their order is not tied to page
        // position, so the page is found by the date text in its row at position 1.
        return (0 until pager().childCount).map { pager().getChildAt(it) as RecyclerView }
            .first { (at(it, 1) as TextView).text.toString() == dateText(day) }
    }

    private fun types(rv: RecyclerView) = rv.adapter!!.let { a -> (0 until a.itemCount).map { a.getItemViewType(it) } }

    private fun at(rv: RecyclerView, position: Int): View {
        // findViewHolderForAdapterPosition returns null for a row not yet laid out, so the scroll
        // and a 200 ms run come first; the !! then fails the test if the row still is not there.
        rv.scrollToPosition(position)
        DeviceHost.runFor(200)
        return rv.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** The programme rows of a guide list, each scrolled into place in turn. */
    private fun programmeRows(rv: RecyclerView): Sequence<View> =
        types(rv).withIndex().filter { it.value == 150 }.asSequence().map { at(rv, it.index) }

    /** "HH.mm Title" of each programme row, and whether it is marked live. */
    private fun programmes(rv: RecyclerView): List<Pair<String, Boolean>> = programmeRows(rv).map {
        // The live flag is the visibility of the row's live button, which is later compared with
        // the single programme returned by onAir.
        it.text(R.id.tvContentTime) + " " + it.text(R.id.tvContentName) to (it.findViewById<View>(R.id.lnrLytBtnLive).visibility == View.VISIBLE)
    }.toList()

    private fun programmeRow(rv: RecyclerView, title: String): View =
        programmeRows(rv).first { it.findViewById<TextView>(R.id.tvContentName).text == title }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun goToDetail(row: View) {
        // The first tap only opens the row's go-to-detail area; the asserts check that it
        // appeared, with its button text, before the button is tapped.
        row.performClick()
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.lytGoToDetail).visibility)
        assertEquals("Detaya Git", row.text(R.id.btnGoToDetail))
        row.findViewById<View>(R.id.btnGoToDetail).performClick()
        DeviceHost.runFor(500)
    }

    private fun errorShown(): String {
        // Takes the newest dialog and dismisses it after reading, so a later call finds the next
        // error dialog and the screen is free again.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        val message = dialog.findViewById<TextView>(android.R.id.message)!!.text.toString()
        dialog.dismiss()
        DeviceHost.runFor(200)
        return message
    }

    private fun playerView(): PlayerView? =
        activity.findViewById<ViewGroup>(R.id.frmLytPlayerViewContainer)?.let { if (it.childCount > 0) it.getChildAt(0) as? PlayerView else null }

    private fun openLiveFromToolbar() {
        activity.findViewById<View>(R.id.imgLive).performClick()
        awaitLiveScreen()
    }

    private fun awaitLiveScreen() {
        assertTrue(DeviceHost.runUntil(5_000) { destination() == "liveFragment" && activity.findViewById<View>(R.id.rvEpg) != null })
    }

    private fun sharedText(): String {
        // nextStartedActivity takes the oldest started intent off the queue, so two calls read two
        // shares one after the other.
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        return chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!
    }

    // ---- TV guide ---------------------------------------------------------------------------

    @Test
    fun guideShowsTheWeekOpeningOnTodayWithTheProgrammeOnAirMarked() {
        startApp()
        openGuide()
        assertEquals(View.VISIBLE, bottomNav().visibility)
        assertEquals(listOf("Pzt", "Sal", "Çar", "Per", "Cum", "Cmt", "Paz"), (0 until tabs().tabCount).map { tabs().getTabAt(it)!!.text.toString() })
        val today = todayIndex()
        assertEquals(today, tabs().selectedTabPosition)

        val page = page(today)
        val plan = plan(today)
        // The page holds two leading rows, one row per plan entry and one trailing row, in that
        // order.
        assertEquals(listOf(89, 118) + List(plan.size) { 150 } + listOf(90), types(page))
        val rows = programmes(page)
        // Plan times are stored with ':' and shown with '.', so "06:00" is compared as "06.00".
        assertEquals(plan.map { it["Time"].asString.replace(':', '.') + " " + it["Title"].asString }, rows.map { it.first })
        val onAir = onAir()
        // Exactly one row may be marked live, and it must be the programme onAir picks.
        assertEquals(listOf(onAir["Time"].asString.replace(':', '.') + " " + onAir["Title"].asString), rows.filter { it.second }.map { it.first })

        // Ad rows and the interstitial go through the ads stand-in.
        at(page, types(page).lastIndex)
        assertTrue(MobileAds.requestedAdUnits.containsAll(listOf("/1234/app/epg/masthead", "/1234/app/epg/footer")))
        // The interstitial request is only checked after 3 s of looper time.
        DeviceHost.runFor(3_000)
        assertTrue(MobileAds.requests.any { it.kind == "interstitial" && it.adUnitId == "/1234/app/epg/interstitial" })
    }

    @Test
    fun guideTimesAreReadAsUtcAndShownInTheDevicesZone() {
        // The default zone is global to the JVM, so it is saved here and restored in finally so it
        // cannot leak into other tests.
        val zone = TimeZone.getDefault()
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Istanbul"))
        try {
            startApp()
            openGuide()
            // Every day's plan has "Güne Merhaba" at 06:00 UTC, which is 09:00 in Istanbul.
            val rows = (0 until pager().childCount).flatMap { programmes(pager().getChildAt(it) as RecyclerView) }.map { it.first }
            assertTrue(rows.toString(), "09.00 Güne Merhaba" in rows)
            assertFalse(rows.toString(), "06.00 Güne Merhaba" in rows)
        } finally {
            TimeZone.setDefault(zone)
        }
    }

    @Test
    fun goToDetailOpensTheProgrammesPageOrSaysItHasNone() {
        startApp()
        openGuide()
        goToDetail(programmeRow(page(0), "Mutfak Sırları"))
        assertEquals("contentDetailFragment", destination())
        assertEquals("/programlar/mutfak-sirlari/", args().getParcelable<Content>("content")!!.url)

        activity.onBackPressed()
        // Going back rebuilds the guide, so the test waits for the pager's adapter again before
        // reading pages.
        assertTrue(DeviceHost.runUntil(5_000) { destination() == "tvGuideFragment" && pager()?.adapter != null })
        DeviceHost.runFor(500)
        // Without a page, and for films ("sinema" in the address), the error.
        goToDetail(programmeRow(page(0), "Gece Kuşağı"))
        assertEquals("Bu içerik açılamıyor.", errorShown())
        goToDetail(programmeRow(page(6), "Yaz Sineması: Dağdaki Ev"))
        assertEquals("Bu içerik açılamıyor.", errorShown())
        assertEquals("tvGuideFragment", destination())

        // A second tap on a row hides its "go to detail" again.
        val row = programmeRow(page(0), "Sabah Haberleri")
        // Two taps in a row must leave the go-to-detail area hidden again.
        row.performClick()
        row.performClick()
        assertEquals(View.GONE, row.findViewById<View>(R.id.lytGoToDetail).visibility)
    }

    @Test
    fun liveRowOpensLiveTv() {
        startApp()
        openGuide()
        // Takes the first row of today whose live button is visible; with none, first throws and
        // the test fails.
        programmeRows(page(todayIndex())).first { it.findViewById<View>(R.id.lnrLytBtnLive).visibility == View.VISIBLE }
            .findViewById<View>(R.id.lnrLytBtnLive).performClick()
        assertTrue(DeviceHost.runUntil(3_000) { destination() == "liveFragment" })
    }

    @Test
    fun dayTabsStillSwitchPagesAfterTheAppReturnsFromTheBackground() {
        startApp()
        openGuide()
        // Sends the activity to the background and back, with looper time between, before the tabs
        // are used again.
        controller.pause().stop()
        DeviceHost.runFor(500)
        controller.restart().resume()
        DeviceHost.runFor(500)

        // Adding 3 modulo 7 picks a tab other than today's; today Saturday (5) gives 1, Tuesday.
        val day = (todayIndex() + 3) % 7
        tabs().getTabAt(day)!!.view.performClick()
        DeviceHost.runFor(1_000)
        assertEquals(day, pager().currentItem)
        // A tab switch must still push an openScreen event whose screen name starts with
        // "yayin-akisi-".
        assertTrue(TagManager.getInstance(app).dataLayer.pushes.any { it["event"] == "openScreen" && it["screenName"].toString().startsWith("yayin-akisi-") })
    }

    // ---- Live TV ----------------------------------------------------------------------------

    @Test
    fun liveTvPlaysTheStreamWithTodaysGuide() {
        startApp()
        openLiveFromToolbar()
        assertEquals(View.GONE, bottomNav().visibility)
        // The last push with eventCategory "vms" must carry the label "live".
        assertEquals("live", TagManager.getInstance(app).dataLayer.pushes.last { it["eventCategory"] == "vms" }["eventLabel"])

        assertTrue("player", DeviceHost.runUntil(8_000) { playerView()?.player != null })
        val pv = playerView()!!
        assertEquals("$MEDIA/live/selsano/playlist.m3u8", (pv.player as SimpleExoPlayer).currentMediaItem?.playbackProperties?.uri.toString())
        // The IMA loader must have been asked for the live VMAP tag with one part, polled because
        // the request can come after the player is set.
        assertTrue(DeviceHost.runUntil(3_000) { ImaAdsLoader.requestedAdTagUris.map { it.toString() }.contains("$VMAP/live?part=1&partCount=1&ismobile=true") })
        assertEquals(View.VISIBLE, pv.findViewById<View>(R.id.tvLiveText).visibility)
        assertEquals(View.GONE, pv.findViewById<View>(R.id.imgBtnPlayerBookmark).visibility)

        val onAir = onAir()
        assertEquals("#SelsaNoCanlı", activity.findViewById<TextView>(R.id.tvHashtag).text.toString())
        assertEquals(onAir["Title"].asString, activity.findViewById<TextView>(R.id.tvLiveContentTitle).text.toString())
        val tag = onAir["Tags"].asJsonArray.firstOrNull()?.asString
        val tagView = activity.findViewById<TextView>(R.id.tvLiveContentTag)
        // With no tag on the programme on air, the tag view must be hidden instead of showing
        // text.
        if (tag != null) assertEquals(tag, tagView.text.toString()) else assertEquals(View.GONE, tagView.visibility)
        val epg = activity.findViewById<RecyclerView>(R.id.rvEpg)
        // The live list has two leading rows, one row per plan entry and one trailing row.
        assertEquals(listOf(91, 100) + List(plan(todayIndex()).size) { 150 } + listOf(92), types(epg))
        // substringAfter(' ') removes the "HH.mm " prefix, so only titles are compared with the
        // plan.
        assertEquals(plan(todayIndex()).map { it["Title"].asString }, programmes(epg).map { it.first.substringAfter(' ') })

        // The geo-block check ran at once: not blocked for the stand-in's country (TR).
        assertTrue(DeviceHost.runUntil(5_000) { Stub.requestBodies("/api/channel/query").any { "ContentProperty" in it } })
        DeviceHost.runFor(500)
        assertTrue(Stub.requests().contains("GET /geolocation"))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.frmLytPlayerViewContainer).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.consLytGeoBlocking).visibility)

        activity.findViewById<View>(R.id.ivShare).performClick()
        // The toolbar share button and the player's share button must both share the same live
        // page address.
        assertEquals("$SITE/canli-yayin", sharedText())
        pv.findViewById<View>(R.id.imgBtnPlayerShare).performClick()
        assertEquals("$SITE/canli-yayin", sharedText())
    }

    @Test
    fun liveStreamFallenBehindItsWindowIsRebuiltEachTime() {
        startApp()
        openLiveFromToolbar()
        assertTrue("player", DeviceHost.runUntil(8_000) { playerView()?.player != null })
        val pv = playerView()!!
        // Twice the stream falls behind its live window (a source error the player reports).
        repeat(2) {
            val old = pv.player as SimpleExoPlayer
            // The message target throws on the player's thread, so the player reports a
            // BehindLiveWindowException source error.
            old.createMessage(PlayerMessage.Target { _, _ -> throw ExoPlaybackException.createForSource(BehindLiveWindowException()) }).send()
            // Passes only once pv holds a different player instance; each round reads pv.player
            // again, so the second error goes to the rebuilt player.
            assertTrue("rebuilt, time $it", DeviceHost.runUntil(5_000) { pv.player !== old })
            assertEquals("$MEDIA/live/selsano/playlist.m3u8", (pv.player as SimpleExoPlayer).currentMediaItem?.playbackProperties?.uri.toString())
        }
    }

    @Test
    fun liveTvBlockedForTheViewersCountryShowsThePanel() {
        // Set before startApp so the country comes back as US from the app's first geolocation
        // request.
        Stub.set("""{"geo":{"country":"US"}}""")
        startApp()
        openLiveFromToolbar()
        assertTrue(DeviceHost.runUntil(8_000) { activity.findViewById<View>(R.id.consLytGeoBlocking).visibility == View.VISIBLE })
        assertEquals(View.GONE, activity.findViewById<View>(R.id.frmLytPlayerViewContainer).visibility)
    }

    @Test
    fun sliderLiveItemOpensLiveTv() {
        startApp()
        val rv = activity.findViewById<RecyclerView>(R.id.rvHome)
        // Finds the first home row of view type 110 and takes the slider inside it; first throws
        // if the home list has no such row.
        val position = (0 until rv.adapter!!.itemCount).first { rv.adapter!!.getItemViewType(it) == 110 }
        val slider = at(rv, position).findViewById<ViewPager>(R.id.vpSlider)
        (0 until slider.childCount).map { slider.getChildAt(it) }.first { "Canlı Yayın" in DeviceHost.visibleTexts(it) }.performClick()
        awaitLiveScreen()
    }

    companion object {
        /**
         * Prefixes that the expected stream, share and ad tag addresses in the asserts are built
         * from.
         */
        const val MEDIA = "http://cdn.videoportal.example"
        const val SITE = "https://www.tvchannel.example"
        const val VMAP = "https://www.broadcaster.example/actions/ad/vmap"
    }
}
