/*
 * Runs the Profile tab and the Settings screen in Robolectric against the stub server, logged in
 * or out. A test may first store a user JSON in the shared preferences, then launches MainActivity
 * through DeviceHost and waits for Home. From Home it reaches Profile through the bottom
 * navigation and Settings through the profile's button. Checks read views by id, the destination
 * and its arguments, the stub's request log and stored users, the user JSON in the preferences,
 * toasts, dialogs and the Insider fake. The controller is kept so one test can recreate the
 * activity; activity must be reassigned afterwards.
 */
package selsano.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.tabs.TabLayout
import com.google.android.material.textfield.TextInputEditText
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.useinsider.insider.Insider
import com.useinsider.insider.InsiderIdentifiers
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import selsano.view.data.local.SharedPreferencesManager
import selsano.view.data.model.internal.common.Content
import selsano.view.data.model.internal.common.Video
import selsano.view.ui.MainActivity
import java.io.File
import java.net.URL

/** The Profile tab (notifications, followed shows, saved videos) and Settings (account edits, texts, log out). */
@RunWith(RobolectricTestRunner::class)
class ProfileAndSettingsTest {

    /**
     * Kept from launch so a test can recreate the activity through it.
     */
    private lateinit var controller: ActivityController<MainActivity>
    private lateinit var activity: MainActivity

    @Before
    fun setUp() {
        // Clears the stub's data and request log and the Insider fake before each test.
        Stub.reset()
        Insider.Instance.reset()
    }

    // ---- helpers ---------------------------------------------------------------------------

    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * A manager is obtained on every read, so each check sees the lists currently stored.
     */
    private fun prefs() = SharedPreferencesManager.newInstance(app)

    /** Stores the user as the login does (JSON in "shared_preferences"). */
    private fun logIn(user: String = """{"id":"u-1001","fullName":"Ayşe Yılmaz","email":"test@selsano.example"}""") {
        // commit writes synchronously, so the user is stored before startHome launches the
        // activity. The default user has an id, a name and an email only.
        app.getSharedPreferences("shared_preferences", Context.MODE_PRIVATE).edit().putString("LOGGED_IN_USER", user).commit()
    }

    private fun startHome() {
        controller = DeviceHost.launch()
        activity = controller.get()
        // Home is awaited with the longest timeout, since every journey here starts from it.
        assertTrue(DeviceHost.runUntil(12_000) { destination() == "homeFragment" })
    }

    private fun destination() = DeviceHost.currentDestination(activity)

    private fun navController() =
        (activity.supportFragmentManager.findFragmentById(R.id.fragmentContainerView) as NavHostFragment).navController

    private fun args(): Bundle = navController().currentBackStackEntry!!.arguments!!

    /**
     * view throws at once if the id is absent; find returns null instead, for use inside polls.
     */
    private fun <T : View> view(id: Int): T = activity.findViewById(id)!!

    private fun <T : View> find(id: Int): T? = activity.findViewById(id)

    /** Opens the fourth bottom-navigation tab and, for a user, waits for its three lists. */
    private fun openProfile(loggedIn: Boolean = true): ViewPager {
        // Setting the selected item drives the bottom navigation the same way a tap on that tab
        // does.
        view<BottomNavigationView>(R.id.bottomNavigationView).selectedItemId = R.id.profileFragment
        assertTrue(DeviceHost.runUntil(5_000) { destination() == "profileFragment" })
        // The settings button exists in both states, so it shows the profile layout is inflated.
        assertTrue(DeviceHost.runUntil(5_000) { find<View>(R.id.imgBtnSettings) != null })
        // Logged in, the pager is ready once it has its three pages. Logged out, the pager is
        // hidden, so there is nothing to wait for.
        if (loggedIn) assertTrue(DeviceHost.runUntil(10_000) { find<ViewPager>(R.id.vpProfile)?.adapter?.count == 3 })
        DeviceHost.runFor(300)
        return view(R.id.vpProfile)
    }

    private fun tabTitles(): List<String> = view<TabLayout>(R.id.tabLytProfile).let { t -> (0 until t.tabCount).map { t.getTabAt(it)!!.text.toString() } }

