/*
 * Covers the Home tab against the Stub server: which rows the feed builds for logged-out and
 * logged-in users, the toolbar buttons and the notification bell, taps on slider pages and rows,
 * follow buttons, and how push notification links are routed. Rows are told apart by adapter view
 * type, so most checks read rowTypes() and use row(type, nth) to scroll a row into view and get
 * its item view. Navigation is checked through the destination name and the arguments of the
 * current back-stack entry, and backHome pops once and waits for Home's rows again. Server effects
 * are checked through the request log and, for stored state, through the Stub's data endpoint read
 * over HTTP.
 */
package selsano.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.useinsider.insider.Insider
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import selsano.view.data.local.SharedPreferencesManager
import selsano.view.data.model.internal.common.Content
import selsano.view.data.model.internal.common.Video
import selsano.view.data.model.internal.detail.ContentInfo
import selsano.view.data.model.internal.news.News
import selsano.view.data.model.internal.photogallery.PhotoGallery
import selsano.view.ui.MainActivity
import java.net.URL
import java.net.URLDecoder

/** The Home tab: its feed, toolbar, slider, rows, follow buttons and push notification links. */
@RunWith(RobolectricTestRunner::class)
class HomeTest {

    /**
     * Set by startHome or by a direct launch; every helper below reads it, so they work only after
     * one of those.
     */
    private lateinit var activity: MainActivity

    @Before
    fun setUp() {
        // Clears server data and the request log before every test.
        Stub.reset()
    }

    // ---- helpers ---------------------------------------------------------------------------

    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Stores the user before launch; the parameter lets a test log in with an account that the
     * server does not have.
     */
    private fun logIn(email: String = "test@selsano.example") {
        app.getSharedPreferences("shared_preferences", Context.MODE_PRIVATE).edit()
            .putString("LOGGED_IN_USER", """{"id":"u-1001","fullName":"Ayşe Yılmaz","email":"$email"}""")
            .commit()
    }

    /** Starts the app, waits for the splash to hand over to Home and for its rows. */
    private fun startHome(): RecyclerView {
        // Launches, then waits for the splash to hand over before looking for the rows.
        activity = DeviceHost.launch().get()
        assertTrue(DeviceHost.runUntil(12_000) { destination() == "homeFragment" })
        return homeRows()
    }

    private fun homeRows(): RecyclerView {
        // Up to 20 seconds for the feed's adapter; the 300 ms after it lets the first layout bind
        // the rows.
        assertTrue("home rows", DeviceHost.runUntil(20_000) { rvHome()?.adapter != null })
        DeviceHost.runFor(300)
        return rvHome()!!
    }

    private fun rvHome(): RecyclerView? = activity.findViewById(R.id.rvHome)

    /**
     * View type for each adapter position, in order; this is the sequence the feed checks compare.
     */
    private fun rowTypes(): List<Int> = rvHome()!!.adapter!!.let { a -> (0 until a.itemCount).map { a.getItemViewType(it) } }

