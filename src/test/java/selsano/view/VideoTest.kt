/*
 * Robolectric tests of the video screen, each run against the stub server after a reset and,
 * unless geo-blocking is under test, with the server's country set to US. startApp must run first:
 * it launches the app through DeviceHost, fills the lateinit activity and waits for Home. Helpers
 * then open a video from Home's series, slider or continue-watching rows and wait for the player
 * view in its container. Checks read the views, the player's state, the Tag Manager data layer's
 * video events, the stored preferences and the stub's request log and bodies. App time only
 * advances through DeviceHost.runFor and runUntil, because the Choreographer is paused.
 */
package selsano.view

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.hardware.Sensor
import android.hardware.SensorManager
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.ads.interactivemedia.v3.api.AdEvent
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ext.ima.ImaAdsLoader
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.gms.tagmanager.TagManager
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSensor
import selsano.view.data.local.SharedPreferencesManager
import selsano.view.ui.MainActivity
import selsano.view.ui.video.fragment.VideoFragment
import java.net.URL
import java.text.NumberFormat

/** The video screen and its player: watch, details and lists, switch and next, controls, bookmark, position, geo-blocking. */
@RunWith(RobolectricTestRunner::class)
class VideoTest {

    /**
     * This is set by startApp, and every view helper reads from it, so calling a helper before
     * startApp throws for an uninitialised property.
     */
    private lateinit var activity: MainActivity
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        Stub.reset()
        // Frames come as the main looper's time passes (DeviceHost.runFor); unpaused, each frame of a
        // running animation (the next-video countdown) would move the clock on by itself.
        ShadowChoreographer.setPaused(true)
        // The data layer is cleared so that vms counts only the events pushed during this test.
        TagManager.getInstance(app).dataLayer.clear()
    }

    // ---- helpers ---------------------------------------------------------------------------

    private fun startApp(loggedIn: Boolean = false) {
        // The user is written to the preferences before launch, so the app starts logged in and
        // fetches that user's saved videos, which the check below waits for.
        if (loggedIn) {
            app.getSharedPreferences("shared_preferences", Context.MODE_PRIVATE).edit()
                .putString("LOGGED_IN_USER", """{"id":"u-1001","fullName":"Ayşe Yılmaz","email":"$USER"}""").commit()
        }
        activity = DeviceHost.launch().get()
        assertTrue(DeviceHost.runUntil(12_000) { DeviceHost.currentDestination(activity) == "homeFragment" })
        // Home's list gets its adapter only once its data has loaded, which may take up to 20 s of
        // app time.
        assertTrue(DeviceHost.runUntil(20_000) { activity.findViewById<RecyclerView>(R.id.rvHome)?.adapter != null })
        if (loggedIn) assertTrue("saved videos stored", DeviceHost.runUntil(5_000) { prefs().getSavedVideos()?.isNotEmpty() == true })
        // A short pause so that Home's rows are laid out before a helper scrolls them.
        DeviceHost.runFor(300)
    }

    /**
     * A new manager is made on each call, so each check reads what is stored at that moment.
     */
    private fun prefs() = SharedPreferencesManager.newInstance(app)

    private fun destination() = DeviceHost.currentDestination(activity)

    /** The [nth] row of [type] of [rv], scrolled into place. */
    private fun row(rv: RecyclerView, type: Int, nth: Int = 0): View {
        val adapter = rv.adapter!!
        // These are the positions of the rows of that type, in order, and nth counts among them:
        // nth 1 is the second such row, and too few rows throws IndexOutOfBoundsException.
        val position = (0 until adapter.itemCount).filter { adapter.getItemViewType(it) == type }[nth]
        rv.scrollToPosition(position)
        // Scrolling and then letting 300 ms pass lays the row out; without this the view holder
        // lookup returns null and the !! throws.
        DeviceHost.runFor(300)
        return rv.findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun homeRow(type: Int) = row(activity.findViewById(R.id.rvHome), type)

    private fun bottomList(): RecyclerView = activity.findViewById(R.id.rvBottomSection)

    /**
     * Gives the view type of each bottom-list row in adapter order; the adapter must be set, so
     * this throws for a lone video whose bottom list has none.
     */
    private fun bottomTypes() = bottomList().adapter!!.let { a -> (0 until a.itemCount).map { a.getItemViewType(it) } }

    /** The item of a (nested) list inside [root] that shows [text]. */
    private fun item(root: View, text: String): View? {
        // Only children of a list count as items: for a child that shows the text, a deeper nested
        // item is preferred, and otherwise the child itself is returned.
        if (root is RecyclerView) {
            for (i in 0 until root.childCount) {
                val child = root.getChildAt(i)
                if (text in DeviceHost.visibleTexts(child)) return item(child, text) ?: child
            }
        }
        // Any view group is searched depth-first, including a list none of whose children showed
        // the text; a plain view gives null.
        if (root is ViewGroup) for (i in 0 until root.childCount) item(root.getChildAt(i), text)?.let { return it }
        return null
    }

    /** Home's series row, the show's page, then its "watch the last episode" button. */
    private fun openLatestEpisode(show: String = "Kuzey Yıldızı") {
        // Row type 112 is Home's series row; the show's item opens its page, whose last-episode
        // button may take up to 10 s to show.
        item(homeRow(112), show)!!.performClick()
        assertTrue(DeviceHost.runUntil(10_000) { activity.findViewById<View>(R.id.btnWatchLastEpisode)?.isShown == true })
        activity.findViewById<View>(R.id.btnWatchLastEpisode).performClick()
        awaitVideoScreen()
    }

    private fun awaitVideoScreen() {
        // This is checked at once, without waiting, so the tap must already have navigated; only
        // the title view is awaited.
        assertEquals("videoFragment", destination())
        assertTrue(DeviceHost.runUntil(3_000) { activity.findViewById<View>(R.id.tvVideoTitle) != null })
    }

    /** The Home slider's page with [text], tapped. */
    private fun openSliderItem(text: String) {
        // Only the pages the pager has attached as children are searched, and first throws when
        // none of them shows the text.
        val slider = homeRow(110).findViewById<ViewPager>(R.id.vpSlider)
        (0 until slider.childCount).map { slider.getChildAt(it) }.first { text in DeviceHost.visibleTexts(it) }.performClick()
        awaitVideoScreen()
    }

    private fun playerView(): PlayerView? =
        activity.findViewById<ViewGroup>(R.id.frmLytPlayerViewContainer)?.let { if (it.childCount > 0) it.getChildAt(0) as? PlayerView else null }

    private fun awaitPlayer(): PlayerView {
        // The wait is for the player, not the view, and lasts up to 10 s.
        assertTrue("player", DeviceHost.runUntil(10_000) { playerView()?.player != null })
        return playerView()!!
    }

    private val PlayerView.exo get() = player as SimpleExoPlayer

    private fun PlayerView.awaitReady(): SimpleExoPlayer {
        assertTrue("prepared", DeviceHost.runUntil(10_000) { exo.playbackState == Player.STATE_READY })
        return exo
    }

    /**
     * A player with no media item gives the text "null", because toString is called on the
     * nullable URI.
     */
    private fun uri(player: SimpleExoPlayer) = player.currentMediaItem?.playbackProperties?.uri.toString()

    private fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()

    /** The title marked "next" in the next-videos strip. */
    private fun nextMarked(): String {
        // Row type 139 is the next-videos strip; single throws unless exactly one of its items
        // shows the next label.
        val strip = row(bottomList(), 139) as RecyclerView
        return (0 until strip.childCount).map { strip.getChildAt(it) }
            .single { it.findViewById<View>(R.id.tvNextVideoLabel).visibility == View.VISIBLE }
            .findViewById<TextView>(R.id.tvTitle).text.toString()
    }

    /** Tag Manager's video events (actions), of [videoId] when given. */
    private fun vms(videoId: String? = null) = TagManager.getInstance(app).dataLayer.pushes
        .filter { it["eventCategory"] == "vms" && (videoId == null || "VContentId:$videoId|" in it["eventLabel"].toString()) }
        .map { it["eventAction"] }

    /** Lets playback run until the next-video overlay shows (at most [seconds] of app time). */
    private fun playToTheEnd(pv: PlayerView, seconds: Int) {
        // The overlay is checked before each step, so the loop ends as soon as it shows; each step
        // lets one second of app time pass.
        for (i in 0 until seconds) {
            if (pv.findViewById<View>(R.id.lytNextVideo).visibility == View.VISIBLE) return
            DeviceHost.runFor(1_000, 1_000)
        }
        // The message carries the player's state and position, so a run that never reached the
        // overlay shows how far it got.
        assertEquals("next-video overlay; player state ${pv.exo.playbackState} at ${pv.exo.currentPosition} of ${pv.exo.duration}",
            View.VISIBLE, pv.findViewById<View>(R.id.lytNextVideo).visibility)
    }

    /** Opens the latest episode (playable abroad) and plays its last second: the next-video countdown runs. */
    private fun latestEpisodeAtItsEnd(): PlayerView {
        // The stub's default country blocks this episode, so US is set first to let it play.
        Stub.set("""{"geo":{"country":"US"}}""")
        startApp()
        openLatestEpisode()
        val pv = awaitPlayer()
        val player = pv.awaitReady()
        // Seeking to one second before the end brings the end, and the overlay, within the ten
        // steps.
        player.seekTo(player.duration - 1_000)
        playToTheEnd(pv, 10)
        return pv
    }

    private fun sharedText(): String {
        // nextStartedActivity removes the intent it returns, so each call reads the next share;
        // the text sits in the intent wrapped by the chooser.
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        return chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!
    }

    /** The JSON bodies posted to [path] (GETs of the same path have none). */
    private fun posts(path: String) = Stub.requestBodies(path).filter { it.isNotBlank() }.map { JsonParser.parseString(it).asJsonObject }

    /** The item showing [text] in the next-videos strip or one of the video lists below the player. */
    private fun listItem(text: String): View {
        val types = bottomTypes()
        // Tries each strip or list (types 139 and 130) in bottom-list order and returns the first
        // item found. For types 139, 151, 130, 130 the last list is at position 3 and is the
        // second of type 130, so it is fetched as row(..., 130, 1). If no list shows the text,
        // NoSuchElementException is thrown.
        return (0 until types.count { it == 139 || it == 130 }).firstNotNullOf { nth ->
            val position = types.withIndex().filter { it.value == 139 || it.value == 130 }[nth].index
            row(bottomList(), types[position], types.take(position).count { it == types[position] }).let { item(it, text) }
        }
    }

    /**
     * In these tests, 9.8 along x turns the screen to fullscreen, 9.8 along y turns it back, and
     * 9.8 along z (lying flat) changes nothing.
     */
    private fun rotate(x: Float, y: Float, z: Float = 0f) {
        // The accelerometer must have been added to the shadow sensor manager first, or
        // getDefaultSensor gives no sensor to send events for.
        val sensors = activity.getSystemService(SensorManager::class.java)
        shadowOf(sensors).sendSensorEventToListeners(
            SensorEventBuilder.newBuilder().setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
                .setValues(floatArrayOf(x, y, z)).setTimestamp(System.nanoTime()).build()
        )
        // 300 ms lets the screen react to the event.
        DeviceHost.runFor(300)
    }

    // ---- J1, J2: watch, with the lists passed in -------------------------------------------

    @Test
    fun latestEpisodePlaysWithTheListsPassedIn() {
        Stub.set("""{"geo":{"country":"US"}}""")
        startApp()
        openLatestEpisode()
        // The bottom navigation is hidden while the video screen shows.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.bottomNavigationView).visibility)

        val pv = awaitPlayer()
        assertEquals("$MEDIA/vod/kuzey-yildizi/bolum-3.m3u8", uri(pv.exo))
        // No resume position: it plays from the start, without the keep-watching choice.
        assertTrue(pv.exo.playWhenReady)
        assertEquals(View.GONE, pv.findViewById<View>(R.id.llKeepWatchingDesign).visibility)
        // The stand-in's playlist prepares it (the episode's duration), wrapped for the video's ads.
        assertEquals(5_520_000L, pv.awaitReady().duration)
        assertTrue(ImaAdsLoader.requestedAdTagUris.map { it.toString() }.contains("$VMAP/v-ky-3?part=1&partCount=1&ismobile=true"))
        // Only the start is logged; vms matches "VContentId:<id>" followed by a bar, so v-ky-3
        // does not also catch an id such as v-ky-30.
        assertEquals(listOf("started"), vms("v-ky-3"))

        // The lists came with the show page: they show at once, and no detail query is made.
        assertFalse(Stub.requestBodies("/api/channel/query").any { "GetVideoDetail" in it })
        val types = bottomTypes()
        // The next-videos strip comes first, and the show card (151) and at least one video list
        // (130) follow it.
        assertEquals(139, types.first())
        assertTrue(types.containsAll(listOf(151, 130)))
        // In this list the episode after 3 is episode 2.
        assertEquals("2. Bölüm", nextMarked())
        assertTrue("Kuzey Yıldızı" in DeviceHost.visibleTexts(row(bottomList(), 151)))

        assertEquals("3. Bölüm", text(R.id.tvVideoTitle))
        assertEquals(View.GONE, activity.findViewById<View>(R.id.tvVideoText).visibility)
        // The description stays hidden until the title row is tapped.
        activity.findViewById<View>(R.id.lnrLytTitle).performClick()
        assertEquals("Kuzey Yıldızı 3. bölüm.", text(R.id.tvVideoText).trim())
        // The count is formatted with the default locale, so the check does not depend on its
        // grouping separator.
        assertEquals(NumberFormat.getNumberInstance().format(4100), text(R.id.tvVideoViewCount))
    }

    // ---- J2: details and lists fetched ------------------------------------------------------

    @Test
    fun sliderEpisodeFetchesItsDetailsWithTheContainer() {
        Stub.set("""{"geo":{"country":"US"}}""")
        startApp()
        openSliderItem("Kaçırdıysanız şimdi izleyin.")

        // The title comes with the detail query, so it is awaited for up to 8 s.
        assertTrue(DeviceHost.runUntil(8_000) { text(R.id.tvVideoTitle) == "3. Bölüm" })
        // Exactly one detail query is made, and it carries the show's page path, so the container
        // comes with it.
        val query = Stub.graphql("GetVideoDetail").single()
        assertTrue(query.contains("/diziler/kuzey-yildizi/"))
        assertTrue("Kuzey Yıldızı" in DeviceHost.visibleTexts(row(bottomList(), 151)))
        // Three video lists come with the container.
        assertEquals(3, bottomTypes().count { it == 130 })
        assertEquals("2. Bölüm", nextMarked())
        assertEquals("$MEDIA/vod/kuzey-yildizi/bolum-3.m3u8", uri(awaitPlayer().exo))
    }

    @Test
    fun loneVideoFetchesOnlyItself() {
        // The slider is replaced with a single episode that has no container data, only its media
        // file and an image.
        Stub.set(
            """{"slider":[{"id":"v-ky-2","contentType":"Episode","title":"2. Bölüm","url":"/diziler/kuzey-yildizi/bolumler/2-bolum/",
            "mediaFiles":[{"url":"/vod/kuzey-yildizi/bolum-2.m3u8"}],"files":[{"id":"kuzey-yildizi-bolum-2","contentType":"image/jpeg"}]}]}"""
        )
        startApp()
        openSliderItem("2. Bölüm")

        assertTrue(DeviceHost.runUntil(8_000) { text(R.id.tvVideoTitle) == "2. Bölüm" })
        val queries = Stub.requestBodies("/api/channel/query")
        // Only the plain video query runs; with no detail there are no lists, so the bottom list
        // never gets an adapter.
        assertTrue(queries.any { "\"operationName\":\"GetVideo\"" in it })
        assertFalse(queries.any { "GetVideoDetail" in it })
        assertEquals(null, bottomList().adapter)
        assertEquals("$MEDIA/vod/kuzey-yildizi/bolum-2.m3u8", uri(awaitPlayer().exo))
    }

    // ---- J3: switch and next ----------------------------------------------------------------

    @Test
    fun listItemSwitchesAndTheEndMovesOnToTheNext() {
        Stub.set("""{"geo":{"country":"US"}}""")
        startApp()
        openLatestEpisode()
        val pv = awaitPlayer()
        pv.awaitReady()

        listItem("2. Bölüm").performClick()
        DeviceHost.runFor(300)
        // Tapping a list item switches the same player to that episode.
        assertEquals("$MEDIA/vod/kuzey-yildizi/bolum-2.m3u8", uri(pv.exo))
        assertEquals("2. Bölüm", text(R.id.tvVideoTitle))
        assertEquals("1. Bölüm", nextMarked())
        // The episode switched to logs its own start.
        assertEquals(listOf("started"), vms("v-ky-2"))

        // The user drags the time bar to the last second; at the end the next one is offered.
        val player = pv.awaitReady()
        player.seekTo(player.duration - 1_000)
        // The last second plays within ten one-second steps, and reaching the end logs %100 for
        // this episode.
        playToTheEnd(pv, 10)
        assertEquals("1. Bölüm", pv.findViewById<TextView>(R.id.tvNextVideoTitle).text)
        assertEquals("%100", vms("v-ky-2").last())

        // After the countdown it moves on, and the screen, list and next candidate follow.
        DeviceHost.runFor(activity.resources.getInteger(R.integer.videoplayer_nextvideo_waiting_time_ms).toLong())
        assertEquals("$MEDIA/vod/kuzey-yildizi/bolum-1.m3u8", uri(pv.exo))
        assertEquals(View.GONE, pv.findViewById<View>(R.id.lytNextVideo).visibility)
        assertEquals("1. Bölüm", text(R.id.tvVideoTitle))
        assertEquals("1. Bölüm", pv.findViewById<TextView>(R.id.tvPlayerTitle).text)
        // After the last episode of the list, the first comes next.
        assertEquals("3. Bölüm", nextMarked())
        assertEquals(listOf("started"), vms("v-ky-1"))
    }

    @Test
    fun cancelledNextVideoDoesNotStart() {
        val pv = latestEpisodeAtItsEnd()

        pv.findViewById<View>(R.id.tvCancelNextVideo).performClick()
        // Two seconds past the countdown ensure that a switch would already have happened.
        DeviceHost.runFor(activity.resources.getInteger(R.integer.videoplayer_nextvideo_waiting_time_ms) + 2_000L)
        assertEquals("$MEDIA/vod/kuzey-yildizi/bolum-3.m3u8", uri(pv.exo))
        assertEquals("3. Bölüm", text(R.id.tvVideoTitle))
        // The cancelled player stays ended on episode 3.
        assertEquals(Player.STATE_ENDED, pv.exo.playbackState)
    }

    @Test
    fun leavingDuringTheNextVideoCountdownDropsTheSwitch() {
        val pv = latestEpisodeAtItsEnd()

        // Back during the countdown: the switch goes with the screen.
        activity.findViewById<View>(R.id.ivBackBtn).performClick()
        // After the back tap the show page stays, even though the countdown's time has passed.
        DeviceHost.runFor(activity.resources.getInteger(R.integer.videoplayer_nextvideo_waiting_time_ms) + 2_000L)
        assertEquals("contentDetailFragment", destination())
    }

    // ---- J4: player controls and Tag Manager's video events ---------------------------------

    @Test
    fun afterASkippedAdTheQuartersAreLoggedAgain() {
        Stub.set("""{"geo":{"country":"US"}}""")
        startApp()
        openLatestEpisode()
        val player = awaitPlayer().awaitReady()
        val host = activity.supportFragmentManager.findFragmentById(R.id.fragmentContainerView) as NavHostFragment
        // The screen's player manager, reached through the nav host's primary fragment.
        val manager = (host.childFragmentManager.primaryNavigationFragment as VideoFragment).videoPlayerManager
        // The ads loader is a private field read by reflection, so renaming that field breaks this
        // line.
        val loader = manager.javaClass.getDeclaredField("imaAdsLoader").apply { isAccessible = true }.get(manager) as ImaAdsLoader
        // An ad starts and the viewer skips it.
        for (event in listOf(AdEvent.AdEventType.STARTED, AdEvent.AdEventType.SKIPPED)) {
            // Each event is handed straight to the listener registered on the loader, as if an ad
            // had started and then been skipped.
            loader.adEventListener!!.onAdEvent(object : AdEvent { override val type = event })
        }

        // Back in the episode, at 30 %, the first quarter is logged.
        player.pause()
        // 30 % of 5,520,000 ms is 1,656,000 ms, past the first quarter and short of the half.
        player.seekTo(player.duration * 3 / 10)
        DeviceHost.runFor(300)
        player.play()
        DeviceHost.runFor(3_000, 1_000)
        // Three seconds of play from 30 % log the first quarter and nothing more.
        assertEquals(listOf("started", "%25"), vms("v-ky-3"))
    }

    @Test
    fun trailerWatchedToTheEndLogsEachQuarterAndOffersTheNextTrailer() {
        Stub.set("""{"geo":{"country":"US"}}""")
        startApp()
        openSliderItem("Kaçırdıysanız şimdi izleyin.")
        val pv = awaitPlayer()
        // The lists come with the detail query, so the test waits for the bottom list's adapter.
        assertTrue(DeviceHost.runUntil(8_000) { bottomList().adapter != null })
        listItem("4. Bölüm Fragmanı").performClick()
        DeviceHost.runFor(300)
        assertEquals("$MEDIA/vod/kuzey-yildizi/fragman-4.m3u8", uri(pv.exo))

        // Up to 120 one-second steps, enough to play the trailer through from its start.
        playToTheEnd(pv, 120)
        // Each quarter is logged once, in order, under the trailer's id v-ky-f1.
        assertEquals(listOf("started", "%25", "%50", "%75", "%100"), vms("v-ky-f1"))
        // The next one comes from the list of the trailer's own kind.
        assertEquals("3. Bölüm Fragmanı", pv.findViewById<TextView>(R.id.tvNextVideoTitle).text)
        // The overlay labels the next video with its kind.
        assertEquals("Fragman", pv.findViewById<TextView>(R.id.tvNextVideoType).text)
    }

    @Test
    fun playerControlsFullscreenQualitySkipAndBack() {
        Stub.set("""{"geo":{"country":"US"}}""")
        startApp()
        val sensors = activity.getSystemService(SensorManager::class.java)
        // The accelerometer is added before the video screen opens, so the screen has a sensor to
        // listen to.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
        openLatestEpisode()
        val pv = awaitPlayer()
        val player = pv.awaitReady()
        val container = activity.findViewById<ViewGroup>(R.id.frmLytPlayerViewContainer)
        val fullscreen = pv.findViewById<ImageButton>(R.id.imgBtnPlayerFullscreen)

        // Fullscreen by its button, and back.
        fullscreen.performClick()
        // Fullscreen asks for landscape and moves the player view into a dialog, out of its
        // container.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.requestedOrientation)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        assertNotSame(container, pv.parent)
        assertTrue(fullscreen.isActivated)
        fullscreen.performClick()
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.requestedOrientation)
        assertSame(container, pv.parent)
        assertFalse(fullscreen.isActivated)

        // By turning the device: landscape, then portrait. Laid flat on the way (no orientation), it stays.
        rotate(9.8f, 0f)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        assertNotSame(container, pv.parent)
        rotate(0f, 0f, 9.8f)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        assertNotSame(container, pv.parent)
        rotate(0f, 9.8f)
        assertSame(container, pv.parent)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)

        // Quality: 720p caps the bitrate; "Otomatik" lifts the cap again.
        val selector = player.trackSelector as DefaultTrackSelector
        // Item 3 of the quality dialog is 720p.
        pv.findViewById<View>(R.id.imgBtnChangeQuality).performClick()
        ShadowAlertDialog.getLatestAlertDialog().listView.performItemClick(null, 3, 3)
        // 2 * 1024 * 1024 is a cap of 2,097,152 bits per second.
        assertEquals(2 * 1024 * 1024, selector.parameters.maxVideoBitrate)
        assertTrue(selector.parameters.forceHighestSupportedBitrate)
        pv.findViewById<View>(R.id.imgBtnChangeQuality).performClick()
        ShadowAlertDialog.getLatestAlertDialog().listView.performItemClick(null, 0, 0)
        // Int.MAX_VALUE is DefaultTrackSelector's setting for no bitrate cap.
        assertEquals(Int.MAX_VALUE, selector.parameters.maxVideoBitrate)
        assertFalse(selector.parameters.forceHighestSupportedBitrate)

        // ±10 s, not below the start.
        pv.findViewById<View>(R.id.exo_pause).performClick()
        // Pausing keeps the position still between reads, so the ±10 s steps can be compared
        // exactly.
        assertFalse(player.playWhenReady)
        val position = player.currentPosition
        pv.findViewById<View>(R.id.fastForward).performClick()
        assertEquals(position + 10_000, player.currentPosition)
        pv.findViewById<View>(R.id.rewind).performClick()
        assertEquals(position, player.currentPosition)
        pv.findViewById<View>(R.id.rewind).performClick()
        // The second rewind starts less than 10 s in, so it stops at zero instead of going below.
        assertEquals(0L, player.currentPosition)

        // The player's own back button leaves the screen for the show page.
        pv.findViewById<View>(R.id.imgBtnPlayerBack).performClick()
        DeviceHost.runFor(500)
        assertEquals("contentDetailFragment", destination())
    }

    @Test
    fun bothSharesSendTheVideosAddressOnTheSite() {
        Stub.set("""{"geo":{"country":"US"}}""")
        startApp()
        openLatestEpisode()
        val pv = awaitPlayer()

        activity.findViewById<View>(R.id.ivShare).performClick()
        // The screen's share and the player's share both send the site's address joined with the
        // video's page path.
        assertEquals("$SITE/diziler/kuzey-yildizi/bolumler/3-bolum/", sharedText())
        pv.findViewById<View>(R.id.imgBtnPlayerShare).performClick()
        assertEquals("$SITE/diziler/kuzey-yildizi/bolumler/3-bolum/", sharedText())

        // After a switch both share the new video.
        listItem("2. Bölüm").performClick()
        DeviceHost.runFor(300)
        pv.findViewById<View>(R.id.imgBtnPlayerShare).performClick()
        // After a switch in place, each share uses the new video, not the one the screen opened
        // with.
        assertEquals("$SITE/diziler/kuzey-yildizi/bolumler/2-bolum/", sharedText())
        activity.findViewById<View>(R.id.ivShare).performClick()
        assertEquals("$SITE/diziler/kuzey-yildizi/bolumler/2-bolum/", sharedText())
    }

    // ---- J1 resume, J6: watch position ------------------------------------------------------

    private fun openContinueWatching(title: String): PlayerView {
        // Row type 142 is Home's continue-watching row.
        item(homeRow(142), title)!!.performClick()
        awaitVideoScreen()
        return awaitPlayer()
    }

    @Test
    fun continueWatchingResumesAndLeavingPostsThePosition() {
        // The user is logged in, so the position the stub holds for this episode is offered.
        startApp(loggedIn = true)
        val pv = openContinueWatching("2. Bölüm")
        // Resumed at the stored 1800 s, paused behind the keep-watching choice.
        assertEquals(1_800_000L, pv.exo.currentPosition)
        assertFalse(pv.exo.playWhenReady)
        assertEquals(View.VISIBLE, pv.findViewById<View>(R.id.llKeepWatchingDesign).visibility)

        // Keep watching hides the choice and starts playback from the resumed position.
        pv.findViewById<View>(R.id.llKeepWatchin).performClick()
        assertEquals(View.GONE, pv.findViewById<View>(R.id.llKeepWatchingDesign).visibility)
        assertTrue(pv.exo.playWhenReady)
        pv.awaitReady()
        // About five seconds of playback.
        DeviceHost.runFor(5_000, 1_000)

        // Leaving the screen posts the position.
        activity.findViewById<View>(R.id.ivBackBtn).performClick()
        assertTrue(DeviceHost.runUntil(3_000) { Stub.requestBodies("/actions/postuserremaining").isNotEmpty() })
        val posted = posts("/actions/postuserremaining").single()
        assertEquals(USER, posted["UserName"].asString)
        assertEquals("v-ky-2", posted["ContentId"].asString)
        // The value is in seconds: 1800 resumed plus about five played, with a window to allow for
        // timing.
        assertTrue(posted["Duration"].asInt in 1801..1810)
        // The stand-in keeps it for Home's continue-watching row.
        val remaining = JsonParser.parseString(URL("http://localhost/__stub/data").readText()).asJsonObject["users"].asJsonArray
            .map { it.asJsonObject }.first { it["email"].asString == USER }["remaining"].asJsonArray.map { it.asJsonObject }
        // The stub's data, read directly, holds the same duration for this user and episode.
        assertEquals(posted["Duration"].asInt, remaining.first { it["contentId"].asString == "v-ky-2" }["duration"].asInt)
    }

    @Test
    fun startOverPlaysFromTheBeginning() {
        startApp(loggedIn = true)
        val pv = openContinueWatching("2. Bölüm")
        // Start over hides the choice and moves the position back to zero.
        pv.findViewById<View>(R.id.tvReturnWatch).performClick()
        assertEquals(View.GONE, pv.findViewById<View>(R.id.llKeepWatchingDesign).visibility)
        assertEquals(0L, pv.exo.currentPosition)
        assertTrue(pv.exo.playWhenReady)
    }

    // ---- J5: follow and bookmark ------------------------------------------------------------

    @Test
    fun loggedOutBookmarkOpensTheLogin() {
        Stub.set("""{"geo":{"country":"US"}}""")
        startApp()
        openLatestEpisode()
        // When logged out, the bookmark goes to the login screen and posts nothing.
        awaitPlayer().findViewById<View>(R.id.imgBtnPlayerBookmark).performClick()
        assertEquals("loginFragment", destination())
        assertFalse(Stub.requests().any { it.startsWith("POST /account/usersaved") })
    }

    @Test
    fun bookmarkSavesOrRemovesByTheVideosStateAndFollowUnfollowsTheShow() {
        Stub.set("""{"geo":{"country":"US"}}""")
        startApp(loggedIn = true)
        openLatestEpisode()
        val pv = awaitPlayer()
        val bookmark = pv.findViewById<ImageButton>(R.id.imgBtnPlayerBookmark)
        // Episode 3 is not among the stored saved videos, so the bookmark starts off.
        assertFalse(bookmark.isActivated)

        bookmark.performClick()
        // Waits for the save post, then 300 ms for the reply to reach the button and the stored
        // list.
        assertTrue(DeviceHost.runUntil(3_000) { posts("/account/usersaved").isNotEmpty() })
        DeviceHost.runFor(300)
        assertEquals("v-ky-3", posts("/account/usersaved").single()["ContentId"].asString)
        assertTrue(bookmark.isActivated)
        assertTrue(prefs().getSavedVideos()!!.any { it.id == "v-ky-3" })

        // The second tap, now that the video is saved, removes it.
        bookmark.performClick()
        assertTrue(DeviceHost.runUntil(3_000) { posts("/account/usersavedremove").isNotEmpty() })
        DeviceHost.runFor(300)
        assertFalse(bookmark.isActivated)
        assertFalse(prefs().getSavedVideos()!!.any { it.id == "v-ky-3" })

        // A video saved before shows bookmarked, and the bookmark removes it.
        listItem("2. Bölüm").performClick()
        DeviceHost.runFor(300)
        // Episode 2 is in the saved list stored at login, so it shows as bookmarked at once.
        assertTrue(bookmark.isActivated)
        bookmark.performClick()
        // The second removal post is for episode 2, while the count of saves stays at one.
        assertTrue(DeviceHost.runUntil(3_000) { posts("/account/usersavedremove").size == 2 })
        DeviceHost.runFor(300)
        assertEquals("v-ky-2", posts("/account/usersavedremove").last()["ContentId"].asString)
        assertEquals(1, posts("/account/usersaved").size)
        assertFalse(prefs().getSavedVideos()!!.any { it.id == "v-ky-2" })

        // The show is followed: its card's button unfollows it.
        val follow = row(bottomList(), 151).findViewById<ImageButton>(R.id.imgBtnFollow)
        // The show is in the user's followed list, so its follow button starts active.
        assertTrue(follow.isActivated)
        follow.performClick()
        assertTrue(DeviceHost.runUntil(3_000) { posts("/account/userfollowremove").isNotEmpty() })
        DeviceHost.runFor(300)
        assertEquals("c-kuzey", posts("/account/userfollowremove").single()["ContentId"].asString)
        assertFalse(prefs().getFollowedContents()!!.any { it.id == "c-kuzey" })
    }

    @Test
    fun bookmarkAndFollowAreStoredWhenNoListIsStoredYet() {
        Stub.set("""{"geo":{"country":"US"}}""")
        startApp()
        // Logged in after the start: no saved or followed list has been fetched and stored.
        app.getSharedPreferences("shared_preferences", Context.MODE_PRIVATE).edit()
            .putString("LOGGED_IN_USER", """{"id":"u-1001","fullName":"Ayşe Yılmaz","email":"$USER"}""").commit()
        // The user logs in only after Home has loaded, so neither list has been fetched or stored.
        openLatestEpisode()
        awaitPlayer().findViewById<View>(R.id.imgBtnPlayerBookmark).performClick()
        assertTrue(DeviceHost.runUntil(3_000) { posts("/account/usersaved").isNotEmpty() })
        DeviceHost.runFor(300)
        // The save creates the stored list holding just this video.
        assertEquals(listOf("v-ky-3"), prefs().getSavedVideos()?.map { it.id })

        row(bottomList(), 151).findViewById<View>(R.id.imgBtnFollow).performClick()
        assertTrue(DeviceHost.runUntil(3_000) { posts("/account/userfollow").isNotEmpty() })
        DeviceHost.runFor(300)
        // Following creates the stored followed list in the same way.
        assertEquals(listOf("c-kuzey"), prefs().getFollowedContents()?.map { it.id })
    }

    // ---- J7: geo-blocking -------------------------------------------------------------------

    @Test
    fun videoBlockedForTheViewersCountryShowsThePanel() {
        startApp() // the stand-in's country is TR, for which episode 3 is blocked
        openLatestEpisode()
        // The panel appears once the country check and the video's property query have answered.
        assertTrue(DeviceHost.runUntil(8_000) { activity.findViewById<View>(R.id.consLytGeoBlocking).visibility == View.VISIBLE })
        // The player's container is hidden, no player view is placed and the progress view is
        // gone.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.frmLytPlayerViewContainer).visibility)
        assertEquals(null, playerView())
        assertEquals(View.GONE, activity.findViewById<View>(R.id.lytProgress).visibility)
        assertTrue(Stub.requests().contains("GET /geolocation"))
        // The property query names this episode.
        assertTrue(Stub.requestBodies("/api/channel/query").any { "ContentProperty" in it && "v-ky-3" in it })
    }


    companion object {
        /**
         * The logged-in user's email, which is also stored in LOGGED_IN_USER and compared with the
         * posted bodies.
         */
        const val USER = "test@selsano.example"
        /**
         * The bases from which the expected media, share and ad tag addresses are built.
         */
        const val MEDIA = "http://cdn.videoportal.example"
        const val SITE = "https://www.tvchannel.example"
        const val VMAP = "https://www.broadcaster.example/actions/ad/vmap"
    }
}
