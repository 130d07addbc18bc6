/*
 * Robolectric tests of the trailer stories flow, run against the stub server's default data and
 * the app's shared preferences. Each test resets the server, pauses the Choreographer, launches
 * the app through DeviceHost and polls with runUntil until Home and its row of story circles
 * appear. Private helpers find the app's views by id, and read the trailer list's player, its ads
 * loader and a circle's watched count from private fields by reflection. Watched trailers are
 * checked both on screen and in the KEY_WATCHED_TRAILERS preference, a comma-joined list of ids.
 */
package selsano.view

import android.content.Context
import android.view.View
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ext.ima.ImaAdsLoader
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import selsano.view.data.model.internal.common.Video
import selsano.view.ui.MainActivity
import selsano.view.ui.common.view.TrailerStoryView
import selsano.view.ui.trailers.view.TrailersPlayerRecyclerView

/** Trailer stories: Home's story circles, the trailers screen, its one player and the watched trailers. */
@RunWith(RobolectricTestRunner::class)
class TrailersTest {

    @Before
    fun setUp() {
        // Each test starts from the stub's default data, with an empty request log.
        Stub.reset()
        // Frames (the lists' smooth scrolls) come as the main looper's time passes (DeviceHost.runFor).
        ShadowChoreographer.setPaused(true)
    }

    /**
     * The preferences file in which the app keeps its watched trailer ids, under
     * KEY_WATCHED_TRAILERS.
     */
    private val prefs
        get() = RuntimeEnvironment.getApplication().getSharedPreferences("shared_preferences", Context.MODE_PRIVATE)

    private fun startHome(): MainActivity {
        // Home can take up to 12 s of app time to appear, and its story circles up to 10 s more.
        val activity = DeviceHost.launch().get()
        assertTrue(DeviceHost.runUntil(12_000) { DeviceHost.currentDestination(activity) == "homeFragment" })
        assertTrue(DeviceHost.runUntil(10_000) { storyCircles(activity) != null })
        return activity
    }

    /** Home's row of story circles (row type 111), scrolled into view. */
    private fun storyCircles(activity: MainActivity): RecyclerView? {
        val rvHome = activity.findViewById<RecyclerView>(R.id.rvHome) ?: return null
        val adapter = rvHome.adapter ?: return null
        // The first row of view type 111; with no such row yet the result is null, so runUntil
        // polls again.
        val position = (0 until adapter.itemCount).firstOrNull { adapter.getItemViewType(it) == 111 } ?: return null
        rvHome.scrollToPosition(position)
        // 200 ms of app time lets the scrolled row be laid out.
        DeviceHost.runFor(200)
        // The result stays null until the row's nested list has children, so a row that is bound
        // but still empty keeps the poll going.
        return (rvHome.findViewHolderForAdapterPosition(position)?.itemView as? RecyclerView)
            ?.takeIf { it.childCount > 0 }
    }

    private fun circle(row: RecyclerView, position: Int) =
        row.findViewHolderForAdapterPosition(position)!!.itemView as TrailerStoryView

    private fun watchedCount(circle: TrailerStoryView): Int =
        TrailerStoryView::class.java.getDeclaredField("watchedTrailerCount").let {
            it.isAccessible = true
            it.getInt(circle)
        }

    /** The trailer list's one player. */
    private fun player(list: TrailersPlayerRecyclerView) =
        TrailersPlayerRecyclerView::class.java.getDeclaredField("player").apply { isAccessible = true }.get(list) as SimpleExoPlayer

    /** The URI of the media item the trailer list's one player was given. */
    private fun preparedUri(list: TrailersPlayerRecyclerView): String? =
        player(list).currentMediaItem?.playbackProperties?.uri?.toString()

    /** The ads loader of the trailer now played. */
    private fun adsLoader(list: TrailersPlayerRecyclerView) =
        TrailersPlayerRecyclerView::class.java.getDeclaredField("imaAdsLoader").apply { isAccessible = true }.get(list) as ImaAdsLoader

    /** The ad tags the IMA stand-in was started with for the trailer now played. */
    private fun adTags(list: TrailersPlayerRecyclerView): List<String> = adsLoader(list).adTagUris.map { it.toString() }