    /** The view of the [nth] row of [type], scrolled into place. */
    private fun row(type: Int, nth: Int = 0): View {
        val rv = rvHome()!!
        // Index of the nth row of that type, counting from 0, so row(100, 1) is the second header;
        // the indexing throws when the row is not there.
        val position = rowTypes().withIndex().filter { it.value == type }[nth].index
        rv.scrollToPosition(position)
        DeviceHost.runFor(300)
        // The holder is found only after the scroll and the layout run above.
        return rv.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** The [index]th item of a horizontal list. */
    private fun item(list: RecyclerView, index: Int): View {
        // Horizontal lists also bind only visible positions, so each item is scrolled to first.
        list.scrollToPosition(index)
        DeviceHost.runFor(200)
        return list.findViewHolderForAdapterPosition(index)!!.itemView
    }

    private fun navController() =
        (activity.supportFragmentManager.findFragmentById(R.id.fragmentContainerView) as NavHostFragment).navController

    private fun destination() = DeviceHost.currentDestination(activity)

    /**
     * Arguments of the current entry, i.e. what the last navigation passed.
     */
    private fun args(): Bundle = navController().currentBackStackEntry!!.arguments!!

    private fun backHome() {
        // Pops a single entry, so it returns to Home only from one level deep.
        navController().popBackStack()
        assertTrue(DeviceHost.runUntil(5_000) { destination() == "homeFragment" })
        // Home's rows are rebuilt on return, so their adapter is waited for again.
        homeRows()
    }

    private fun texts(view: View = activity.window.decorView) = DeviceHost.visibleTexts(view)

    /** The stand-in's request log with queries, e.g. "GET /actions/getspecialtome?username=…". */
    private fun requestsWithQuery(): List<String> =
        (JsonParser.parseString(URL("http://localhost/__stub/log").readText()) as JsonArray).map { it.asJsonObject }
            .map { it["method"].asString + " " + it["path"].asString + (it["query"].asString.let { q -> if (q.isEmpty()) "" else "?" + URLDecoder.decode(q, "UTF-8") }) }

    /**
     * Reads the Stub's current data and returns the account with that e-mail; first() throws when
     * none matches.
     */
    private fun stubUser(email: String): JsonObject =
        JsonParser.parseString(URL("http://localhost/__stub/data").readText()).asJsonObject["users"].asJsonArray
            .map { it.asJsonObject }.first { it["email"].asString == email }

    private fun prefs() = SharedPreferencesManager.newInstance(app)

    /**
     * Compares the resource the drawable was created from, which Robolectric's shadow records.
     */
    private fun showsDrawable(view: ImageView, drawable: Int) = shadowOf(view.drawable).createdFromResId == drawable

    private fun openPush(url: String) {
        // Wraps the url as data.url in a notification payload and hands it to Insider's
        // notification opening.
        Insider.Instance.openNotification(JSONObject(mapOf("data" to mapOf("url" to url))))
    }

    /** Opens the push link with [query] and waits for the [expected] destination. */
    private fun push(query: String, expected: String) {
        // The host stays fixed; only the query decides where the link leads.
        openPush("https://www.tvchannel.example/?$query")
        // The query is also the failure message, so a timeout names the link that did not route.
        assertTrue(query, DeviceHost.runUntil(8_000) { destination() == expected })
    }

    // ---- J1: the feed ----------------------------------------------------------------------

    @Test
    fun loggedOutHomeShowsFeedRowsAndMembershipPromotion() {
        startHome()
        // masthead ad, slider, trailers title + circles, series, programmes, MRE ad, promotion, footer ad
        assertEquals(listOf(80, 110, 100, 111, 100, 112, 100, 113, 81, 101, 82), rowTypes())
        val requests = requestsWithQuery()
        // The query parts show the platform parameter the feed requests are made with.
        assertTrue(requests.containsAll(listOf("GET /actions/mainheadline?platform=android",
            "GET /actions/stories?platform=android", "POST /api/channel/query")))
        // None of the user-only endpoints is called without a stored user.
        assertFalse(requests.any { it.contains("getspecialtome") || it.contains("getuserremaining") || it.contains("usernotifications") })

        assertTrue(texts().containsAll(listOf("Kuzey Yıldızı her salı 20:00'de.", "Yeni Fragmanlar")))
        // The stand-in's ads never fill: the slots collapse.
        assertEquals(View.GONE, row(80).visibility)
        assertEquals(3, (row(111) as RecyclerView).adapter!!.itemCount)
        // The second header (nth 1) titles the series row.
        assertEquals("Diziler", (row(100, 1) as android.widget.TextView).text.toString())
        assertTrue(texts(row(112)).containsAll(listOf("Kuzey Yıldızı", "Sahil Kasabası")))
        assertTrue(texts(row(113)).containsAll(listOf("Mutfak Sırları", "Bilgi Yarışması")))
        assertEquals(View.GONE, row(81).visibility)
        assertTrue(row(101).findViewById<View>(R.id.btnSignUp).isShown)
    }

    @Test
    fun homePageAnswerWithErrorsAndNoDataShowsTheError() {
        // Replaces the GetHomePage GraphQL reply with null data and one error, whose message must
        // reach the dialog.
        Stub.set("""{"graphqlReplies":{"GetHomePage":{"data":null,"errors":[{"message":"Şablon okunamadı"}]}}}""")
        activity = DeviceHost.launch().get()
        assertTrue(DeviceHost.runUntil(12_000) { destination() == "homeFragment" })
        assertTrue(DeviceHost.runUntil(10_000) { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true })
        // The message text is read from the dialog's shadow.
        assertEquals("Şablon okunamadı", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString())
    }

    @Test
    fun loggedInHomeShowsContinueWatchingFollowingsSavedAndSpecialToMe() {
        logIn()
        startHome()
        val types = rowTypes()
        // Logged in: continue watching (142) and the followings and saved rows take the
        // promotion's place; only the first 13 types are fixed, because the special-to-me rows
        // that follow depend on the data.
        assertEquals(listOf(80, 110, 100, 111, 100, 112, 100, 113, 81, 142, 102, 103, 100), types.take(13))
        assertFalse(types.contains(101))
        // The footer ad stays last whatever rows come before it.
        assertEquals(82, types.last())
        val requests = requestsWithQuery()
        // The username parameter carries the stored e-mail, decoded by requestsWithQuery.
        assertTrue(requests.contains("GET /actions/getspecialtome?username=test@selsano.example"))
        assertTrue(requests.contains("GET /actions/getuserremaining?username=test@selsano.example"))

        // Continue watching: the stored positions of the user.
        val continueWatching = row(142)
        assertTrue(texts(continueWatching).containsAll(listOf("2. Bölüm", "12. Bölüm")))
        // My followings and my saved videos come from the lists stored at the start.
        assertTrue(texts(row(102)).containsAll(listOf("Kuzey Yıldızı", "Mutfak Sırları")))
        assertTrue(texts(row(103)).contains("Fırında Sütlaç Tarifi"))
        // Special to me: one row per video of the followed shows.
        assertEquals(activity.getString(R.string.home_section_title_special_to_me), (row(100, 3) as android.widget.TextView).text.toString())
        // Eight special-to-me rows, one per video of the followed shows.
        assertEquals(8, types.count { it == 136 })
        assertTrue(texts(row(136)).isNotEmpty())
        // The series row marks the followed show.
        val series = row(112) as RecyclerView
        // The first series card's show is in the stored follow list; the second card's show is
        // not.
        assertTrue(item(series, 0).findViewById<View>(R.id.imgBtnFollow).isActivated)
        assertFalse(item(series, 1).findViewById<View>(R.id.imgBtnFollow).isActivated)
    }

    @Test
    fun loggedOutHomeShowsLastVisitedAndSkipsAnEmptySlider() {
        // An empty slider list drops the slider row (110) from the feed.
        Stub.set("""{"slider":[]}""")
        startHome()
        // No slider row, and no last-visited row before a show page is visited.
        assertEquals(listOf(80, 100, 111, 100, 112, 100, 113, 81, 101, 82), rowTypes())
        // Opening a show page records it as last visited; on return Home adds a header and a
        // last-visited row (104) before the footer ad.
        item(row(112) as RecyclerView, 1).performClick()
        assertEquals("contentDetailFragment", destination())
        DeviceHost.runFor(1_000)
        backHome()
        // Same sequence as before plus header 100 and row 104 just before the footer ad.
        assertEquals(listOf(80, 100, 111, 100, 112, 100, 113, 81, 101, 100, 104, 82), rowTypes())
        assertEquals(activity.getString(R.string.home_section_title_last_visited), (row(100, 3) as android.widget.TextView).text.toString())
        assertTrue(texts(row(104)).contains("Sahil Kasabası"))
    }

    // ---- J2: the toolbar -------------------------------------------------------------------

    @Test
    fun toolbarScrollsToTopAndOpensLiveSearchAndNotifications() {
        logIn()
        val rv = startHome()
        val bell = activity.findViewById<ImageView>(R.id.ivNofitication)
        // The user has an unread notification.
        assertTrue(DeviceHost.runUntil(5_000) { showsDrawable(bell, R.drawable.ic_notification_not_read) })
        assertTrue(requestsWithQuery().contains("GET /account/usernotifications?username=test@selsano.example"))

        // Scrolls to the last row so the logo tap has something to undo.
        rv.scrollToPosition(rv.adapter!!.itemCount - 1)
        DeviceHost.runFor(500)
        assertTrue((rv.layoutManager as androidx.recyclerview.widget.LinearLayoutManager).findFirstVisibleItemPosition() > 0)
        activity.findViewById<View>(R.id.imgToolbarLogo).performClick()
        // Tapping the logo has to bring the first visible position back to 0.
        assertTrue(DeviceHost.runUntil(3_000) { (rv.layoutManager as androidx.recyclerview.widget.LinearLayoutManager).findFirstVisibleItemPosition() == 0 })

        activity.findViewById<View>(R.id.imgLive).performClick()
        assertEquals("liveFragment", destination())
        backHome()
        activity.findViewById<View>(R.id.imgSearchIcon).performClick()
        assertEquals("searchFragment", destination())
        backHome()

        activity.findViewById<View>(R.id.ivNofitication).performClick()
        // The bell opens Profile on tab 0 and posts the read date for the user.
        assertEquals("profileFragment", destination())
        assertEquals(0, args().getInt("initialTabIndex"))
        assertTrue(DeviceHost.runUntil(5_000) { Stub.requests().contains("POST /account/usernotificationreaddate") })
        assertTrue(Stub.requestBodies("/account/usernotificationreaddate").single().contains("test@selsano.example"))
        // Polls the Stub data until every notification of the user has readStatus true.
        assertTrue(DeviceHost.runUntil(5_000) { stubUser("test@selsano.example")["notifications"].asJsonArray.all { it.asJsonObject["readStatus"].asBoolean } })
        backHome()
        val bellAgain = activity.findViewById<ImageView>(R.id.ivNofitication)
        // Looked up again after returning, since Home's views were rebuilt; the icon now shows
        // read.
        assertTrue(DeviceHost.runUntil(5_000) { showsDrawable(bellAgain, R.drawable.ic_notification_read) })
    }

    @Test
    fun loggedOutBellOpensProfileWithoutRequests() {
        startHome()
        activity.findViewById<View>(R.id.ivNofitication).performClick()
        assertEquals("profileFragment", destination())
        DeviceHost.runFor(1_000)
        // Logged out, no request with notification in its path is made.
        assertFalse(Stub.requests().any { it.contains("notification") })
    }

    @Test
    fun imagesComeFromTheImageHost() {
        startHome()
        val circle = item(row(111) as RecyclerView, 0).findViewById<ImageView>(R.id.imgTrailerImage)
        val card = item(row(112) as RecyclerView, 0)
        // Both the trailer circle and the series cover must load their images.
        assertTrue(DeviceHost.runUntil(5_000) { circle.drawable != null && card.findViewById<ImageView>(R.id.imgSeriesCover).drawable != null })

        card.performClick()
        // The show page opened from the card must load its header image too.
        assertTrue(DeviceHost.runUntil(8_000) { activity.findViewById<ImageView?>(R.id.imgContentImage)?.drawable != null })
    }

    // ---- J3: the slider --------------------------------------------------------------------

    @Test
    fun sliderTapRoutesByContentType() {
        // Seven slides, one per routing case; entries with only a contentId are completed from the
        // Stub data, and the last gives a content type with it.
        Stub.set("""{"slider":[
            {"id":"live","contentType":"Page","title":"Canlı Yayın","url":"/canli-yayin","liveContent":true},
            {"id":"p1","contentType":"Page","title":"Künye","url":"https://www.tvchannel.example/kunye"},
            {"contentId":"c-kuzey"},
            {"contentId":"v-ky-3"},
            {"id":"n-kuzey-1","contentType":"Article","title":"Kuzey Yıldızı başlıyor","url":"/diziler/kuzey-yildizi/haberler/kuzey-yildizi-basliyor/","container":{"url":"/diziler/kuzey-yildizi/"}},
            {"id":"g-kuzey-set","contentType":"PhotoGallery","title":"Set Fotoğrafları","url":"/diziler/kuzey-yildizi/galeriler/set-fotograflari/"},
            {"contentId":"c-mutfak","contentType":"TVShow"}
        ]}""")
        startHome()
        fun tap(index: Int) {
            val pager = row(110).findViewById<ViewPager>(R.id.vpSlider)
            // The pager index is the slide index plus one, and each page is tagged with that same
            // number, so tap(0) shows and clicks the page tagged 1.
            pager.setCurrentItem(index + 1, false)
            DeviceHost.runFor(300)
            pager.findViewWithTag<View>("${index + 1}").performClick()
        }
        tap(0)
        assertEquals("liveFragment", destination())
        backHome()

        tap(1)
        assertEquals("homeFragment", destination())
        // A page with an absolute url leaves Home in place and is opened through an ACTION_VIEW
        // intent.
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("https://www.tvchannel.example/kunye", intent.dataString)

        /** The show page opened with its title and a first episode listed. */
        fun assertShow(title: String, episode: String) {
            assertEquals("contentDetailFragment", destination())
            // Waits for the show page's pager adapter, which is set once the detail has loaded.
            assertTrue(DeviceHost.runUntil(10_000) { activity.findViewById<ViewPager?>(R.id.vpMain)?.adapter != null })
            DeviceHost.runFor(500)
            assertEquals(title, activity.findViewById<TextView>(R.id.tvContentTitle).text.toString())
            assertTrue(texts().contains(episode))
        }
        tap(2)
        // A slide with only a contentId is resolved to the show's path before navigating.
        assertEquals("/diziler/kuzey-yildizi/", args().getParcelable<Content>("content")!!.path)
        assertShow("Kuzey Yıldızı", "3. Bölüm")
        backHome()

        tap(3)
        assertEquals("videoFragment", destination())
        assertEquals("v-ky-3", args().getParcelable<Video>("video")!!.id)
        backHome()

        tap(4)
        assertEquals("newsFragment", destination())
        assertEquals("/diziler/kuzey-yildizi/haberler/kuzey-yildizi-basliyor/", args().getString("newsUrl"))
        assertEquals("/diziler/kuzey-yildizi/", args().getString("containerUrl"))
        backHome()

        tap(5)
        assertEquals("photoGalleryFragment", destination())
        assertEquals("/diziler/kuzey-yildizi/galeriler/set-fotograflari/", args().getString("photoGalleryUrl"))
        backHome()

        tap(6)
        // The TVShow slide opens the programme's page; its listed episode is 12.
        assertShow("Mutfak Sırları", "12. Bölüm")
    }

    // ---- J4: rows --------------------------------------------------------------------------

    @Test
    fun loggedInRowsOpenShowsVideosAndTheirLists() {
        logIn()
        startHome()
        item(row(112) as RecyclerView, 1).performClick()
        assertEquals("contentDetailFragment", destination())
        // The second series card opens its show by url.
        assertEquals("/diziler/sahil-kasabasi/", args().getParcelable<Content>("content")!!.url)
        backHome()

        // Continue watching resumes at the stored position.
        item(row(142).findViewById(R.id.rvContinueWatching), 0).performClick()
        assertEquals("videoFragment", destination())
        assertEquals("v-ky-2", args().getParcelable<Video>("video")!!.id)
        // Resume position 1800 for v-ky-2, as in the continue-watching list.
        assertEquals(1800, args().getInt("duration"))
        backHome()

        item(row(103).findViewById(R.id.rvContents), 0).performClick()
        assertEquals("videoFragment", destination())
        assertEquals("v-ky-2", args().getParcelable<Video>("video")!!.id)
        backHome()

        row(136).performClick()
        assertEquals("videoFragment", destination())
        assertNotNull(args().getParcelable<Video>("video")!!.id)
        backHome()

        row(102).findViewById<View>(R.id.tvAll).performClick()
        assertEquals("profileFragment", destination())
        // The All links open Profile on different tabs: followings on 1, saved on 2.
        assertEquals(1, args().getInt("initialTabIndex"))
        backHome()
        row(103).findViewById<View>(R.id.tvAll).performClick()
        assertEquals(2, args().getInt("initialTabIndex"))
        backHome()
        row(142).findViewById<View>(R.id.tvAll).performClick()
        assertEquals("allContinueWatchingFragment", destination())
        // The full list receives both continue-watching items as a serializable list.
        assertEquals(2, (args().getSerializable("continueWatchList") as List<*>).size)
    }

    @Test
    fun membershipPromotionOpensSignUp() {
        startHome()
        row(101).findViewById<View>(R.id.btnSignUp).performClick()
        assertEquals("signUpFragment", destination())
    }

    // ---- J5: follow ------------------------------------------------------------------------

    @Test
    fun followFromTheRowsIsStoredOnServerAndLocally() {
        logIn()
        startHome()
        val sahil = item(row(112) as RecyclerView, 1).findViewById<View>(R.id.imgBtnFollow)
        sahil.performClick()
        // The button flips at once; the server and the stored list follow.
        assertTrue(sahil.isActivated)
        assertTrue(DeviceHost.runUntil(5_000) { prefs().getFollowedContents()!!.any { it.id == "c-sahil" } })
        // Exactly one non-empty follow body was posted, and it names the show.
        assertTrue(Stub.requestBodies("/account/userfollow").single { it.isNotEmpty() }.contains("c-sahil"))
        // The account in the Stub data now lists the show among its follows.
        assertTrue(stubUser("test@selsano.example")["follows"].asJsonArray.map { it.asString }.contains("c-sahil"))

        val kuzey = item(row(112) as RecyclerView, 0).findViewById<View>(R.id.imgBtnFollow)
        kuzey.performClick()
        // Tapping a followed show unfollows through the remove endpoint.
        assertFalse(kuzey.isActivated)
        assertTrue(DeviceHost.runUntil(5_000) { prefs().getFollowedContents()!!.none { it.id == "c-kuzey" } })
        assertTrue(Stub.requestBodies("/account/userfollowremove").single().contains("c-kuzey"))
    }

    @Test
    fun followLoggedOutOpensLogin() {
        startHome()
        item(row(113) as RecyclerView, 0).findViewById<View>(R.id.imgBtnFollow).performClick()
        assertEquals("loginFragment", destination())
        // Logged out, the tap leads to login and no follow is posted.
        assertFalse(Stub.requests().any { it.startsWith("POST /account/userfollow") })
    }

    @Test
    fun refusedFollowRevertsAndShowsError() {
        // An account the server no longer knows: it refuses the follow.
        logIn("gone@selsano.example")
        startHome()
        val button = item(row(112) as RecyclerView, 1).findViewById<View>(R.id.imgBtnFollow)
        button.performClick()
        // The button flips at once, before the server's answer arrives.
        assertTrue(button.isActivated)
        assertTrue(DeviceHost.runUntil(5_000) { ShadowToast.getTextOfLatestToast() != null })
        assertEquals(activity.getString(R.string.unexpected_error_msg), ShadowToast.getTextOfLatestToast())
        // The feed is loaded again and the button shows the stored state.
        assertTrue(DeviceHost.runUntil(10_000) { Stub.requests().count { it == "GET /actions/mainheadline" } == 2 })
        DeviceHost.runFor(1_000)
        // After the reload the button reflects the stored list, which never gained c-sahil.
        assertFalse(item(row(112) as RecyclerView, 1).findViewById<View>(R.id.imgBtnFollow).isActivated)
        assertTrue(prefs().getFollowedContents().orEmpty().none { it.id == "c-sahil" })
    }

    // ---- J6: push notification links ------------------------------------------------------

    @Test
    fun pushLinkFromAnotherTabSelectsHomeAndOpensTheNews() {
        startHome()
        val bottomNav = activity.findViewById<BottomNavigationView>(R.id.bottomNavigationView)
        // Moves to another tab first, so the link must also switch the bottom bar back to Home.
        bottomNav.selectedItemId = R.id.allContentsFragment
        DeviceHost.runFor(1_000)
        assertEquals("allContentsFragment", destination())
        openPush("https://www.tvchannel.example/?page=news-detail&newsUrl=/diziler/kuzey-yildizi/haberler/kuzey-yildizi-basliyor/&url=/diziler/kuzey-yildizi/")
        assertTrue(DeviceHost.runUntil(5_000) { destination() == "newsFragment" })
        assertEquals("/diziler/kuzey-yildizi/haberler/kuzey-yildizi-basliyor/", args().getString("newsUrl"))
        assertEquals("/diziler/kuzey-yildizi/", args().getString("containerUrl"))
        // The bottom bar shows Home selected again.
        assertEquals(R.id.homeFragment, bottomNav.selectedItemId)
    }

    @Test
    fun pushLinksRouteByPage() {
        startHome()
        push("page=live-player", "liveFragment")
        backHome()

        // A video link passes the show's three episodes along with the video.
        push("page=video-player&url=/diziler/kuzey-yildizi/&selfPath=/diziler/kuzey-yildizi/&contentId=v-ky-2&type=episode", "videoFragment")
        assertEquals("v-ky-2", args().getParcelable<Video>("video")!!.id)
        assertEquals(3, args().getParcelableArray("episodes")!!.size)
        backHome()

        push("page=series-program-detail&url=/programlar/mutfak-sirlari/&type=program", "contentDetailFragment")
        assertEquals("c-mutfak", args().getParcelable<Content>("content")!!.id)
        backHome()

        // A story link opens the show's info page.
        push("page=story-detail&url=/diziler/kuzey-yildizi/&selfPath=/diziler/kuzey-yildizi/", "contentInfoFragment")
        backHome()

        push("page=summary-detail&url=/diziler/kuzey-yildizi/&selfPath=/diziler/kuzey-yildizi/&newsUrl=/diziler/kuzey-yildizi/ozetler/1-bolum-ozeti/&type=summary", "newsFragment")
        // A summary link passes both the summary and its url.
        assertNotNull(args().getParcelable<News>("news"))
        assertEquals("/diziler/kuzey-yildizi/ozetler/1-bolum-ozeti/", args().getString("newsUrl"))
        backHome()

        push("page=photo-gallery&photoUrl=/diziler/kuzey-yildizi/galeriler/set-fotograflari/", "photoGalleryFragment")
        assertEquals("Set Fotoğrafları", args().getParcelable<PhotoGallery>("photoGallery")!!.title)
        backHome()

        // An application-form link opens the form url outside the app and stays on Home.
        openPush("https://www.tvchannel.example/?page=application-form&formUrl=https://www.tvchannel.example/formlar/kuzey-yildizi-figuran-basvurusu")
        DeviceHost.runFor(1_000)
        assertEquals("https://www.tvchannel.example/formlar/kuzey-yildizi-figuran-basvurusu", shadowOf(activity).nextStartedActivity.dataString)
        assertEquals("homeFragment", destination())

        push("page=tv-guide", "tvGuideFragment")
    }

    @Test
    fun aPushOpensWhatItNamesNotWhatAnEarlierPushLoaded() {
        startHome()
        // A story link without its parameters opens nothing; the summary link after it opens its news.
        openPush("https://www.tvchannel.example/?page=story-detail")
        // A story link without url parameters leaves Home in place.
        DeviceHost.runFor(1_000)
        assertEquals("homeFragment", destination())
        push("page=summary-detail&url=/diziler/kuzey-yildizi/&selfPath=/diziler/kuzey-yildizi/&newsUrl=/diziler/kuzey-yildizi/ozetler/1-bolum-ozeti/&type=summary", "newsFragment")
        backHome()

        // Later links open their own show and gallery, not the ones loaded before them.
        push("page=story-detail&url=/programlar/mutfak-sirlari/&selfPath=/programlar/mutfak-sirlari/", "contentInfoFragment")
        // The info passed belongs to the newly named show, not to the one loaded by the earlier
        // link.
        assertEquals("c-mutfak", args().getParcelable<ContentInfo>("contentInfo")!!.id)
        backHome()
        push("page=photo-gallery&photoUrl=/diziler/kuzey-yildizi/galeriler/set-fotograflari/", "photoGalleryFragment")
        backHome()
        push("page=photo-gallery&photoUrl=/diziler/kuzey-yildizi/galeriler/1-bolumden-kareler/", "photoGalleryFragment")
        // The title is the second gallery's, not the first one opened just before.
        assertEquals("1. Bölümden Kareler", args().getParcelable<PhotoGallery>("photoGallery")!!.title)
    }

    @Test
    fun pushLinkWithUnknownOrMissingPageStaysHome() {
        startHome()
        openPush("https://www.tvchannel.example/?page=unknown")
        // A payload with no url at all.
        Insider.Instance.openNotification(JSONObject("""{"data":{"title":"no url"}}"""))
        DeviceHost.runFor(3_000)
        assertEquals("homeFragment", destination())
        // Neither push starts an external activity.
        assertNull(shadowOf(activity).nextStartedActivity)
    }
}