    /** The list page of the profile pager whose rows are of [itemType] (141 notifications, 117 followed, 135 saved). */
    private fun page(pager: ViewPager, index: Int, itemType: Int): RecyclerView {
        // Selecting the index makes that page and its neighbours attached children of the pager.
        pager.currentItem = index
        DeviceHost.runFor(300)
        // Several RecyclerViews can be children at once, and child order need not match tab order.
        // The list is therefore chosen by the view type of its first row. An empty list never
        // matches, so first throws when the wanted list has no rows.
        return (0 until pager.childCount).map { pager.getChildAt(it) as RecyclerView }
            .first { it.adapter!!.itemCount > 0 && it.adapter!!.getItemViewType(0) == itemType }
    }

    private fun row(list: RecyclerView, index: Int): View {
        list.scrollToPosition(index)
        DeviceHost.runFor(200)
        // Scrolling first binds a holder at that position. The !! throws if the row is still not
        // laid out.
        return list.findViewHolderForAdapterPosition(index)!!.itemView
    }

    private fun openSettings() {
        openProfile()
        view<View>(R.id.imgBtnSettings).performClick()
        // Waits for the log-out row so the settings layout is known to be inflated.
        assertTrue(DeviceHost.runUntil(3_000) { destination() == "settingsFragment" && find<View>(R.id.tvLogOut) != null })
        DeviceHost.runFor(300)
    }

    private fun text(id: Int) = view<TextView>(id).text.toString()

    /**
     * Fetches the stub server's live data over HTTP and returns the user with this email. Tests
     * use it to check what the server stored, not only what the app shows.
     */
    private fun stubUser(email: String): JsonObject =
        JsonParser.parseString(URL("http://localhost/__stub/data").readText()).asJsonObject["users"].asJsonArray
            .map { it.asJsonObject }.first { it["email"].asString == email }

    /** Opens a settings dialog by its row, fills its fields and taps Save. */
    private fun fillDialog(row: Int, vararg fields: Pair<Int, String>): AlertDialog {
        // Fields not passed keep their prefilled or empty value. Saving is left to save(), so a
        // test can inspect the prefilled fields first.
        view<View>(row).performClick()
        DeviceHost.runFor(200)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        fields.forEach { (id, value) -> dialog.findViewById<TextInputEditText>(id)!!.setText(value) }
        return dialog
    }

    private fun save(dialog: AlertDialog) {
        dialog.findViewById<View>(R.id.btnSave)!!.performClick()
        // Waits until the edit request is logged. The further runFor lets the reply reach the
        // screen as a toast, a dialog or a new name.
        assertTrue(DeviceHost.runUntil(5_000) { Stub.requests().contains("PUT /account/editprofile") })
        DeviceHost.runFor(500)
    }

    /**
     * The JSON body of the latest edit request.
     */
    private fun lastEditBody(): JsonObject = JsonParser.parseString(Stub.requestBodies("/account/editprofile").last()).asJsonObject

    /**
     * null once the key is removed, as after logging out.
     */
    private fun storedUser(): JsonObject? = app.getSharedPreferences("shared_preferences", Context.MODE_PRIVATE)
        .getString("LOGGED_IN_USER", null)?.let { JsonParser.parseString(it).asJsonObject }

    /**
     * The message of the most recent AlertDialog, or null if none was shown.
     */
    private fun latestMessage(): String? = ShadowAlertDialog.getLatestAlertDialog()?.let { shadowOf(it).message?.toString() }

    // ---- J8–J11: the Profile tab ------------------------------------------------------------

    @Test
    fun loggedOutProfileOffersLogin() {
        startHome()
        openProfile(loggedIn = false)
        assertTrue(DeviceHost.runUntil(3_000) { view<View>(R.id.btnLogin).isShown })
        assertTrue(view<View>(R.id.tvLoginInfo).isShown)
        assertEquals(View.GONE, view<View>(R.id.tabLytProfile).visibility)
        assertEquals(View.GONE, view<View>(R.id.vpProfile).visibility)
        // A guest triggers no notifications request.
        assertFalse(Stub.requests().any { it.contains("usernotifications") })
        view<View>(R.id.btnLogin).performClick()
        DeviceHost.runFor(300)
        assertEquals("loginFragment", destination())
    }

