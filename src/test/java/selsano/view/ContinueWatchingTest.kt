/*
 * Exercises continue watching for a logged-in user: Home's row, the full list reached through its
 * All link, and the options sheet opened from an item's dots, whose delete posts to the server and
 * removes the entry from the list and from Home. Helpers find views by resource id, scroll rows
 * into place so their view holders exist, and wait through DeviceHost until navigation reaches the
 * expected destination. Every test starts from reset Stub data and a stored user whose e-mail
 * matches a Stub account, since the remove request names the user by that e-mail. A second item is
 * present throughout, so a failed or cancelled delete can be told apart by the item count.
 */
package selsano.view

import android.app.AlertDialog
import android.content.Context
import android.widget.TextView
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import selsano.view.data.model.internal.common.Video
import selsano.view.ui.MainActivity
import selsano.view.ui.continue_watching.AllContinueWatchingBottomSheetFragment

/** Continue watching: Home's row, the full list, its options sheet and the delete. */
@RunWith(RobolectricTestRunner::class)
class ContinueWatchingTest {

    @Before
    fun setUp() {
        // Reset first, then the stored user; the launch in startHome reads both.
        Stub.reset()
        RuntimeEnvironment.getApplication().getSharedPreferences("shared_preferences", Context.MODE_PRIVATE).edit()
            .putString("LOGGED_IN_USER", """{"id":"u1","fullName":"Ayşe Yılmaz","email":"test@selsano.example"}""")
            .commit()
    }

    private fun startHome(): MainActivity {
        val activity = DeviceHost.launch().get()
        assertTrue(DeviceHost.runUntil(12_000) { DeviceHost.currentDestination(activity) == "homeFragment" })
        // The row appears only after the user's remaining list has arrived, so reaching Home is
        // not enough to use it.
        assertTrue(DeviceHost.runUntil(10_000) { continueRow(activity) != null })
        return activity
    }

    /** Home's continue-watching row (row type 142), scrolled into view; null while it is absent. */
    private fun continueRow(activity: MainActivity): RecyclerView.ViewHolder? {
        val rvHome = activity.findViewById<RecyclerView>(R.id.rvHome) ?: return null
        val adapter = rvHome.adapter ?: return null
        // First adapter position whose view type is 142; null while the feed has no such row yet.
        val position = (0 until adapter.itemCount).firstOrNull { adapter.getItemViewType(it) == 142 } ?: return null
        // A view holder exists only for laid-out positions, so the row is scrolled to first and
        // layout given time to run.
        rvHome.scrollToPosition(position)
        DeviceHost.runFor(200)
        return rvHome.findViewHolderForAdapterPosition(position)
    }

    private fun rowItems(activity: MainActivity) =
        continueRow(activity)!!.itemView.findViewById<RecyclerView>(R.id.rvContinueWatching)

    /**
     * Arguments of the current back-stack entry, i.e. what the latest navigation passed to the
     * screen now shown.
     */
    private fun args(activity: MainActivity) =
        (activity.supportFragmentManager.findFragmentById(R.id.fragmentContainerView) as NavHostFragment)
            .navController.currentBackStackEntry!!.arguments!!

    private fun back(activity: MainActivity, destination: String) {
        // After Back reaches the destination, the extra 300 ms lets its views rebind before the
        // next lookup.
        activity.onBackPressed()
        assertTrue(DeviceHost.runUntil(5_000) { DeviceHost.currentDestination(activity) == destination })
        DeviceHost.runFor(300)
    }

    private fun openAll(activity: MainActivity): RecyclerView {
        continueRow(activity)!!.itemView.findViewById<TextView>(R.id.tvAll).performClick()
        assertTrue(DeviceHost.runUntil(5_000) { DeviceHost.currentDestination(activity) == "allContinueWatchingFragment" })
        DeviceHost.runFor(300)
        // Looked up from the activity after the navigation, so it belongs to the full-list screen
        // now shown.
        return activity.findViewById(R.id.rvAllContinueWatchList)
    }

    private fun openSheet(activity: MainActivity, list: RecyclerView, position: Int): AllContinueWatchingBottomSheetFragment {
        list.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<android.view.View>(R.id.allContinueWatchingDots).performClick()
        DeviceHost.runFor(300)
        // single() fails when the sheet did not open or when an earlier one is still attached.
        return activity.supportFragmentManager.fragments.filterIsInstance<AllContinueWatchingBottomSheetFragment>().single()
    }