    /** Whether the shared player view sits in the row at [position], in place of its thumbnail. */
    private fun isPlayingIn(list: TrailersPlayerRecyclerView, position: Int): Boolean {
        // A row that is not laid out counts as not playing.
        val row = list.findViewHolderForAdapterPosition(position)?.itemView ?: return false
        val container = row.findViewById<android.view.ViewGroup>(R.id.lytPlayerContainer)
        // Both conditions must hold: a visible PlayerView in the row's container, and the row's
        // thumbnail gone.
        return (0 until container.childCount).any { container.getChildAt(it) is PlayerView && container.getChildAt(it).visibility == View.VISIBLE } &&
            row.findViewById<View>(R.id.imgTrailerThumbnail).visibility == View.GONE
    }

    /** The alpha of each container in the strip (the selected one is opaque). */
    private fun alphas(strip: RecyclerView) = (0..2).map { strip.findViewHolderForAdapterPosition(it)?.itemView?.alpha }

    /**
     * With no stored value the string is empty, and splitting it gives one empty entry, which the
     * filter drops, so the result is an empty list; a stored "v-a,v-b" gives [v-a, v-b].
     */
    private fun watchedIds() = prefs.getString("KEY_WATCHED_TRAILERS", null).orEmpty().split(",").filter { it.isNotEmpty() }

    @Test
    fun storyCircleOpensTrailersWhichPlayMarkWatchedAndOpenTheVideo() {
        val activity = startHome()
        val circles = storyCircles(activity)!!
        // Three containers, each with one circle.
        assertEquals(3, circles.adapter!!.itemCount)
        // Position 1 opens the second container.
        circle(circles, 1).performClick()
        assertTrue(DeviceHost.runUntil(5_000) { DeviceHost.currentDestination(activity) == "trailersFragment" })
        // Half a second of app time for the trailers screen to lay out.
        DeviceHost.runFor(500)

        assertEquals(View.GONE, activity.findViewById<BottomNavigationView>(R.id.bottomNavigationView).visibility)
        val strip = activity.findViewById<RecyclerView>(R.id.rvTrailersContainers)
        // Of the strip's three containers, only the selected second one is opaque.
        assertEquals(listOf(0.3f, 1f, 0.3f), alphas(strip))

        // The second container's first trailer is the one played; it is stored as watched.
        val trailers = activity.findViewById<TrailersPlayerRecyclerView>(R.id.rvTrailers)
        // The list holds six trailers across the three containers: rows 0–1 belong to the first,
        // rows 2–3 to the second and rows 4–5 to the third, as the rows played below show.
        assertEquals(6, trailers.adapter!!.itemCount)
        assertTrue(DeviceHost.runUntil(5_000) {
            preparedUri(trailers) == "http://cdn.videoportal.example/vod/sahil-kasabasi/fragman-2.m3u8"
        })
        // Ads are on (SHOW_ADS): the trailer's VMAP is handed to the IMA stand-in, which serves none.
        assertTrue(DeviceHost.runUntil(5_000) {
            adTags(trailers) == listOf("https://www.broadcaster.example/actions/ad/vmap/v-sk-f1?part=1&partCount=1&ismobile=true")
        })
        // So far only the first trailer played is stored.
        assertEquals(listOf("v-sk-f1"), watchedIds())
        // Once ready, the player takes the place of the row's thumbnail.
        assertTrue(DeviceHost.runUntil(8_000) { isPlayingIn(trailers, 2) })

        // When it ends (the user drags to its last second), the list moves on to the next trailer,
        // which plays and is marked.
        player(trailers).let { it.seekTo(it.duration - 1_000) }
        // Allows up to 15 s for the last second to play, the end to be seen and the next row's
        // media to be set.
        assertTrue(DeviceHost.runUntil(15_000) {
            preparedUri(trailers) == "http://cdn.videoportal.example/vod/sahil-kasabasi/yeni-sezon.m3u8"
        })
        // The new id is appended after the first, which keeps the order of play.
        assertEquals(listOf("v-sk-f1", "v-sk-f2"), watchedIds())
        assertTrue(DeviceHost.runUntil(8_000) { isPlayingIn(trailers, 3) })

        // Tapping the third container jumps to its first trailer, plays it and marks it.
        strip.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        assertTrue(DeviceHost.runUntil(8_000) {
            preparedUri(trailers) == "http://cdn.videoportal.example/vod/mutfak-sirlari/yeni-sezon.m3u8"
        })
        assertEquals(listOf("v-sk-f1", "v-sk-f2", "v-ms-f1"), watchedIds())
        // The strip's selection follows the jump to the third container.
        assertTrue(DeviceHost.runUntil(3_000) { alphas(strip) == listOf(0.3f, 0.3f, 1f) })
        // Row 4 is the third container's first trailer.
        assertTrue(DeviceHost.runUntil(8_000) { isPlayingIn(trailers, 4) })

        // Its title opens the video screen with that trailer.
        trailers.findViewHolderForAdapterPosition(4)!!.itemView.findViewById<View>(R.id.lytTrailerTitle).performClick()
        assertTrue(DeviceHost.runUntil(5_000) { DeviceHost.currentDestination(activity) == "videoFragment" })
        val host = activity.supportFragmentManager.findFragmentById(R.id.fragmentContainerView) as NavHostFragment
        // The video handed to the video screen is read from its back stack entry's arguments.
        val video = host.navController.currentBackStackEntry!!.arguments!!.getParcelable<Video>("video")!!
        assertEquals("v-ms-f1", video.id)
        assertEquals("Mutfak Sırları", video.containerTitle)

        // Back on Home, the circles show the watched trailers.
        activity.onBackPressed()
        // The first back leaves the video screen for the trailers screen, and the second leaves
        // that screen for Home.
        DeviceHost.runFor(500)
        activity.onBackPressed()
        assertTrue(DeviceHost.runUntil(5_000) { DeviceHost.currentDestination(activity) == "homeFragment" })
        assertTrue(DeviceHost.runUntil(5_000) { storyCircles(activity) != null })
        val home = storyCircles(activity)!!
        // Counted per container: none watched in the first, two in the second (v-sk-f1, v-sk-f2)
        // and one in the third (v-ms-f1).
        assertEquals(listOf(0, 2, 1), (0..2).map { watchedCount(circle(home, it)) })
        // The bottom navigation, hidden on the trailers screen, is shown again on Home.
        assertEquals(View.VISIBLE, activity.findViewById<BottomNavigationView>(R.id.bottomNavigationView).visibility)
    }