    @Test
    fun profileShowsThreeListsAndOpensTheirItems() {
        logIn()
        startHome()
        val pager = openProfile()
        // Order of the code: notifications, followed shows, saved videos; the bottom tab opens the first.
        assertEquals(listOf("Bildirimlerim", "Takip Ettiklerim", "Kaydettiklerim"), tabTitles())
        assertEquals(0, pager.currentItem)
        // All three lists are requested when Profile opens, not when their tab is first shown.
        assertTrue(Stub.requests().containsAll(listOf("GET /account/usernotifications", "GET /account/userfollow", "GET /account/usersaved")))
        // Page 0 holds the notifications, whose rows include this title.
        assertTrue(DeviceHost.visibleTexts(page(pager, 0, 141)).contains("Yeni bölüm yayında"))

        row(page(pager, 1, 117), 0).performClick()
        DeviceHost.runFor(300)
        assertEquals("contentDetailFragment", destination())
        assertEquals("c-kuzey", args().getParcelable<Content>("content")!!.id)
        // Returns from the detail page. The pager is looked up again through openProfile rather
        // than reusing the old reference.
        navController().popBackStack()
        val again = openProfile()

        row(page(again, 2, 135), 0).performClick()
        DeviceHost.runFor(300)
        assertEquals("videoFragment", destination())
        assertEquals("v-ky-2", args().getParcelable<Video>("video")!!.id)
        navController().popBackStack()

        // A notification row opens the video it refers to, with that video as the argument.
        row(page(openProfile(), 0, 141), 0).performClick()
        DeviceHost.runFor(300)
        assertEquals("videoFragment", destination())
        assertEquals("v-ky-3", args().getParcelable<Video>("video")!!.id)
    }

    @Test
    fun homeLinkOpensProfileOnItsTab() {
        logIn()
        startHome()
        // Home's "all" link of the followed shows row passes initialTabIndex 1.
        assertTrue(DeviceHost.runUntil(20_000) { find<RecyclerView>(R.id.rvHome)?.adapter != null })
        val rv = view<RecyclerView>(R.id.rvHome)
        DeviceHost.runFor(300)
        // Finds the first Home row whose view type is 102 and taps its "all" link.
        val position = (0 until rv.adapter!!.itemCount).first { rv.adapter!!.getItemViewType(it) == 102 }
        rv.scrollToPosition(position)
        DeviceHost.runFor(300)
        rv.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<View>(R.id.tvAll).performClick()
        assertTrue(DeviceHost.runUntil(10_000) { destination() == "profileFragment" && find<ViewPager>(R.id.vpProfile)?.adapter?.count == 3 })
        DeviceHost.runFor(300)
        // Profile opens on index 1, not on the default first page.
        assertEquals(1, view<ViewPager>(R.id.vpProfile).currentItem)
        assertEquals("Takip Ettiklerim", view<TabLayout>(R.id.tabLytProfile).let { it.getTabAt(it.selectedTabPosition)!!.text })
    }

    @Test
    fun unfollowAndFollowAgainFromProfile() {
        logIn()
        startHome()
        val followed = page(openProfile(), 1, 117)
        // The button starts activated because the show is in the user's followed list.
        val button = row(followed, 0).findViewById<View>(R.id.imgBtnFollow)
        assertTrue(button.isActivated)

        button.performClick()
        assertTrue(DeviceHost.runUntil(5_000) { Stub.requests().contains("POST /account/userfollowremove") })
        assertTrue(DeviceHost.runUntil(3_000) { prefs().getFollowedContents()!!.none { it.id == "c-kuzey" } })
        // The stub's stored follows for this user no longer contain the show.
        assertFalse(stubUser("test@selsano.example")["follows"].toString().contains("c-kuzey"))
        assertFalse(button.isActivated)

        button.performClick()
        assertTrue(DeviceHost.runUntil(5_000) { Stub.requests().contains("POST /account/userfollow") })
        assertTrue(DeviceHost.runUntil(3_000) { prefs().getFollowedContents()!!.any { it.id == "c-kuzey" } })
        assertTrue(stubUser("test@selsano.example")["follows"].toString().contains("c-kuzey"))
        assertTrue(button.isActivated)
        // The follow request body carries both the show's id and the user's email.
        assertTrue(Stub.requestBodies("/account/userfollow").any { it.contains("c-kuzey") && it.contains("test@selsano.example") })
    }

