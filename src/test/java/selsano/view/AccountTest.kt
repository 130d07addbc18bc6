/*
 * Drives the account screens through the real MainActivity: each test starts at Home, reaches
 * login through the profile tab, types into fields, taps buttons and runs the main looper until
 * the destination or a dialog changes. Assertions read the request bodies Stub kept for each path,
 * the stored preferences, SharedPreferencesManager's lists, and Insider's current user and tagged
 * events.
 */
package selsano.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Parcelable
import android.view.View
import android.webkit.WebView
import android.widget.CheckBox
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.navigation.fragment.NavHostFragment
import com.facebook.AccessToken
import com.facebook.AccessTokenSource
import com.facebook.FacebookActivity
import com.facebook.FacebookSdk
import com.facebook.LoggingBehavior
import com.google.android.material.bottomnavigation.BottomNavigationView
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import selsano.view.data.local.SharedPreferencesManager
import selsano.view.ui.MainActivity
import selsano.view.ui.common.dialog.WebViewDialogFragment
import java.util.Date

/** Log in (e-mail, Facebook), sign up with the membership agreement, forgot password. */
@RunWith(RobolectricTestRunner::class)
class AccountTest {

    /**
     * Set by openLogin; every helper that reads screens or preferences needs it first.
     */
    private lateinit var activity: MainActivity

    @Before
    fun setUp() {
        // Later assertions read the recorded requests and Insider's state, so both start empty for
        // every test.
        Stub.reset()
        Insider.Instance.reset()
    }

    private fun host() = activity.supportFragmentManager.findFragmentById(R.id.fragmentContainerView) as NavHostFragment
    /**
     * Gives the current destination's fragment view, or an empty View while that view is absent,
     * so lookups return null and a runUntil condition is false instead of throwing.
     */
    private fun screen(): View = host().childFragmentManager.primaryNavigationFragment!!.view ?: View(activity)
    private fun destination() = DeviceHost.currentDestination(activity)
    /**
     * The preferences file where the app keeps the logged-in user under LOGGED_IN_USER.
     */
    private fun prefs() = activity.getSharedPreferences("shared_preferences", Context.MODE_PRIVATE)

    /**
     * Sets the text directly, without key events or looper time; the next tap reads it.
     */
    private fun type(id: Int, text: String) = screen().findViewById<TextView>(id).setText(text)

    private fun tap(id: Int) {
        screen().findViewById<View>(id).performClick()
        // 300 ms of app time lets the click's navigation or request get under way.
        DeviceHost.runFor(300)
    }

