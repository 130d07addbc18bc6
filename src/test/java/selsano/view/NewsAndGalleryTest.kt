/*
 * Drives the app in Robolectric on a fixed 400×800 dp screen and checks the news and photo gallery
 * pages, reached three ways: a row in a show's tab, the Home slider, or an Insider push whose url
 * query names the page. Every test first clears the stub server and the Insider fake, then
 * launches MainActivity through DeviceHost and waits for Home, because all three paths start
 * there. Assertions read views by id, the navigation destination, the GraphQL operations the stub
 * recorded, the intents the activity started and Glide's pending request. A test must therefore
 * call start or tapSlider before using any view helper.
 */
package selsano.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import androidx.navigation.fragment.NavHostFragment
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.request.SingleRequest
import com.google.android.material.tabs.TabLayout
import com.useinsider.insider.Insider
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import selsano.view.Screen.currentPage
import selsano.view.Screen.row
import selsano.view.data.local.SharedPreferencesManager
import selsano.view.data.model.internal.common.Content
import selsano.view.ui.MainActivity
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/** News items and photo galleries, opened from a show's tabs, from Home's slider and from push links. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h800dp")
class NewsAndGalleryTest {

    /**
     * Set by start(). Every view helper reads it, so calling one before start throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var activity: MainActivity
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // Clears the stub's replies and request log and the Insider fake's events before each
        // test. Without this, requests or tags recorded by an earlier test could satisfy this
        // test's assertions.
        Stub.reset()
        Insider.Instance.reset()
    }

    // ---- helpers ------------------------------------------------------------------------------

    private fun start() {
        // get() gives the activity that all helpers read. Home is awaited with the longest timeout
        // in this class, since every journey starts from it.
        activity = DeviceHost.launch().get()
        assertTrue(DeviceHost.runUntil(12_000) { dest() == "homeFragment" })
    }

    private fun logIn() {
        // Writes the user JSON under the key the app reads. commit stores it synchronously, so it
        // is in place before the activity launches. It must therefore run before start or
        // tapSlider.
        app.getSharedPreferences("shared_preferences", Context.MODE_PRIVATE).edit()
            .putString("LOGGED_IN_USER", """{"id":"u-1001","fullName":"Ayşe Yılmaz","email":"test@selsano.example"}""")
            .commit()
    }

    /**
     * The current destination's name as a string, compared against names such as "newsFragment".
     */
    private fun dest() = DeviceHost.currentDestination(activity)

    /**
     * Arguments of the top back-stack entry. The !! throws if that destination was reached without
     * arguments.
     */
    private fun args(): Bundle =
        (activity.supportFragmentManager.findFragmentById(R.id.fragmentContainerView) as NavHostFragment)
            .navController.currentBackStackEntry!!.arguments!!

    /**
     * The unchecked cast lets the caller choose the view type. With a nullable T such as
     * ViewPager?, a runUntil poll gets null while the view is not inflated, instead of a cast
     * exception.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <T : View?> view(id: Int): T = activity.findViewById<View>(id) as T

    private fun text(id: Int) = view<TextView>(id).text.toString()

    /** Opens [show] from All contents and taps the row [item] of its tab [tab]. */
    private fun openFromShow(show: String, tab: String, item: String) {
        view<View>(R.id.allContentsFragment).performClick()
        // Waits until the All contents pager has an adapter before searching its visible page for
        // the show's row.
        assertTrue(DeviceHost.runUntil(8_000) { view<ViewPager?>(R.id.vpAllContents)?.adapter != null })
        row(currentPage(view(R.id.vpAllContents)), show).performClick()
        assertTrue(DeviceHost.runUntil(10_000) { view<ViewPager?>(R.id.vpMain)?.adapter != null })
        val tabs = view<TabLayout>(R.id.tabLytMain)
        (0 until tabs.tabCount).map { tabs.getTabAt(it)!! }.first { it.text == tab }.view.performClick()
        row(currentPage(view(R.id.vpMain)), item).performClick()
        // Lets navigation and the new page's first layout finish; callers check the destination
        // right after without waiting.
        DeviceHost.runFor(1_000)
    }

    private fun tapSlider(json: String) {
        // The slider data is replaced before start because Home builds its slider during launch;
        // setting it afterwards would come too late.
        Stub.set("""{"slider":[$json]}""")
        start()
        // Waits until the slider view tagged "1" is attached, then taps that same view.
        assertTrue(DeviceHost.runUntil(10_000) { view<ViewPager?>(R.id.vpSlider)?.findViewWithTag<View>("1") != null })
        view<ViewPager>(R.id.vpSlider).findViewWithTag<View>("1").performClick()
        DeviceHost.runFor(1_500)
    }

    private fun openPush(query: String) {
        // Hands the Insider fake a notification whose data.url carries the page and its parameters
        // in the query string, as a push would.
        Insider.Instance.openNotification(JSONObject(mapOf("data" to mapOf("url" to "https://www.tvchannel.example/?$query"))))
        DeviceHost.runFor(1_500)
    }

    private fun daysAgo(startDate: String): String {
        // The quoted 'Z' is literal text, not a zone pattern. The stub's date is therefore parsed
        // in the JVM's default time zone.
        val start = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.getDefault()).parse(startDate)!!
        // Integer division floors the elapsed milliseconds to whole days: 1.9 days (164,160,000
        // ms) gives "1 gün önce". The value is computed when the test runs, so it grows by one
        // each day.
        return "${(Date().time - start.time) / 86_400_000} gün önce"
    }

    private fun sharedText(): String {
        // nextStartedActivity removes the intent it returns, so the share must be the next
        // activity started after the tap.
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser wraps the actual SEND intent in EXTRA_INTENT; that intent's EXTRA_TEXT is
        // the shared link.
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        return send.getStringExtra(Intent.EXTRA_TEXT)!!
    }

    /**
     * The HTML last passed to loadDataWithBaseURL, as recorded by Robolectric's WebView shadow.
     */
    private fun html(id: Int) = shadowOf(view<WebView>(id)).lastLoadDataWithBaseURL.data

    /** The url Glide was last asked to load into [id]. */
    private fun glideModel(id: Int): Any? {
        // Glide stores its request as a tag under this id. The cast fails if the view was never
        // handed to Glide.
        val request = view<ImageView>(id).getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag) as SingleRequest<*>
        // Reads SingleRequest's private model field by reflection. This returns the url that was
        // requested, which holds even though no image is actually fetched in the test.
        return SingleRequest::class.java.getDeclaredField("model").apply { isAccessible = true }.get(request)
    }

    // ---- J8: news -----------------------------------------------------------------------------

    @Test
    fun newsFromAShowTabShowsTheItemSharesItAndLeadsBackToTheShow() {
        start()
        openFromShow("Kuzey Yıldızı", "Haberler", "Kuzey Yıldızı başlıyor")
        // openFromShow has already waited, so the destination is checked without polling.
        assertEquals("newsFragment", dest())
        assertEquals("Kuzey Yıldızı başlıyor", text(R.id.tvNewsTitle))
        assertTrue(html(R.id.webViewNews).contains("10 Eylül salı akşamı başlıyor"))
        assertEquals("Güncelleme: 02.09.2024 - 09:15", text(R.id.tvModifiedDate))
        // Compared with daysAgo at run time rather than a fixed count, because the elapsed days
        // change every day.
        assertEquals(daysAgo("2024-09-02T09:00:00Z"), text(R.id.tvStartDate))
        assertEquals("Kuzey Yıldızı", text(R.id.tvContentTitle))
        // The news page hides the bottom navigation.
        assertEquals(View.GONE, view<View>(R.id.bottomNavigationView).visibility)
        // The ready item needs no request.
        assertTrue(Stub.graphql("GetNewsData").isEmpty() && Stub.graphql("GetNewsWithContainer").isEmpty())

        view<View>(R.id.imgBtnShare).performClick()
        // The shared text is the item's own path on the channel's site, with nothing else added.
        assertEquals("https://www.tvchannel.example/diziler/kuzey-yildizi/haberler/kuzey-yildizi-basliyor/", sharedText())

        // Tapping the show strip leads to the show's detail page, which receives the show as its
        // content argument.
        view<View>(R.id.lytContainer).performClick()
        assertTrue(DeviceHost.runUntil(5_000) { dest() == "contentDetailFragment" })
        assertEquals("c-kuzey", args().getParcelable<Content>("content")!!.id)
    }

    @Test
    fun newsModifiedTimeIsReadAsUtcAndShownInTheDevicesZone() {
        // The default TimeZone is global to the JVM, so it is saved and restored in finally.
        // Otherwise later tests would run in Istanbul time.
        val zone = TimeZone.getDefault()
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Istanbul"))
        try {
            start()
            openPush("page=news-detail&newsUrl=/diziler/kuzey-yildizi/haberler/kuzey-yildizi-basliyor/&url=/diziler/kuzey-yildizi/")
            // Polls for a non-empty title because the page opens before its reply arrives.
            assertTrue(DeviceHost.runUntil(5_000) { dest() == "newsFragment" && view<TextView?>(R.id.tvNewsTitle)?.text?.isNotEmpty() == true })
            // Modified 2024-09-02T09:15:00.000Z, three hours later in Istanbul.
            assertEquals("Güncelleme: 02.09.2024 - 12:15", text(R.id.tvModifiedDate))
        } finally {
            TimeZone.setDefault(zone)
        }
    }

    @Test
    fun newsWithSizesThatAreNoNumbersOrWithoutTextStillShows() {
        // Builds a GetNewsWithContainer reply for a given title. text is spliced in as raw JSON,
        // so it can be a quoted string or a JSON null.
        fun reply(title: String, text: String) = """{"graphqlReplies":{"GetNewsWithContainer":{"data":{
            "news":{"__typename":"Content","Title":"$title","Url":"/haberler/ornek/","Text":$text,"Description":null,
                "StartDate":"2024-09-02T09:00:00Z","ModifiedDate":"2024-09-02T09:15:00.000Z","Files":[]},
            "containerContent":{"__typename":"Content","Id":"c-kuzey","Title":"Kuzey Yıldızı","Url":"/diziler/kuzey-yildizi/",
                "PathString":"/diziler/","IxName":"kuzey-yildizi","Files":[],"Properties":[]}}}}}"""
        // Waits for this exact title, so the second open cannot pass on the first item's title.
        fun openNews(title: String) {
            openPush("page=news-detail&newsUrl=/haberler/ornek/&url=/diziler/kuzey-yildizi/")
            assertTrue(DeviceHost.runUntil(5_000) { dest() == "newsFragment" && view<TextView?>(R.id.tvNewsTitle)?.text?.toString() == title })
        }
        // Width and height are given as percent and px strings rather than plain numbers. The page
        // must still render the paragraph text.
        Stub.set(reply("Ölçüler", """"<p>Tam genişlik</p><img src='http://i.tvchannel.example/i/channel/75/0x0/a' width='100%' height='50%'><iframe src='http://video.example/embed/1' width='560px' height='315px'></iframe>""""))
        start()
        openNews("Ölçüler")
        assertTrue(html(R.id.webViewNews).contains("Tam genişlik"))

        // The reply is swapped before leaving, so the next push gets a news item whose Text is
        // null.
        Stub.set(reply("Metinsiz", "null"))
        // Leaves the news page so the next push opens a fresh one instead of reusing the current
        // page.
        activity.onBackPressed()
        assertTrue(DeviceHost.runUntil(5_000) { dest() == "homeFragment" })
        openNews("Metinsiz")
        // Even with a null text, the WebView receives an HTML document, checked here by its body
        // tag.
        assertTrue(html(R.id.webViewNews).contains("<body"))
    }

    @Test
    fun newsFromTheSliderLoadsWithItsShowAndFollowsIt() {
        logIn()
        tapSlider("""{"id":"n-kuzey-2","contentType":"Article","title":"İkinci bölüme yoğun ilgi","url":"/diziler/kuzey-yildizi/haberler/ikinci-bolum-rekor/","container":{"url":"/diziler/kuzey-yildizi/"}}""")
        assertTrue(DeviceHost.runUntil(5_000) { dest() == "newsFragment" && view<TextView?>(R.id.tvNewsTitle)?.text?.isNotEmpty() == true })
        // single() fails if the query ran twice. The one request must carry both the item url and
        // its container url.
        val request = Stub.graphql("GetNewsWithContainer").single()
        assertTrue(request.contains("\"url\":\"/diziler/kuzey-yildizi/haberler/ikinci-bolum-rekor/\"") && request.contains("\"containerUrl\":\"/diziler/kuzey-yildizi/\""))
        assertTrue(Stub.graphql("GetNewsData").isEmpty())
        assertEquals("İkinci bölüme yoğun ilgi", text(R.id.tvNewsTitle))
        assertEquals("Güncelleme: 18.09.2024 - 11:02", text(R.id.tvModifiedDate))
        assertEquals("Kuzey Yıldızı", text(R.id.tvContentTitle))

        // The user follows the show: the button starts activated, from the local list.
        val follow = view<View>(R.id.imgBtnFollow)
        assertTrue(follow.isEnabled && follow.isActivated)
        follow.performClick()
        // Unfollowing posts to the remove endpoint with the show's id, and then the show is
        // dropped from the locally stored followed list.
        assertTrue(DeviceHost.runUntil(5_000) { Stub.requestBodies("/account/userfollowremove").isNotEmpty() })
        assertTrue(Stub.requestBodies("/account/userfollowremove").single().contains("c-kuzey"))
        // getFollowedContents is non-null here because the user is logged in and the lists were
        // loaded; the !! would throw otherwise.
        assertTrue(DeviceHost.runUntil(5_000) { SharedPreferencesManager.newInstance(app).getFollowedContents()!!.none { it.id == "c-kuzey" } })
        assertFalse(follow.isActivated)
        // A second tap follows the show again and puts it back in the stored list.
        follow.performClick()
        assertTrue(DeviceHost.runUntil(5_000) { SharedPreferencesManager.newInstance(app).getFollowedContents()!!.any { it.id == "c-kuzey" } })
        assertTrue(follow.isActivated)

        view<View>(R.id.lytContainer).performClick()
        // Waits until the show page's pager has pages, meaning the detail reply has arrived.
        assertTrue(DeviceHost.runUntil(10_000) { dest() == "contentDetailFragment" && view<ViewPager?>(R.id.vpMain)?.adapter?.count ?: 0 > 0 })
        // The show path is sent without the trailing slash that the slider item's container url
        // has.
        assertTrue(Stub.graphql("SeriesDetail").single().contains("\"path\":\"/diziler/kuzey-yildizi\""))
    }

    @Test
    fun newsWithoutContainerUrlUsesTheNewsQueryAlone() {
        // No container in the slider item, and no user is logged in.
        tapSlider("""{"id":"n-mutfak-1","contentType":"Article","title":"Mutfak Sırları yeni sezonda","url":"/programlar/mutfak-sirlari/haberler/yeni-sezon/"}""")
        assertTrue(DeviceHost.runUntil(5_000) { dest() == "newsFragment" && view<TextView?>(R.id.tvNewsTitle)?.text?.isNotEmpty() == true })
        assertTrue(Stub.graphql("GetNewsData").single().contains("\"url\":\"/programlar/mutfak-sirlari/haberler/yeni-sezon/\""))
        assertTrue(Stub.graphql("GetNewsWithContainer").isEmpty())
        assertEquals("Mutfak Sırları yeni sezonda", text(R.id.tvNewsTitle))
        // Without a container there is no show strip, and the follow button is disabled.
        assertEquals(View.GONE, view<View>(R.id.lytContainer).visibility)
        assertFalse(view<View>(R.id.imgBtnFollow).isEnabled)
    }

    @Test
    fun followFromPushedNewsWhenLoggedOutOpensLogin() {
        start()
        openPush("page=news-detail&newsUrl=/diziler/kuzey-yildizi/haberler/kuzey-yildizi-basliyor/&url=/diziler/kuzey-yildizi/")
        assertTrue(DeviceHost.runUntil(5_000) { dest() == "newsFragment" && view<TextView?>(R.id.tvContentTitle)?.text?.isNotEmpty() == true })
        assertEquals("Kuzey Yıldızı başlıyor", text(R.id.tvNewsTitle))
        view<View>(R.id.imgBtnFollow).performClick()
        assertTrue(DeviceHost.runUntil(5_000) { dest() == "loginFragment" })
        // startsWith matches both the follow and the remove endpoint, so neither was posted.
        assertFalse(Stub.requests().any { it.startsWith("POST /account/userfollow") })
    }

    @Test
    fun unknownNewsUrlShowsAnErrorMessage() {
        start()
        openPush("page=news-detail&newsUrl=/haberler/olmayan-haber/&url=/diziler/kuzey-yildizi/")
        // The failure surfaces as a dialog. The page itself stays open, with its progress hidden
        // and its title empty.
        assertTrue(DeviceHost.runUntil(5_000) { ShadowDialog.getLatestDialog()?.isShowing == true })
        assertEquals("newsFragment", dest())
        assertEquals(View.GONE, view<View>(R.id.lytProgress).visibility)
        assertEquals("", text(R.id.tvNewsTitle))
        // With no news there is nothing to share yet.
        view<View>(R.id.imgBtnShare).performClick()
        // null: no chooser was started.
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    // ---- J9: photo galleries ------------------------------------------------------------------

    @Test
    fun galleryFromAShowTabSwipesSharesAndTellsInsider() {
        start()
        openFromShow("Kuzey Yıldızı", "Foto Galeri", "Set Fotoğrafları")
        assertEquals("photoGalleryFragment", dest())
        // The counter is the current page plus one, over the number of photos.
        assertEquals("1 / 5", text(R.id.tvPhotoCounter))
        assertEquals("Set Fotoğrafları", text(R.id.tvPhotoGalleryTitle))
        assertEquals("Kuzey Yıldızı setinden kareler.", text(R.id.tvPhotoGalleryText))
        assertEquals(daysAgo("2024-09-15T10:30:00Z"), text(R.id.tvStartDate))
        // The background shows the current photo's image.
        assertEquals("http://i.tvchannel.example/i/channel/75/0x0/kuzey-yildizi-set-1", glideModel(R.id.imgBackground))
        // Only events ending in _gallery are compared, so other tagged events do not affect the
        // check. started is tagged once on opening.
        assertEquals(listOf("started_gallery"), Insider.Instance.taggedEventNames.filter { it.endsWith("_gallery") })
        assertEquals("Set Fotoğrafları", Insider.Instance.currentUser.customAttributes["last_visited_gallery"])

        val photos = view<ViewPager>(R.id.vpPhotos)
        // Setting currentItem jumps without a swipe gesture; runFor lets the page-change handling
        // update the counter and background.
        photos.currentItem = 2
        DeviceHost.runFor(500)
        assertEquals("3 / 5", text(R.id.tvPhotoCounter))
        assertEquals("http://i.tvchannel.example/i/channel/75/0x0/kuzey-yildizi-set-3", glideModel(R.id.imgBackground))
        photos.currentItem = 4
        DeviceHost.runFor(500)
        assertEquals("5 / 5", text(R.id.tvPhotoCounter))
        // completed is tagged on reaching the last page, 5 of 5. Passing page 3 tagged nothing.
        assertEquals(listOf("started_gallery", "completed_gallery"), Insider.Instance.taggedEventNames.filter { it.endsWith("_gallery") })

        view<View>(R.id.imgBtnShare).performClick()
        assertEquals("https://www.mediasite.example/diziler/kuzey-yildizi/galeriler/set-fotograflari/", sharedText())
        // Back returns to the show page the gallery was opened from.
        view<View>(R.id.imgBtnBack).performClick()
        assertTrue(DeviceHost.runUntil(5_000) { dest() == "contentDetailFragment" })
    }

    @Test
    fun longDescriptionOfAOnePhotoGalleryExpandsAndCollapses() {
        val description = "Yeni sezonun afişi ilk kez burada: balıkçı ailesi, kasabanın eski iskelesi ve yaz boyunca sürecek hikâyenin ilk ipuçları tek karede."
        start()
        openFromShow("Sahil Kasabası", "Foto Galeri", "Sahil Kasabası Afişi")
        assertEquals("1 / 1", text(R.id.tvPhotoCounter))
        // Collapsed, the text is cut to its first 100 characters, followed by an ellipsis and the
        // read-more label.
        assertEquals(description.take(100) + "… Devamını oku", text(R.id.tvPhotoGalleryText))
        // The start date stays hidden while collapsed.
        assertEquals(View.GONE, view<View>(R.id.tvStartDate).visibility)

        // Tapping the bottom area toggles: the first tap expands to the full text and shows the
        // date, and the second tap collapses again.
        view<View>(R.id.lnrLytBottomContent).performClick()
        DeviceHost.runFor(500)
        assertEquals(description, text(R.id.tvPhotoGalleryText))
        assertEquals(View.VISIBLE, view<View>(R.id.tvStartDate).visibility)

        view<View>(R.id.lnrLytBottomContent).performClick()
        DeviceHost.runFor(500)
        assertEquals(description.take(100) + "… Devamını oku", text(R.id.tvPhotoGalleryText))
        assertEquals(View.GONE, view<View>(R.id.tvStartDate).visibility)
    }

    @Test
    fun galleryFromTheSliderLoadsByItsUrl() {
        tapSlider("""{"id":"g-mutfak-1","contentType":"PhotoGallery","title":"Haftanın Tarifleri","url":"/programlar/mutfak-sirlari/galeriler/haftanin-tarifleri/"}""")
        assertTrue(DeviceHost.runUntil(5_000) { dest() == "photoGalleryFragment" && view<TextView?>(R.id.tvPhotoCounter)?.text?.isNotEmpty() == true })
        // The gallery is loaded by a single GetPhotoGallery call with the slider item's url.
        assertTrue(Stub.graphql("GetPhotoGallery").single().contains("\"url\":\"/programlar/mutfak-sirlari/galeriler/haftanin-tarifleri/\""))
        assertEquals("1 / 4", text(R.id.tvPhotoCounter))
        assertEquals("Haftanın Tarifleri", text(R.id.tvPhotoGalleryTitle))
        assertEquals(View.GONE, view<View>(R.id.lytProgress).visibility)
        view<ViewPager>(R.id.vpPhotos).currentItem = 1
        DeviceHost.runFor(500)
        assertEquals("2 / 4", text(R.id.tvPhotoCounter))
        // Opening from the slider tags started_gallery too.
        assertTrue(Insider.Instance.taggedEventNames.contains("started_gallery"))
    }

    @Test
    fun unknownGalleryUrlShowsAnErrorMessage() {
        tapSlider("""{"id":"g-yok","contentType":"PhotoGallery","title":"Olmayan Galeri","url":"/galeriler/olmayan-galeri/"}""")
        assertTrue(DeviceHost.runUntil(5_000) { ShadowDialog.getLatestDialog()?.isShowing == true })
        assertEquals("photoGalleryFragment", dest())
        assertEquals(View.GONE, view<View>(R.id.lytProgress).visibility)
        // A failed load leaves the photo pager without an adapter.
        assertNull(view<ViewPager>(R.id.vpPhotos).adapter)
        // With no gallery there is nothing to share yet.
        view<View>(R.id.imgBtnShare).performClick()
        assertNull(shadowOf(activity).nextStartedActivity)
    }
}