    @Test
    fun smallScrollKeepsTheTrailerShownAndTheEndInFullscreenLeavesIt() {
        val activity = startHome()
        // The second container again, whose first trailer plays in row 2.
        circle(storyCircles(activity)!!, 1).performClick()
        assertTrue(DeviceHost.runUntil(5_000) { DeviceHost.currentDestination(activity) == "trailersFragment" })
        DeviceHost.runFor(500)
        val trailers = activity.findViewById<TrailersPlayerRecyclerView>(R.id.rvTrailers)
        assertTrue(DeviceHost.runUntil(8_000) { isPlayingIn(trailers, 2) })

        // A small scroll settles back on the playing trailer, which stays shown.
        trailers.smoothScrollBy(0, 30)
        // 1.5 s of app time lets the scroll and its settling back run, because frames come only as
        // time passes.
        DeviceHost.runFor(1_500)
        assertTrue(isPlayingIn(trailers, 2))

        // Ending in fullscreen, it leaves fullscreen, the next one plays in its row, and the first
        // trailer's ads loader is released.
        val firstLoader = adsLoader(trailers)
        trailers.findViewHolderForAdapterPosition(2)!!.itemView.findViewById<View>(R.id.imgBtnPlayerFullscreen).performClick()
        // In fullscreen the player is shown inside a dialog.
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        player(trailers).let { it.seekTo(it.duration - 1_000) }
        // The end moves play on to row 3, the second container's second trailer.
        assertTrue(DeviceHost.runUntil(15_000) { isPlayingIn(trailers, 3) })
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertTrue(firstLoader.isReleased)
    }

    @Test
    fun storedWatchedIdsMarkTheCirclesAndArePrunedToTheServedTrailers() {
        // commit writes at once, before launch; v-gone is an id the stub does not serve, and
        // v-ky-c1 is one it does.
        prefs.edit().putString("KEY_WATCHED_TRAILERS", "v-gone,v-ky-c1").commit()
        val activity = startHome()
        val circles = storyCircles(activity)!!
        // Only the first circle's container holds v-ky-c1.
        assertEquals(listOf(1, 0, 0), (0..2).map { watchedCount(circle(circles, it)) })
        // Loading Home drops the unserved id from the stored list.
        assertEquals("v-ky-c1", prefs.getString("KEY_WATCHED_TRAILERS", null))
    }
}