    /** Taps [id] and waits for the answer: the latest dialog's title and message, then closes it. */
    private fun tapForDialog(id: Int): Pair<String, String> {
        // Taken before the click, so a dialog left over from an earlier step cannot end the wait.
        val before = ShadowDialog.getLatestDialog()
        screen().findViewById<View>(id).performClick()
        // The progress dialog (no title) comes first; the answer is the next dialog, with a title.
        assertTrue(DeviceHost.runUntil(8_000) {
            val latest = ShadowDialog.getLatestDialog()
            latest !== before && latest is AlertDialog && latest.isShowing &&
                !latest.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)?.text.isNullOrEmpty()
        })
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        val title = dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString()
        // A dialog without a message view gives an empty string, which the refusal checks compare
        // against.
        val message = dialog.findViewById<TextView>(android.R.id.message)?.text?.toString().orEmpty()
        dialog.dismiss()
        DeviceHost.runFor(100)
        return title to message
    }

    private fun string(id: Int) = activity.getString(id)

    /** Logged out, the profile tab offers the login; its button opens the login screen. */
    private fun openLogin() {
        // Waits up to 12 s of real time for Home, then picks the profile tab through the bottom
        // navigation.
        activity = DeviceHost.launch().get()
        assertTrue(DeviceHost.runUntil(12_000) { destination() == "homeFragment" })
        activity.findViewById<BottomNavigationView>(R.id.bottomNavigationView).selectedItemId = R.id.profileFragment
        assertTrue(DeviceHost.runUntil { destination() == "profileFragment" && screen().findViewById<View>(R.id.btnLogin)?.isShown == true })
        tap(R.id.btnLogin)
        assertTrue(DeviceHost.runUntil { destination() == "loginFragment" })
        assertEquals(View.GONE, activity.findViewById<View>(R.id.bottomNavigationView).visibility)
    }

    private fun openSignUp() {
        openLogin()
        tap(R.id.tvSignUp)
        assertTrue(DeviceHost.runUntil { destination() == "signUpFragment" })
    }

    @Test
    fun emailLoginStoresTheUserAndBothListsAndGoesHome() {
        openLogin()
        type(R.id.etEmail, "test@selsano.example")
        // The spaces around the password are dropped: the request body below carries it trimmed.
        type(R.id.etPassword, " secret1 ")
        tap(R.id.btnLogin)
        assertTrue(DeviceHost.runUntil(8_000) { destination() == "homeFragment" })

        // Exactly one login request was sent, with this exact body.
        assertEquals(listOf("""{"UserName":"test@selsano.example","Password":"secret1"}"""), Stub.requestBodies("/account/login"))
        val stored = JSONObject(prefs().getString("LOGGED_IN_USER", null)!!)
        assertEquals("u-1001", stored.getString("id"))
        assertEquals("Ayşe Yılmaz", stored.getString("fullName"))
        assertEquals("test@selsano.example", stored.getString("email"))
        // The login also fetched and stored both lists, with two entries each in Stub's answers.
        val spm = SharedPreferencesManager.newInstance(activity.application)
        assertEquals(2, spm.getFollowedContents()!!.size)
        assertEquals(2, spm.getSavedVideos()!!.size)
        // Insider receives the user's e-mail, id and name identifiers, a login attribute set to
        // true and a login event.
        val insiderUser = Insider.Instance.currentUser
        assertEquals("test@selsano.example", insiderUser.identifiers!!.email)
        assertEquals("u-1001", insiderUser.identifiers!!.userID)
        assertEquals("Ayşe Yılmaz", insiderUser.identifiers!!.customIdentifiers["fullName"])
        assertEquals(true, insiderUser.customAttributes["login"])
        assertTrue(Insider.Instance.taggedEventNames.contains("login"))
    }

    @Test
    fun loginRefusesBadInputAndAWrongPassword() {
        openLogin()
        // With both fields empty, the e-mail is checked first; the pair also pins the dialog title
        // that refusals use.
        assertEquals("Hata" to string(R.string.error_valid_email), tapForDialog(R.id.btnLogin))
        type(R.id.etEmail, "test@selsano")
        type(R.id.etPassword, "secret1")
        // An address with no dot after the @ fails the same check.
        assertEquals(string(R.string.error_valid_email), tapForDialog(R.id.btnLogin).second)
        type(R.id.etEmail, "test@selsano.example")
        type(R.id.etPassword, "   ")
        // A password made only of spaces counts as empty.
        assertEquals(string(R.string.error_empty_password), tapForDialog(R.id.btnLogin).second)
        assertTrue(Stub.requestBodies("/account/login").isEmpty())

        type(R.id.etPassword, "secret2")
        // The refusal (status error) comes on as a null message: an error dialog without text.
        assertEquals("Hata" to "", tapForDialog(R.id.btnLogin))
        // After the refusal the screen stays, nothing is stored and Insider's user stays logged
        // out.
        assertEquals("loginFragment", destination())
        assertNull(prefs().getString("LOGGED_IN_USER", null))
        assertFalse(Insider.Instance.currentUser.isLoggedIn)
    }

    @Test
    fun signUpShowsTheAgreementCreatesTheAccountAndItsLoginWorks() {
        openSignUp()
        val agreement = screen().findViewById<TextView>(R.id.tvCheckBoxLegalStatement)
        assertEquals("Üyelik Koşulları'nı okudum, kabul ediyorum.", agreement.text.toString())
        agreement.performClick()
        // The label's click opens WebViewDialogFragment as a child of the nav host; the extra 300
        // ms lets its view and WebView load.
        assertTrue(DeviceHost.runUntil { host().childFragmentManager.fragments.any { it is WebViewDialogFragment } })
        DeviceHost.runFor(300)
        val dialogFragment = host().childFragmentManager.fragments.first { it is WebViewDialogFragment } as WebViewDialogFragment
        val web = shadowOf(dialogFragment.requireView().findViewById<WebView>(R.id.webView))
        // Whichever loading method the fragment used is accepted; only the presence of the text is
        // checked.
        assertTrue((web.lastLoadDataWithBaseURL?.data ?: web.lastLoadData?.data).orEmpty().contains("Bu sözleşme uygulamaya üye olan"))
        dialogFragment.dismiss()
        DeviceHost.runFor(300)

        type(R.id.etEmail, "yeni@selsano.example")
        type(R.id.etPassword, "secret9")
        type(R.id.etPassword2, "secret9")
        // The box is ticked directly, because clicking its label opens the agreement instead.
        screen().findViewById<CheckBox>(R.id.checkBoxLegalStatement).isChecked = true
        // Success shows a dialog with its own title and message, sends one register request with
        // the typed fields and tags the start and success events; the app then returns to login.
        assertEquals("Başarılı" to string(R.string.signup_success_message), tapForDialog(R.id.btnSignUp))
        assertEquals(listOf("""{"Email":"yeni@selsano.example","Password":"secret9","ConfirmPassword":"secret9"}"""),
            Stub.requestBodies("/account/register"))
        assertTrue(Insider.Instance.taggedEventNames.containsAll(listOf("signup_started", "signup_success")))
        assertEquals("loginFragment", destination())

        // Logging in with the new account reaches Home and stores that account as the user.
        type(R.id.etEmail, "yeni@selsano.example")
        type(R.id.etPassword, "secret9")
        tap(R.id.btnLogin)
        assertTrue(DeviceHost.runUntil(8_000) { destination() == "homeFragment" })
        assertEquals("yeni@selsano.example", JSONObject(prefs().getString("LOGGED_IN_USER", null)!!).getString("email"))
    }

    @Test
    fun signUpChecksEachFieldInTurnAndARegisteredEmailIsRefused() {
        openSignUp()
        // Each row holds the e-mail, password, confirmation and expected message, ordered like the
        // checks so that a row fails only at its own check; the box stays unticked throughout.
        val checks = listOf(
            listOf("", "secret9", "secret9") to R.string.error_valid_email,
            listOf("yeni@selsano", "secret9", "secret9") to R.string.error_valid_email,
            listOf("yeni@selsano.example", "", "") to R.string.error_empty_password,
            listOf("yeni@selsano.example", "secret9", "secret8") to R.string.error_passwords_not_match,
            listOf("yeni@selsano.example", "secret9", " secret9 ") to R.string.error_accept_agreement,
        )
        // The last row's confirmation differs only by surrounding spaces, yet it reaches the
        // agreement check, so the passwords are matched after trimming.
        for ((fields, message) in checks) {
            type(R.id.etEmail, fields[0])
            type(R.id.etPassword, fields[1])
            type(R.id.etPassword2, fields[2])
            assertEquals(string(message), tapForDialog(R.id.btnSignUp).second)
        }
        // None of the rows produced a register request.
        assertTrue(Stub.requestBodies("/account/register").isEmpty())

        // Only the e-mail changes; the password fields keep the last row's values, which pass the
        // match check, and the already registered address is refused with an empty message.
        type(R.id.etEmail, "test@selsano.example")
        screen().findViewById<CheckBox>(R.id.checkBoxLegalStatement).isChecked = true
        assertEquals("Hata" to "", tapForDialog(R.id.btnSignUp))
        assertEquals("signUpFragment", destination())
    }

    @Test
    fun forgotPasswordSendsTheMailAndGoesBackToLogin() {
        openLogin()
        tap(R.id.tvForgotPassword)
        assertTrue(DeviceHost.runUntil { destination() == "forgotPasswordFragment" })
        // A partial address is refused on the device; an unknown one goes to the server and comes
        // back as an error dialog, and the screen stays in place.
        type(R.id.etEmail, "test@")
        assertEquals(string(R.string.error_valid_email), tapForDialog(R.id.btnSend).second)
        type(R.id.etEmail, "kimse@selsano.example")
        assertEquals("Hata", tapForDialog(R.id.btnSend).first)
        assertEquals("forgotPasswordFragment", destination())

        type(R.id.etEmail, "test@selsano.example")
        assertEquals("Başarılı" to string(R.string.forgotpassword_success_message), tapForDialog(R.id.btnSend))
        // Only the two well-formed addresses were posted, in order; after the success the app
        // returns to login.
        assertEquals(listOf("""{"Email":"kimse@selsano.example"}""", """{"Email":"test@selsano.example"}"""),
            Stub.requestBodies("/account/forgotpassword"))
        assertEquals("loginFragment", destination())
    }

    /**
     * Taps the screen's Facebook button: the SDK's login activity is started for a result; a
     * successful result is handed to the SDK (which keeps its token) and to the screen's callback,
     * which sends the Graph request for the user's data. Its answer, and the app's backend call
     * after it, need Facebook's servers, which cannot be reached here.
     */
    private fun facebookLoginHandsItsResultOn(buttonId: Int) {
        // With a token left from an earlier login the button would offer logging out of Facebook.
        AccessToken.setCurrentAccessToken(null)
        // tap also runs the looper, so the SDK's login activity has already been started.
        tap(buttonId)
        // The next intent the activity started for a result must target the SDK's own activity.
        val started = shadowOf(activity).nextStartedActivityForResult
        assertNotNull(started)
        assertEquals(FacebookActivity::class.java.name, started.intent.component!!.className)

        // The SDK's request is read back from the intent so that the built result matches it.
        val request = started.intent.getBundleExtra("com.facebook.LoginFragment:Request")!!.getParcelable<Parcelable>("request")!!
        // Issued for the app's Facebook id with e-mail and profile permissions, and it expires one
        // hour (3_600_000 ms) from now.
        val token = AccessToken("fb-token", string(R.string.facebook_app_id), "fb-user", listOf("email", "public_profile"),
            null, null, AccessTokenSource.WEB_VIEW, Date(System.currentTimeMillis() + 3_600_000), null, null)
        // The token result is built through the SDK's own factory, reached by reflection with
        // access switched on.
        val resultClass = Class.forName("com.facebook.login.LoginClient\$Result")
        val result = resultClass.getDeclaredMethod("createTokenResult", request.javaClass, AccessToken::class.java)
            .apply { isAccessible = true }.invoke(null, request, token) as Parcelable
        // The SDK logs the requests it sends: the callback's Graph request for the user's data shows.
        FacebookSdk.setIsDebugEnabled(true)
        FacebookSdk.addLoggingBehavior(LoggingBehavior.REQUESTS)
        ShadowLog.clear()
        // Delivered as if the SDK's activity had returned OK with the result under its result key.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK,
            Intent().putExtra("com.facebook.LoginFragment:Result", result))
        DeviceHost.runFor(500)
        assertEquals("fb-token", AccessToken.getCurrentAccessToken()?.token)
        // The callback's Graph request shows in the request log; its field list is URL-encoded,
        // with commas as %2C.
        assertTrue(DeviceHost.runUntil {
            ShadowLog.getLogs().any { it.tag == "FacebookSDK.Request" && it.msg.contains("/me?") &&
                it.msg.contains("fields=id%2Cfirst_name%2Clast_name%2Clink%2Cemail%2Cpicture") }
        })
    }

    @Test
    fun facebookLoginButtonIsJoinedToTheSdk() {
        openLogin()
        facebookLoginHandsItsResultOn(R.id.btnFacebook)
    }

    @Test
    fun facebookSignUpButtonIsJoinedToTheSdk() {
        openSignUp()
        // The sign-up screen's button follows the same path.
        facebookLoginHandsItsResultOn(R.id.btnLoginWithFacebook)
    }
}
