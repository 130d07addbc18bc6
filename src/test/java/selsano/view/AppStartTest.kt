/*
 * Launches MainActivity under Robolectric against the Stub server and checks what the app's start
 * leaves behind: the splash handing over to Home with the bottom bar shown, the start-up requests
 * and the parsed ad map, the third-party services being initialised, the account lists fetched for
 * a stored user, and the three outcomes of the update check. Every test begins with Stub.reset(),
 * so server data and the request log from an earlier test do not carry over. Server data
 * (Stub.set) and a stored user (shared preferences) must be set before launching, because both are
 * read during start. DeviceHost.runUntil waits, up to the given milliseconds, for its condition
 * and returns whether it held, so each wait is wrapped in assertTrue and a timeout fails the test
 * instead of hanging it.
 */
package selsano.view

import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.navigation.fragment.NavHostFragment
import org.robolectric.RuntimeEnvironment
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.tagmanager.TagManager
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.ump.UserMessagingPlatform
import com.useinsider.insider.Insider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import selsano.view.data.local.SharedPreferencesManager
import selsano.view.data.model.internal.user.User
import selsano.view.ui.MainActivity
import selsano.view.util.AdUtils

/** The app's start: the application's services, the activity's shell, the splash and its checks. */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    @Before
    fun setUp() {
        // Clears the server data and the request log, so the Stub.requests() checks below see only
        // the requests made by this test's own start.
        Stub.reset()
    }

    /**
     * Each call starts a fresh activity, which opens on the splash; anything the start reads has
     * to be in place before this call.
     */
    private fun startApp(): MainActivity = DeviceHost.launch().get()

    @Test
    fun startGoesThroughSplashToHome() {
        val activity = startApp()
        // Right after launch the graph is still on the splash, and the bottom bar stays hidden
        // until Home is reached.
        assertEquals("splashFragment", DeviceHost.currentDestination(activity))
        val bottomNav = activity.findViewById<BottomNavigationView>(R.id.bottomNavigationView)
        assertEquals(View.GONE, bottomNav.visibility)

        // Twelve seconds covers the splash's checks and its hand-over; the bar has to turn visible
        // only once Home is the destination.
        assertTrue(DeviceHost.runUntil(12_000) { DeviceHost.currentDestination(activity) == "homeFragment" })
        assertEquals(View.VISIBLE, bottomNav.visibility)
        // Turns each menu item id back into its resource entry name, so the tab order can be
        // compared as plain strings that match the destination names.
        val tabs = (0 until bottomNav.menu.size()).map { activity.resources.getResourceEntryName(bottomNav.menu.getItem(it).itemId) }
        assertEquals(listOf("homeFragment", "allContentsFragment", "tvGuideFragment", "profileFragment"), tabs)
        // The splash is popped: Back does not return to it.
        assertFalse(activity.supportFragmentManager.fragments.any { it.javaClass.simpleName == "SplashFragment" })

        // Entries are method and path without the query string, so these matches hold whatever
        // parameters the app adds.
        val requests = Stub.requests()
        assertTrue(requests.contains("GET /api/forceupdate"))
        // The parsed ad configuration is keyed by lists of category names, one key each for the
        // series and the programme shown here.
        assertTrue(requests.contains("GET /android-mobile-advertisement.json"))
        // The detail-page ads by category: the series' ones next to the programmes'.
        assertEquals(setOf(listOf("kuzey-yildizi"), listOf("mutfak-sirlari")), AdUtils.getDetailScreenAdsMap()!!.keys)
        // No stored user: nothing of an account is fetched.
        assertFalse(requests.contains("GET /account/userfollow"))
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun splashShowsEveryFrameOfItsAnimation() {
        val activity = startApp()
        val frames = activity.findViewById<ImageView>(R.id.iv_splash_logo).background as AnimationDrawable
        // The annotation runs this test in Robolectric's native graphics mode; the frame count and
        // a non-null bitmap for every frame are then both required.
        assertEquals(192, frames.numberOfFrames)
        assertTrue((0 until frames.numberOfFrames).all { (frames.getFrame(it) as BitmapDrawable).bitmap != null })
    }

    @Test
    fun reselectingTheTabLeavesAnInnerScreen() {
        val activity = startApp()
        assertTrue(DeviceHost.runUntil(12_000) { DeviceHost.currentDestination(activity) == "homeFragment" })
        val host = activity.supportFragmentManager.findFragmentById(R.id.fragmentContainerView) as NavHostFragment
        // Navigates inside the Home tab by action id, so the search screen ends up on the same
        // back stack as Home.
        host.navController.navigate(R.id.toSearchFragment)
        DeviceHost.runFor(500)
        assertEquals("searchFragment", DeviceHost.currentDestination(activity))
        // Selecting the tab that is already selected has to pop the inner screen and return to the
        // tab's start destination; the half-second runs let each navigation settle before the
        // destination is read.
        activity.findViewById<BottomNavigationView>(R.id.bottomNavigationView).selectedItemId = R.id.homeFragment
        DeviceHost.runFor(500)
        assertEquals("homeFragment", DeviceHost.currentDestination(activity))
    }

    @Test
    fun applicationAndActivityStartTheirServices() {
        val activity = startApp()
        // These fields and counters are read from the library objects after start; non-null or
        // positive values show that the application and the activity each ran their initialisation
        // at least once.
        assertNotNull(Insider.Instance.application)
        assertNotNull(Insider.Instance.callback)
        assertNotNull(TagManager.getInstance(activity).loadedContainerIds.firstOrNull())
        assertTrue(MobileAds.initializeCount > 0)
        assertTrue(UserMessagingPlatform.getConsentInformation(activity).requestCount > 0)
    }

    @Test
    fun loggedInUserGetsFollowedAndSavedListsStored() {
        val app = RuntimeEnvironment.getApplication()
        // The user JSON goes straight into the preferences file the app reads; commit writes
        // synchronously, so the value is stored before the launch below reads it.
        app.getSharedPreferences("shared_preferences", Context.MODE_PRIVATE).edit()
            .putString("LOGGED_IN_USER", """{"id":"u1","fullName":"Ayşe Yılmaz","email":"test@selsano.example"}""")
            .commit()
        startApp()
        val prefs = SharedPreferencesManager.newInstance(app)
        // Both lists stay null until the start-up fetches store them, so the wait ends once both
        // requests have answered.
        assertTrue(DeviceHost.runUntil { prefs.getFollowedContents() != null && prefs.getSavedVideos() != null })
        assertTrue(prefs.getFollowedContents()!!.isNotEmpty())
        assertTrue(prefs.getSavedVideos()!!.isNotEmpty())
        assertTrue(Stub.requests().containsAll(listOf("GET /account/userfollow", "GET /account/usersaved")))
    }

    /**
     * Sets the update reply, launches and waits up to three seconds for an AlertDialog, then
     * returns the last one shown.
     */
    private fun updateDialog(latest: Int, minimum: Int): AlertDialog {
        // Only latestVersion and minimumVersion vary between callers; the title and the two
        // messages stay fixed.
        Stub.set("""{"forceUpdate":{"latestVersion":$latest,"minimumVersion":$minimum,"title":"Yeni sürüm","updateMessage":"Güncelleyin","forceMessage":"Güncellemeniz gerekiyor"}}""")
        startApp()
        assertTrue(DeviceHost.runUntil(3_000) { ShadowDialog.getLatestDialog() is AlertDialog })
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    @Test
    fun offeredUpdateCanBePostponed() {
        val dialog = updateDialog(latest = 169, minimum = 100)
        assertEquals("Güncelle", dialog.getButton(AlertDialog.BUTTON_POSITIVE).text)
        val later = dialog.getButton(AlertDialog.BUTTON_NEGATIVE)
        assertEquals("Daha sonra", later.text)
        // Readable on the dark dialog: the accent, not the primary colour.
        assertEquals(RuntimeEnvironment.getApplication().getColor(R.color.cornflowerBlue), later.currentTextColor)
        // Postponing has to dismiss the dialog; the run lets the click and the dismissal be
        // processed before isShowing is read.
        later.performClick()
        DeviceHost.runFor(3_000)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun failedUpdateCheckShowsTheErrorAndStillMovesOn() {
        // A configuration the update service cannot read: it answers 500.
        Stub.set("""{"forceUpdate":"broken"}""")
        // The malformed value makes the update check fail; the start must still go on to Home
        // rather than stop on the error.
        val activity = startApp()
        assertTrue(DeviceHost.runUntil(12_000) { DeviceHost.currentDestination(activity) == "homeFragment" })
        // Once Home is reached, the last dialog shown is the error one, recognised by the text of
        // AppCompat's title view.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Hata", dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString())
    }

    @Test
    fun forcedUpdateOffersClosingTheApp() {
        // Same reply as the postponable case except the minimum rises to 169, which turns the
        // negative button into closing the app.
        val dialog = updateDialog(latest = 170, minimum = 169)
        assertEquals("Uygulamayı kapat", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).text)
    }
}