    /**
     * Reads every position, so all items must be laid out; this holds for the two-item list here.
     */
    private fun titles(list: RecyclerView) = (0 until list.adapter!!.itemCount).map {
        list.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.tvChapterNumber).text.toString()
    }

    @Test
    fun homeRowAndFullListResumeVideosAndDeleteRemovesTheItem() {
        val activity = startHome()
        // Home's row resumes the first video at its saved position.
        assertEquals(2, rowItems(activity).adapter!!.itemCount)
        rowItems(activity).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertTrue(DeviceHost.runUntil(5_000) { DeviceHost.currentDestination(activity) == "videoFragment" })
        // Tapping the row's first item opens the player with that video and its saved position.
        assertEquals("v-ky-2", args(activity).getParcelable<Video>("video")!!.id)
        // The saved position arrives as the duration argument: 1800 for this entry, 600 for the
        // other show's video below.
        assertEquals(1800, args(activity).getInt("duration"))
        back(activity, "homeFragment")

        // "All" lists both; an item resumes there too.
        var list = openAll(activity)
        // Items keep the server's order, episode 2 first, so position 1 below is the other show's
        // video.
        assertEquals(listOf("2. Bölüm", "12. Bölüm"), titles(list))
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertTrue(DeviceHost.runUntil(5_000) { DeviceHost.currentDestination(activity) == "videoFragment" })
        assertEquals("v-ms-1", args(activity).getParcelable<Video>("video")!!.id)
        assertEquals(600, args(activity).getInt("duration"))
        // Back from the player returns to the full list, not Home, since it was opened from there.
        back(activity, "allContinueWatchingFragment")

        // The dots' sheet deletes the first item for the logged-in user.
        list = activity.findViewById(R.id.rvAllContinueWatchList)
        // The list is read again above because returning from the player rebuilt the fragment's
        // views.
        openSheet(activity, list, 0).requireView().findViewById<TextView>(R.id.tvDeleteItem).performClick()
        // The count drops to one only after the remove request has answered.
        assertTrue(DeviceHost.runUntil(5_000) { list.adapter!!.itemCount == 1 })
        DeviceHost.runFor(200)
        assertEquals(listOf("12. Bölüm"), titles(list))
        // Exactly one remove call, naming the user by e-mail and the entry by the video's id.
        val body = Stub.requestBodies("/account/userremainingremove").single()
        assertTrue(body, body.contains("\"UserName\":\"test@selsano.example\"") && body.contains("\"ContentId\":\"v-ky-2\""))
        // A successful delete also closes the sheet.
        assertTrue(activity.supportFragmentManager.fragments.none { it is AllContinueWatchingBottomSheetFragment })

        // Home no longer shows it either.
        back(activity, "homeFragment")
        // Home's row is rebuilt from the server's updated list, so it now holds the remaining item
        // alone.
        assertTrue(DeviceHost.runUntil(5_000) { continueRow(activity) != null })
        assertEquals(1, rowItems(activity).adapter!!.itemCount)
    }

    @Test
    fun cancelClosesTheSheetAndAFailedDeleteKeepsTheItem() {
        val activity = startHome()
        val list = openAll(activity)
        // Cancel closes the sheet without sending a remove.
        openSheet(activity, list, 1).requireView().findViewById<TextView>(R.id.tvCancel).performClick()
        DeviceHost.runFor(300)
        assertTrue(activity.supportFragmentManager.fragments.none { it is AllContinueWatchingBottomSheetFragment })
        // The log for the remove path is still empty after the cancel.
        assertTrue(Stub.requestBodies("/account/userremainingremove").isEmpty())

        // The server no longer has the entry: nothing is removed and the failure is shown.
        Stub.set("""{"users":[{"userId":"u-1001","email":"test@selsano.example","password":"secret1","name":"Ayşe","lastName":"Yılmaz","follows":[],"saved":[],"remaining":[],"notifications":[]}]}""")
        // With the server's remaining list now empty, the remove is still sent but fails, so the
        // item stays and an error dialog is shown.
        openSheet(activity, list, 1).requireView().findViewById<TextView>(R.id.tvDeleteItem).performClick()
        assertTrue(DeviceHost.runUntil(5_000) { ShadowDialog.getLatestDialog() is AlertDialog })
        // Both items remain in the list after the failure.
        assertEquals(2, list.adapter!!.itemCount)
        assertFalse(Stub.requestBodies("/account/userremainingremove").isEmpty())
    }
}
