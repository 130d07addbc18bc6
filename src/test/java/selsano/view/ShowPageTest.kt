/*
 * Robolectric tests of the show page, reached from the all-contents screen or from a home slider
 * slide built by a stubbed answer. Helpers launch the app, navigate, and wait for the page to be
 * ready: destination set, pager adapter present, progress bar hidden. Checks read the tab titles,
 * list rows, navigation arguments, stored preferences, the stub server's requests and GraphQL
 * queries, and the ad requests and tagged events recorded during the test. A logged-in user is
 * written to preferences before launch, and the sort sheet is driven through the list's header
 * row. Every test runs at a fixed 400 by 800 dp screen.
 */
package selsano.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.widget.RadioGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.gms.ads.MobileAds
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.tabs.TabLayout
import com.useinsider.insider.Insider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import selsano.view.Screen.currentPage
import selsano.view.Screen.row
import selsano.view.data.local.SharedPreferencesManager
import selsano.view.data.model.internal.common.Content
import selsano.view.data.model.internal.common.Video
import selsano.view.data.model.internal.video.VideoType
import selsano.view.ui.MainActivity

/** The show page (series and programmes): its tabs, follow, play, sort, paging, story, cast, forms. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h800dp")
class ShowPageTest {

    private lateinit var activity: MainActivity
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // All three are cleared before each test, so the any-checks on ad requests and tagged
        // events see only what this test caused.
        Stub.reset()
        MobileAds.reset()
        Insider.Instance.reset()
    }

    // ---- helpers ------------------------------------------------------------------------------

    private fun start() {
        // Launches the app and waits up to 12 s for the start screen; every test calls it before
        // using activity.
        activity = DeviceHost.launch().get()
        assertTrue(DeviceHost.runUntil(12_000) { dest() == "homeFragment" })
    }

    /**
     * Writes the user with commit, which stores it synchronously, and is called before start so
     * the app finds the user at launch.
     */
    private fun logIn(email: String = "test@selsano.example") {
        app.getSharedPreferences("shared_preferences", Context.MODE_PRIVATE).edit()
            .putString("LOGGED_IN_USER", """{"id":"u-1001","fullName":"Ayşe Yılmaz","email":"$email"}""")
            .commit()
    }

    private fun dest() = DeviceHost.currentDestination(activity)

    private fun navController() =
        (activity.supportFragmentManager.findFragmentById(R.id.fragmentContainerView) as NavHostFragment).navController

    private fun args(): Bundle = navController().currentBackStackEntry!!.arguments!!

    /**
     * With a nullable T such as ViewPager?, the lookup can be null-checked inside a wait while the
     * layout is still being built.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <T : View?> view(id: Int): T = activity.findViewById<View>(id) as T

    private fun openShow(title: String, allContentsTab: String = "Diziler") {
        // Taps the view with the id allContentsFragment, then waits for its pager to get an
        // adapter before choosing a tab.
        view<View>(R.id.allContentsFragment).performClick()
        assertTrue(DeviceHost.runUntil(8_000) { view<ViewPager?>(R.id.vpAllContents)?.adapter != null })
        val tabs = view<TabLayout>(R.id.tabLytAllContents)
        (0 until tabs.tabCount).map { tabs.getTabAt(it)!! }.first { it.text == allContentsTab }.select()
        // row scrolls the current page until it finds the show's title, so shows further down the
        // list are found too.
        row(currentPage(view(R.id.vpAllContents)), title).performClick()
        awaitShow()
    }

    /**
     * The page counts as ready only when all three hold; the destination changes before the pager
     * gets its adapter and before loading ends.
     */
    private fun awaitShow() = assertTrue(DeviceHost.runUntil(10_000) {
        dest() == "contentDetailFragment" && view<ViewPager?>(R.id.vpMain)?.adapter != null &&
            view<View>(R.id.progressBar).visibility == View.GONE
    })

    private fun tabTitles(): List<String> = view<TabLayout>(R.id.tabLytMain).let { tabs ->
        (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() }
    }

    /** Taps the show page's tab [title] and returns its list. */
    private fun tab(title: String): RecyclerView {
        // first throws if the page has no tab with this title.
        val tabs = view<TabLayout>(R.id.tabLytMain)
        (0 until tabs.tabCount).map { tabs.getTabAt(it)!! }.first { it.text == title }.view.performClick()
        return currentPage(view(R.id.vpMain))
    }

    /**
     * Only rows of view type 135 are read, and each is scrolled into view before its holder is
     * used.
     */
    private fun videoTitles(list: RecyclerView): List<String> = (0 until list.adapter!!.itemCount)
        .filter { list.adapter!!.getItemViewType(it) == 135 }
        .map { position ->
            list.scrollToPosition(position)
            DeviceHost.runFor(100)
            list.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<TextView>(R.id.tvTitle).text.toString()
        }

    /**
     * For screens opened from the show page: going back must land on a ready show page again.
     */
    private fun back() {
        activity.onBackPressed()
        awaitShow()
    }

    /** Opens the sort sheet from [list]'s header, picks [option]; returns the option checked on opening. */
    private fun chooseOrder(list: RecyclerView, option: Int): Int {
        // The sort control is the header row whose text starts with "Sırala", found by row.
        row(list, "Sırala").performClick()
        DeviceHost.runFor(300)
        val sheet = ShadowDialog.getLatestDialog() as BottomSheetDialog
        assertTrue(sheet.isShowing)
        // The checked option is read before the click, so it is the order that was in use when the
        // sheet opened.
        val checkedOnOpening = sheet.findViewById<RadioGroup>(R.id.radioGroupOrderOptions)!!.checkedRadioButtonId
        sheet.findViewById<View>(option)!!.performClick()
        DeviceHost.runFor(300)
        // Choosing an option must also close the sheet.
        assertFalse(sheet.isShowing)
        return checkedOnOpening
    }

    // ---- J1: the page -------------------------------------------------------------------------

    @Test
    fun seriesPageShowsHeaderSeriesTabsAndAdsAndIsStoredAsVisited() {
        start()
        // Four earlier visits of this session (the splash clears the list at each start).
        val prefs = SharedPreferencesManager.newInstance(app)
        (4 downTo 1).forEach { prefs.putVisitedContent(Content(id = "old-$it", title = "Eski $it", url = "/eski-$it/", images = listOf())) }
        // Worked example: old-4 to old-1 are stored in that order, so old-1 is the newest before
        // the show is opened.
        openShow("Kuzey Yıldızı")

        assertEquals("Kuzey Yıldızı", view<TextView>(R.id.tvContentTitle).text)
        assertEquals("Salı 20:00", view<TextView>(R.id.tvContentDate).text)
        assertEquals(View.VISIBLE, view<View>(R.id.btnWatchLastEpisode).visibility)
        // A series page has a home tab first and the cast tab last.
        assertEquals(listOf("Ana Sayfa", "Bölümler", "Fragmanlar", "Özel Klipler", "Foto Galeri", "Haberler", "Özetler", "Oyuncular"), tabTitles())
        // single shows that the series detail was queried exactly once, with the show's path.
        assertTrue(Stub.graphql("SeriesDetail").single().contains("\"path\":\"/diziler/kuzey-yildizi/\""))
        // The home tab: last episode highlighted, then the sections.
        val home = currentPage(view(R.id.vpMain))
        // The first row of the home tab has view type 134 and holds the newest episode, "3.
        // Bölüm".
        assertEquals(134, home.adapter!!.getItemViewType(0))
        assertEquals("3. Bölüm", home.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.tvTitle).text)
        assertTrue(DeviceHost.visibleTexts(home).containsAll(listOf("3. Bölüm", "Bölümler", "2. Bölüm", "1. Bölüm")))

        // Newest visit first, at most four kept.
        assertEquals(listOf("c-kuzey", "old-1", "old-2", "old-3"), prefs.getVisitedContents()!!.map { it.id })
        // The opening is tagged with the show's path as content id.
        assertTrue(Insider.Instance.taggedEvents.any { it.name == "content_read" && it.parameters["content_id"] == "/diziler/kuzey-yildizi/" })
        // Ad rows ask the series units; the interstitial follows 3 s later.
        assertTrue(MobileAds.requests.any { it.kind == "banner" && it.adUnitId == "/1234/app/series/masthead" })
        // The interstitial is checked only after 3 s of run time, and the banner without waiting.
        DeviceHost.runFor(3_000)
        assertTrue(MobileAds.requests.any { it.kind == "interstitial" && it.adUnitId == "/1234/app/detail/interstitial" })
    }

    @Test
    fun showWithEmptySectionsGetsOnlyTheTabsThatHaveItems() {
        start()
        // A programme with episodes only: no home, no empty tabs, no form tab.
        openShow("Bilgi Yarışması", allContentsTab = "Programlar")
        // A programme with episodes only gets one tab.
        assertEquals(listOf("Bölümler"), tabTitles())
        activity.onBackPressed()
        // Going back leaves the show page, so there is no awaitShow here; openShow starts again
        // from the all-contents screen.
        DeviceHost.runFor(500)
        // A series without clips, news or summaries.
        openShow("Sahil Kasabası")
        assertEquals(listOf("Ana Sayfa", "Bölümler", "Fragmanlar", "Foto Galeri", "Oyuncular"), tabTitles())
    }

    @Test
    fun showOpenedWithoutPathGetsItThroughSelfPath() {
        // The slide has a url but no selfPath field, unlike the slide in the paging test.
        Stub.set("""{"slider":[{"id":"c-kuzey","contentType":"SerieContainer","title":"Kuzey Yıldızı","url":"/diziler/kuzey-yildizi/","container":{"serieTitle":"Kuzey Yıldızı","url":"/diziler/kuzey-yildizi/"}}]}""")
        start()
        // Slides are found by tag, so the wait lasts until the slide tagged "1" exists.
        assertTrue(DeviceHost.runUntil(10_000) { view<ViewPager?>(R.id.vpSlider)?.findViewWithTag<View>("1") != null })
        view<ViewPager>(R.id.vpSlider).findViewWithTag<View>("1").performClick()
        awaitShow()
        // The self path is looked up from the slide's url, and the detail is then queried with the
        // path that came back.
        assertTrue(Stub.graphql("GetSelfPath").single().contains("\"url\":\"/diziler/kuzey-yildizi/\""))
        assertTrue(Stub.graphql("SeriesDetail").single().contains("\"path\":\"/diziler/kuzey-yildizi/\""))
        assertEquals("Ana Sayfa", tabTitles().first())
    }

    @Test
    fun unknownShowShowsTheError() {
        Stub.set("""{"slider":[{"id":"c-yok","contentType":"SerieContainer","title":"Olmayan Dizi","url":"/diziler/olmayan-dizi/","container":{"serieTitle":"Olmayan Dizi","url":"/diziler/olmayan-dizi/"}}]}""")
        start()
        assertTrue(DeviceHost.runUntil(10_000) { view<ViewPager?>(R.id.vpSlider)?.findViewWithTag<View>("1") != null })
        view<ViewPager>(R.id.vpSlider).findViewWithTag<View>("1").performClick()
        assertTrue(DeviceHost.runUntil(8_000) { ShadowDialog.getLatestDialog()?.isShowing == true })
        assertEquals("contentDetailFragment", dest())
        assertEquals(View.GONE, view<View>(R.id.progressBar).visibility)
        // A missing adapter counts as zero pages.
        assertEquals(0, view<ViewPager>(R.id.vpMain).adapter?.count ?: 0)
        assertEquals("No path for this url", shadowOf(ShadowDialog.getLatestDialog() as android.app.AlertDialog).message)
        assertTrue(Stub.graphql("GetSelfPath").single().contains("\"url\":\"/diziler/olmayan-dizi/\""))
        // After a failed path lookup no detail query is sent.
        assertTrue(Stub.graphql("SeriesDetail").isEmpty())
    }

    // ---- J2: follow ---------------------------------------------------------------------------

    @Test
    fun followWhenLoggedOutOpensLogin() {
        start()
        openShow("Kuzey Yıldızı")
        view<View>(R.id.imgBtnFollow).performClick()
        assertTrue(DeviceHost.runUntil(5_000) { dest() == "loginFragment" })
        // The prefix also covers the remove path, so neither request may have been sent.
        assertFalse(Stub.requests().any { it.startsWith("POST /account/userfollow") })
    }

    @Test
    fun followAndUnfollowFromTheHeader() {
        logIn()
        start()
        val prefs = SharedPreferencesManager.newInstance(app)
        // The followed list is fetched after login; waiting for it means the page below reads a
        // filled list.
        assertTrue(DeviceHost.runUntil(5_000) { prefs.getFollowedContents().orEmpty().isNotEmpty() })
        // A followed show starts activated, from the local list.
        openShow("Kuzey Yıldızı")
        // The already-followed show opens with its button active, taken from the stored list.
        assertTrue(view<View>(R.id.imgBtnFollow).isActivated)
        activity.onBackPressed()
        DeviceHost.runFor(500)

        openShow("Sahil Kasabası")
        val follow = view<View>(R.id.imgBtnFollow)
        val toolbarFollow = view<View>(R.id.imgBtnToolbarFollow)
        assertFalse(follow.isActivated)
        toolbarFollow.performClick()
        // Both buttons turn active at once, checked without waiting for the server.
        assertTrue(follow.isActivated && toolbarFollow.isActivated)
        assertTrue(DeviceHost.runUntil(5_000) { prefs.getFollowedContents()!!.any { it.id == "c-sahil" } })
        // Only the request with a non-empty body is taken, and it must name the followed show.
        assertTrue(Stub.requestBodies("/account/userfollow").single { it.isNotEmpty() }.contains("c-sahil"))
        assertTrue(Insider.Instance.taggedEvents.any { it.name == "follow_content" && it.parameters["subject_name"] == "Sahil Kasabası" })
        // The button is enabled again after the follow.
        assertTrue(follow.isEnabled)

        follow.performClick()
        assertTrue(DeviceHost.runUntil(5_000) { prefs.getFollowedContents()!!.none { it.id == "c-sahil" } })
        // Unfollowing from the header button clears both buttons.
        assertFalse(follow.isActivated || toolbarFollow.isActivated)
        assertTrue(Stub.requestBodies("/account/userfollowremove").single().contains("c-sahil"))
    }

    @Test
    fun refusedFollowRevertsTheButtonsAndSaysSo() {
        // A user the server does not know: it answers result false.
        logIn("yok@selsano.example")
        start()
        openShow("Sahil Kasabası")
        val follow = view<View>(R.id.imgBtnFollow)
        follow.performClick()
        // Waits for the button to be enabled again before checking how the refused request was
        // handled.
        assertTrue(DeviceHost.runUntil(5_000) { follow.isEnabled })
        assertFalse(follow.isActivated || view<View>(R.id.imgBtnToolbarFollow).isActivated)
        assertEquals("Beklenmeyen bir hata oluştu.", ShadowToast.getTextOfLatestToast())
        // A refused follow is not stored.
        assertTrue(SharedPreferencesManager.newInstance(app).getFollowedContents().orEmpty().none { it.id == "c-sahil" })
    }

    @Test
    fun followShownAfterASortRebuildsThePage() {
        logIn()
        start()
        val prefs = SharedPreferencesManager.newInstance(app)
        assertTrue(DeviceHost.runUntil(5_000) { prefs.getFollowedContents().orEmpty().isNotEmpty() })
        openShow("Sahil Kasabası")
        view<View>(R.id.imgBtnFollow).performClick()
        assertTrue(DeviceHost.runUntil(5_000) { prefs.getFollowedContents()!!.any { it.id == "c-sahil" } })
        // A sort rebuilds the page, its header included.
        chooseOrder(tab("Bölümler"), R.id.rbOrderStartDateAsc)
        // The sort shows as a query ordered START_DATE_ASC.
        assertTrue(DeviceHost.runUntil(5_000) { Stub.graphql("GetContentVideos").any { it.contains("START_DATE_ASC") } })
        DeviceHost.runFor(500)
        // Both follow buttons are active again on the rebuilt page.
        assertTrue(view<View>(R.id.imgBtnFollow).isActivated && view<View>(R.id.imgBtnToolbarFollow).isActivated)
    }

    // ---- J3: play -----------------------------------------------------------------------------

    @Test
    fun videoRowHighlightAndLastEpisodeOpenTheVideoWithTheLists() {
        start()
        openShow("Kuzey Yıldızı")
        row(tab("Bölümler"), "2. Bölüm").performClick()
        assertTrue(DeviceHost.runUntil(5_000) { dest() == "videoFragment" })
        assertEquals("v-ky-2", args().getParcelable<Video>("video")!!.id)
        // The episode list passed along is the tab's order, newest first, even though the second
        // episode was tapped.
        assertEquals(listOf("v-ky-3", "v-ky-2", "v-ky-1"), args().getParcelableArray("episodes")!!.map { (it as Video).id })
        assertEquals(2, args().getParcelableArray("trailers")!!.size)
        assertEquals(2, args().getParcelableArray("specialClips")!!.size)
        assertEquals("c-kuzey", args().getParcelable<Content>("content")!!.id)
        back()

        // After back the pager shows its current page again, and "3. Bölüm" is searched for there.
        row(currentPage(view(R.id.vpMain)), "3. Bölüm").performClick()
        assertTrue(DeviceHost.runUntil(5_000) { dest() == "videoFragment" })
        assertEquals("v-ky-3", args().getParcelable<Video>("video")!!.id)
        back()

        // The header button opens the newest episode, the same one as the highlight.
        view<View>(R.id.btnWatchLastEpisode).performClick()
        assertTrue(DeviceHost.runUntil(5_000) { dest() == "videoFragment" })
        assertEquals("v-ky-3", args().getParcelable<Video>("video")!!.id)
    }

    // ---- J4: sort -----------------------------------------------------------------------------

    @Test
    fun sortReloadsTheListFromTheFirstPageInTheChosenOrder() {
        start()
        openShow("Kuzey Yıldızı")
        val checkedOnOpening = chooseOrder(tab("Bölümler"), R.id.rbOrderViewCountDesc)
        assertTrue(DeviceHost.runUntil(5_000) { Stub.graphql("GetContentVideos").any { it.contains("VIEW_COUNT_DESC") } })
        // The reload starts from the first page: skip is 0.
        assertTrue(Stub.graphql("GetContentVideos").first { it.contains("VIEW_COUNT_DESC") }.contains("\"skip\":0"))
        DeviceHost.runFor(500)
        // The page is rebuilt but the same tab stays selected.
        assertEquals("Bölümler", tabTitles()[view<TabLayout>(R.id.tabLytMain).selectedTabPosition])
        // By view count, the episodes come oldest first here.
        assertEquals(listOf("1. Bölüm", "2. Bölüm", "3. Bölüm"), videoTitles(currentPage(view(R.id.vpMain))))
        // The sheet opened with the order in use checked.
        assertEquals(R.id.rbOrderStartDateDesc, checkedOnOpening)

        chooseOrder(tab("Fragmanlar"), R.id.rbOrderStartDateAsc)
        // The trailers tab asks for its own content type with the chosen order.
        assertTrue(DeviceHost.runUntil(5_000) { Stub.graphql("GetContentVideos").any { it.contains("\"contentType\":\"Fragment\",\"orderBy\":\"START_DATE_ASC\"") } })
        DeviceHost.runFor(500)
        val trailers = currentPage(view(R.id.vpMain))
        assertEquals(listOf("3. Bölüm Fragmanı", "4. Bölüm Fragmanı"), videoTitles(trailers))
        // A re-sorted trailer still plays as a trailer.
        row(trailers, "3. Bölüm Fragmanı").performClick()
        assertTrue(DeviceHost.runUntil(5_000) { dest() == "videoFragment" })
        // The trailer keeps its Trailer type after the reorder.
        assertEquals(VideoType.Trailer, args().getParcelable<Video>("video")!!.videoType)
    }

    // ---- J5: paging ---------------------------------------------------------------------------

    @Test
    fun lastRowLoadsTheNextPageAndAnEmptyPageStopsPaging() {
        start()
        openShow("Eski Konak")
        var episodes = tab("Bölümler")
        // These local functions read the var episodes when they run, so reassigning it later makes
        // them use the rebuilt list.
        fun videoRows() = (0 until episodes.adapter!!.itemCount).count { episodes.adapter!!.getItemViewType(it) == 135 }
        fun scrollToEnd() {
            episodes.scrollToPosition(episodes.adapter!!.itemCount - 1)
            DeviceHost.runFor(1_000)
        }
        // Collects the skip value of every episode query, in the order they were sent.
        fun skips() = Stub.graphql("GetContentVideos").filter { it.contains("\"contentType\":\"Episode\"") }
            .map { Regex("\"skip\":(\\d+)").find(it)!!.groupValues[1].toInt() }
        assertEquals(20, videoRows())
        // The first 20 episodes come without any episode query, so the first page needs none.
        assertEquals(emptyList<Int>(), skips())

        scrollToEnd()
        // Reaching the end asks for skip 20, and that page holds 2 more, so there are 22 rows.
        assertTrue(DeviceHost.runUntil(5_000) { videoRows() == 22 })
        scrollToEnd()
        // Reaching the end again asks for skip 40.
        assertTrue(DeviceHost.runUntil(5_000) { skips() == listOf(20, 40) })
        // The empty third page ends paging: reaching the end again asks for nothing.
        episodes.scrollToPosition(0)
        DeviceHost.runFor(500)
        scrollToEnd()
        // Worked example: skip 40 returned nothing, so reaching the end a third time sends no
        // query and the list stays at 22.
        assertEquals(listOf(20, 40), skips())
        assertEquals(22, videoRows())
        // In the default order the oldest episode comes last.
        assertEquals("1. Bölüm", videoTitles(episodes).last())

        // Another order starts again from its first page and pages on to the end.
        chooseOrder(episodes, R.id.rbOrderStartDateAsc)
        // The new order asks again from skip 0.
        assertTrue(DeviceHost.runUntil(5_000) { skips() == listOf(20, 40, 0) })
        DeviceHost.runFor(500)
        // The sort rebuilds the page, so the list is looked up again.
        episodes = currentPage(view(R.id.vpMain))
        assertEquals(20, videoRows())
        scrollToEnd()
        assertTrue(DeviceHost.runUntil(5_000) { videoRows() == 22 })
        // In ascending order the 22nd episode comes last.
        assertEquals("22. Bölüm", videoTitles(episodes).last())
    }

    @Test
    fun showWhoseDetailComesWithoutItsInfoStillPages() {
        // The server has no content at the slide's url, so the detail answer has no show info.
        Stub.set("""{"slider":[{"id":"c-ek","contentType":"SerieContainer","title":"Eski Konak","url":"/diziler/eski-konak-yeni/","selfPath":"/diziler/arsiv/eski-konak/","container":{"serieTitle":"Eski Konak","url":"/diziler/eski-konak-yeni/"}}]}""")
        start()
        assertTrue(DeviceHost.runUntil(10_000) { view<ViewPager?>(R.id.vpSlider)?.findViewWithTag<View>("1") != null })
        view<ViewPager>(R.id.vpSlider).findViewWithTag<View>("1").performClick()
        awaitShow()
        val episodes = currentPage(view(R.id.vpMain))
        episodes.scrollToPosition(episodes.adapter!!.itemCount - 1)
        // The second page arrives even though the detail answer has no show info.
        assertTrue(DeviceHost.runUntil(5_000) { (0 until episodes.adapter!!.itemCount).count { episodes.adapter!!.getItemViewType(it) == 135 } == 22 })
        // Episode queries use the slide's selfPath, not its url.
        assertTrue(Stub.graphql("GetContentVideos").first().contains("\"path\":\"/diziler/arsiv/eski-konak/\""))
    }

    // ---- J6: story and cast -------------------------------------------------------------------

    @Test
    fun storyAndActorPagesShowTheirArgumentsAndBackReturns() {
        start()
        openShow("Kuzey Yıldızı")
        // The row with the schedule text on the current page opens the story page.
        row(currentPage(view(R.id.vpMain)), "Her salı 20.00'de.").performClick()
        // The wait also needs the title view, since the destination changes before the page is
        // built.
        assertTrue(DeviceHost.runUntil(5_000) { dest() == "contentInfoFragment" && view<View?>(R.id.tvSeriesTitle) != null })
        assertEquals("Kuzey Yıldızı", view<TextView>(R.id.tvSeriesTitle).text)
        // The story is loaded into the web view as data, and its text is checked there.
        assertTrue(shadowOf(view<WebView>(R.id.webViewSeriesInfo)).lastLoadDataWithBaseURL.data.contains("Yapım: Örnek Yapım"))
        // The bottom navigation is hidden on the story page.
        assertEquals(View.GONE, view<View>(R.id.bottomNavigationView).visibility)
        view<View>(R.id.imgBtnBack).performClick()
        awaitShow()

        // A cast row opens the actor page with the actor's name and role.
        row(tab("Oyuncular"), "Mert Kaya").performClick()
        assertTrue(DeviceHost.runUntil(5_000) { dest() == "actorFragment" && view<View?>(R.id.tvActorTitle) != null })
        assertEquals("Mert Kaya", view<TextView>(R.id.tvActorTitle).text)
        assertEquals("Kerem", view<TextView>(R.id.tvActorSubText).text)
        assertTrue(shadowOf(view<WebView>(R.id.webViewActorInfo)).lastLoadDataWithBaseURL.data.contains("Ankara"))
        view<View>(R.id.imgBtnBack).performClick()
        awaitShow()
    }

    // ---- J7: application form -----------------------------------------------------------------

    @Test
    fun programmeHasAFormTabInsteadOfHomeAndCastAndItsFormOpensOutside() {
        start()
        openShow("Mutfak Sırları", allContentsTab = "Programlar")
        // A programme has no home or cast tab; the form tab comes last.
        assertEquals(listOf("Bölümler", "Fragmanlar", "Özel Klipler", "Foto Galeri", "Haberler", "Başvuru Formu"), tabTitles())
        assertEquals(View.VISIBLE, view<View>(R.id.btnWatchLastEpisode).visibility)
        row(tab("Başvuru Formu"), "Stüdyo Seyircisi Başvurusu").performClick()
        // The form opens as a view intent outside the app, and the show page stays current.
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("https://www.broadcaster.example/formlar/mutfak-sirlari-seyirci-basvurusu", intent.dataString)
        assertEquals("contentDetailFragment", dest())
        DeviceHost.runFor(3_000)
        // A programme page uses its own interstitial unit.
        assertTrue(MobileAds.requests.any { it.kind == "interstitial" && it.adUnitId == "/1234/app/detail-program/interstitial" })
    }

    // ---- J8: contest --------------------------------------------------------------------------

    @Test
    fun contestDetailShowsTheTextsItsArgumentsCarry() {
        start()
        // The contest page is reached directly with a bundle, with no server data involved.
        navController().navigate(R.id.contestDetailFragment, bundleOf(
            "contestDetailId" to "ct-kuzey", "contestDetailImg" to "http://i.tvchannel.example/i/channel/75/0x0/kuzey-yildizi-yarisma",
            "contestDescription" to "Soruları yanıtlayın, hediye kazanın.", "contestTitle" to "Kuzey Yıldızı Bilgi Yarışması",
            "contestText" to "<p>Yarışmaya <b>18 yaşından</b> büyük herkes katılabilir.</p>"))
        assertTrue(DeviceHost.runUntil(5_000) { dest() == "contestDetailFragment" && view<View?>(R.id.tv_rules) != null })
        assertEquals("Soruları yanıtlayın, hediye kazanın.", view<TextView>(R.id.tv_contest_desc).text)
        assertEquals("Kuzey Yıldızı Bilgi Yarışması", view<TextView>(R.id.tv_contest_info).text)
        // The HTML rules are shown as plain text, without their tags; trim removes outer
        // whitespace.
        assertEquals("Yarışmaya 18 yaşından büyük herkes katılabilir.", view<TextView>(R.id.tv_rules).text.toString().trim())
        view<View>(R.id.iv_back_button).performClick()
        DeviceHost.runFor(500)
        // The contest page was opened from the start screen, so its back button returns there.
        assertEquals("homeFragment", dest())
    }
}