    @Test
    fun failedUnfollowKeepsTheThreeTabs() {
        logIn()
        startHome()
        val pager = openProfile()
        val followed = page(pager, 1, 117)
        // The server no longer knows the user: it answers false.
        Stub.set("""{"users":[]}""")
        row(followed, 0).findViewById<View>(R.id.imgBtnFollow).performClick()
        // The failed request ends in the generic error toast.
        assertTrue(DeviceHost.runUntil(5_000) { ShadowToast.getTextOfLatestToast() == "Beklenmeyen bir hata oluştu." })
        DeviceHost.runFor(500)
        // The profile still has its three tabs after the failure.
        assertEquals(listOf("Bildirimlerim", "Takip Ettiklerim", "Kaydettiklerim"), tabTitles())
        // Reloaded from the stored lists: the show is still followed.
        assertTrue(page(pager, 1, 117).findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.imgBtnFollow).isActivated)
        // The locally stored list still holds the show.
        assertTrue(prefs().getFollowedContents()!!.any { it.id == "c-kuzey" })
    }

    // ---- J11–J17: Settings ------------------------------------------------------------------

    @Test
    fun settingsShowsTheAccountAndGoesBack() {
        logIn()
        startHome()
        openSettings()
        assertEquals("Ayşe Yılmaz", text(R.id.tvNameValue))
        assertEquals("test@selsano.example", text(R.id.tvEmailValue))
        assertEquals("Versiyon 4.1.8", text(R.id.tvAppVersion))
        assertTrue(view<View>(R.id.tvLogOut).isShown)
        view<View>(R.id.imgBtnBack).performClick()
        DeviceHost.runFor(300)
        assertEquals("profileFragment", destination())
    }

    @Test
    fun editNameSendsNameFieldsAndStoresTheName() {
        logIn()
        startHome()
        openSettings()
        val dialog = fillDialog(R.id.lytName)
        // Prefilled from the stored name, split at the last space.
        assertEquals("Ayşe", dialog.findViewById<TextInputEditText>(R.id.etName)!!.text.toString())
        assertEquals("Yılmaz", dialog.findViewById<TextInputEditText>(R.id.etLastName)!!.text.toString())
        // The first name is entered with surrounding spaces, which the request body carries
        // trimmed. The stored and shown full name is the first and last name joined by one space.
        dialog.findViewById<TextInputEditText>(R.id.etName)!!.setText(" Ayşe Nur ")
        dialog.findViewById<TextInputEditText>(R.id.etLastName)!!.setText("Kaya")
        save(dialog)

        val body = lastEditBody()
        // Exactly three keys: a name change sends no password fields. Email is taken from the
        // stored user.
        assertEquals(setOf("Name", "LastName", "Email"), body.keySet())
        assertEquals("Ayşe Nur", body["Name"].asString)
        assertEquals("Kaya", body["LastName"].asString)
        assertEquals("test@selsano.example", body["Email"].asString)
        assertEquals("Ayşe Nur Kaya", storedUser()!!["fullName"].asString)
        assertEquals("Ayşe Nur Kaya", text(R.id.tvNameValue))
        assertEquals("İşlem başarılı.", ShadowToast.getTextOfLatestToast())
        assertEquals("Kaya", stubUser("test@selsano.example")["lastName"].asString)
    }

    @Test
    fun changePasswordSendsOldAndNewPasswordAndTheServerChecksTheOldOne() {
        logIn()
        startHome()
        openSettings()
        // Wrong old password: the server refuses, nothing changes.
        save(fillDialog(R.id.lytPassword, R.id.etOldPassword to "wrong1", R.id.etNewPassword to "newpass1", R.id.etNewPassword2 to "newpass1"))
        assertEquals("Mevcut şifreniz hatalı.", latestMessage())
        // The stub's stored password is unchanged.
        assertEquals("secret1", stubUser("test@selsano.example")["password"].asString)
        // Empty old password: refused as well.
        save(fillDialog(R.id.lytPassword, R.id.etNewPassword to "newpass1", R.id.etNewPassword2 to "newpass1"))
        // Both edits reached the server, so the empty old password was refused by the server
        // rather than by a local check.
        assertEquals(2, Stub.requestBodies("/account/editprofile").size)
        assertEquals("Mevcut şifreniz hatalı.", latestMessage())

        save(fillDialog(R.id.lytPassword, R.id.etOldPassword to "secret1", R.id.etNewPassword to "newpass1", R.id.etNewPassword2 to "newpass1"))
        val body = lastEditBody()
        // Password carries the old password, while NewPassword and ConfirmPassword carry the new
        // one.
        assertEquals("secret1", body["Password"].asString)
        assertEquals("newpass1", body["NewPassword"].asString)
        assertEquals("newpass1", body["ConfirmPassword"].asString)
        assertEquals("newpass1", stubUser("test@selsano.example")["password"].asString)
        assertEquals("İşlem başarılı.", ShadowToast.getTextOfLatestToast())
        // A password change leaves the stored name as it was.
        assertEquals("Ayşe Yılmaz", storedUser()!!["fullName"].asString)
    }

    @Test
    fun passwordChangeOfAUserWithoutNameKeepsNoName() {
        // A stored user without fullName.
        logIn("""{"id":"u-1002","email":"deneme@selsano.example"}""")
        startHome()
        openSettings()
        save(fillDialog(R.id.lytPassword, R.id.etOldPassword to "secret2", R.id.etNewPassword to "newpass2", R.id.etNewPassword2 to "newpass2"))
        assertEquals("newpass2", stubUser("deneme@selsano.example")["password"].asString)
        // Neither the stored fullName nor the shown name may contain the text "null". toString of
        // a JSON null gives "null", so this also catches a stored null; orEmpty covers a missing
        // key.
        assertFalse(storedUser()!!["fullName"]?.toString().orEmpty().contains("null"))
        assertFalse(text(R.id.tvNameValue).contains("null"))
    }

    @Test
    fun profilePhotoFromGalleryAndCameraIsStoredLocally() {
        logIn()
        startHome()
        openSettings()
        val shadow = shadowOf(activity)
        // Both the gallery and camera paths must end with the photo in this single file in
        // filesDir.
        val stored = File(app.filesDir, "profileImage.jpg")
        // Before a photo is chosen, the placeholder shows.
        val photo = view<ImageView>(R.id.imgProfileImage)
        assertTrue(photo.drawable != null || photo.background != null)

        // Gallery: the picked image is copied into the app's file.
        view<View>(R.id.tvEditProfileImage).performClick()
        DeviceHost.runFor(200)
        (ShadowDialog.getLatestDialog()).findViewById<View>(R.id.tvOptionGallery).performClick()
        // Removes the pending gallery request so that receiveResult can answer it.
        val gallery = shadow.nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.action)
        val picked = File(app.cacheDir, "picked.jpg").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        // The picked image comes back as a file uri in the result data, and the app copies its
        // bytes into the stored file.
        shadow.receiveResult(gallery.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        DeviceHost.runFor(300)
        assertTrue(stored.readBytes().contentEquals(byteArrayOf(1, 2, 3)))
        assertEquals(stored.absolutePath, storedUser()!!["profileImagePath"].asString)
        assertEquals("İşlem başarılı.", ShadowToast.getTextOfLatestToast())

        // Camera: it writes into the FileProvider uri of that file.
        stored.delete()
        view<View>(R.id.tvEditProfileImage).performClick()
        DeviceHost.runFor(200)
        (ShadowDialog.getLatestDialog()).findViewById<View>(R.id.tvOptionCamera).performClick()
        val camera = shadow.nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.action)
        // The camera is told to write to a uri from the app's FileProvider authority.
        val output = camera.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        assertEquals("selsano.view.provider", output.authority)
        // The bytes are written here before the result arrives, as a camera would write into that
        // output file.
        stored.writeBytes(byteArrayOf(4, 5))
        shadow.receiveResult(camera.intent, Activity.RESULT_OK, null)
        DeviceHost.runFor(300)
        assertTrue(stored.readBytes().contentEquals(byteArrayOf(4, 5)))
        assertEquals(stored.absolutePath, storedUser()!!["profileImagePath"].asString)
        // Neither photo source sends anything to the edit-profile endpoint.
        assertFalse(Stub.requests().any { it.contains("editprofile") })

        // A real photo shows once chosen.
        stored.writeBytes(File("stubs/server/data/images/kare.png").readBytes())
        shadow.receiveResult(camera.intent, Activity.RESULT_OK, null)
        assertTrue(DeviceHost.runUntil(5_000) { photo.drawable != null })
    }

    @Test
    fun theFourTextsOpenInTheTextDialog() {
        startHome()
        openProfile(loggedIn = false)
        view<View>(R.id.imgBtnSettings).performClick()
        assertTrue(DeviceHost.runUntil(3_000) { destination() == "settingsFragment" && find<View>(R.id.tvLogOut) != null })
        // Logged out: no account part.
        assertEquals(View.GONE, view<View>(R.id.lytName).visibility)
        assertEquals(View.GONE, view<View>(R.id.tvLogOut).visibility)
        val host = activity.supportFragmentManager.findFragmentById(R.id.fragmentContainerView) as NavHostFragment
        // Each settings row, paired with a text that its dialog's HTML must contain.
        for ((row, expected) in listOf(R.id.lytAd to "reklam@tvchannel.example", R.id.lytTag to "Yayın Yönetmeni",
            R.id.lytAudienceRepresentative to "izleyici@tvchannel.example", R.id.lytContact to "iletisim@tvchannel.example")) {
            view<View>(row).performClick()
            // The dialog fragment is added to the NavHost's child fragment manager under this tag.
            // Its view being non-null means it has been created.
            assertTrue(DeviceHost.runUntil(5_000) { host.childFragmentManager.findFragmentByTag("WebViewDialogFragment")?.view != null })
            val dialog = host.childFragmentManager.findFragmentByTag("WebViewDialogFragment") as DialogFragment
            assertTrue(shadowOf(dialog.requireView().findViewById<WebView>(R.id.webView)).lastLoadDataWithBaseURL.data.contains(expected))
            // Dismissed before the next row, so the next lookup by tag finds the new dialog.
            dialog.dismiss()
            DeviceHost.runFor(300)
        }
        val queries = Stub.requestBodies("/api/channel/query")
        // Each text was fetched with a query naming its own path.
        assertTrue(listOf("/reklam", "/kunye", "/izleyici-temsilcisi", "/iletisim").all { url -> queries.any { it.contains("\"$url\"") } })
    }

    @Test
    fun theTextDialogKeepsItsTextWhenTheScreenIsRecreated() {
        startHome()
        openProfile(loggedIn = false)
        view<View>(R.id.imgBtnSettings).performClick()
        assertTrue(DeviceHost.runUntil(3_000) { destination() == "settingsFragment" && find<View>(R.id.lytContact) != null })
        view<View>(R.id.lytContact).performClick()
        // Lambdas repeat the lookup every time, because recreate replaces the activity and its
        // fragments and old references would point to destroyed ones.
        val host = { activity.supportFragmentManager.findFragmentById(R.id.fragmentContainerView) as NavHostFragment }
        val dialog = { host().childFragmentManager.findFragmentByTag("WebViewDialogFragment") as DialogFragment? }
        assertTrue(DeviceHost.runUntil(5_000) { dialog()?.view != null })
        // A rotation: the system rebuilds the activity and the open dialog from the saved state.
        activity = controller.recreate().get()
        assertTrue(DeviceHost.runUntil(5_000) { dialog()?.view != null })
        // The rebuilt dialog loads the same contact text again.
        assertTrue(shadowOf(dialog()!!.requireView().findViewById<WebView>(R.id.webView)).lastLoadDataWithBaseURL.data.contains("iletisim@tvchannel.example"))
    }

    @Test
    fun logOutClearsTheUserAndRestartsTheApp() {
        logIn()
        // The Insider user is logged in first, so the log-out can be seen on it.
        Insider.Instance.currentUser.login(InsiderIdentifiers().addEmail("test@selsano.example"))
        startHome()
        // Waits until both lists are stored, so the nulls after log-out show they were cleared
        // rather than never loaded.
        assertTrue(DeviceHost.runUntil(5_000) { prefs().getFollowedContents() != null && prefs().getSavedVideos() != null })
        openSettings()
        view<View>(R.id.tvLogOut).performClick()
        DeviceHost.runFor(300)
        assertNull(storedUser())
        assertNull(prefs().getFollowedContents())
        assertNull(prefs().getSavedVideos())
        assertFalse(Insider.Instance.currentUser.isLoggedIn)
        assertTrue(Insider.Instance.taggedEventNames.contains("logout"))
        // Logging out starts MainActivity afresh.
        val restart = shadowOf(activity).nextStartedActivity
        assertEquals(MainActivity::class.java.name, restart.component!!.className)
        // The flags are masked, so other flags may also be set; both NEW_TASK and CLEAR_TASK must
        // be present.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.flags and (Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
    }
}
