/*
 * Runs the login screen: email and password login, Facebook login, and links to sign-up,
 * forgot-password and close. onViewCreated wires every listener and the shared error observer,
 * then jumps straight to the profile if a user is already stored. Each login path shows a progress
 * dialog and calls LoginViewModel, which returns a fresh LiveData. Success arrives through that
 * LiveData and navigates home, while failure arrives through the view model's errorMessage, which
 * hides the dialog and shows the error. Facebook results come back through onActivityResult into
 * the CallbackManager created in setListeners.
 */
package selsano.view.ui.onboarding.login.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.FacebookSdk
import com.facebook.GraphRequest
import com.facebook.login.LoginResult
import com.facebook.login.widget.LoginButton
import com.google.android.material.textfield.TextInputEditText
import com.useinsider.insider.Insider
import selsano.view.R
import selsano.view.ui.base.fragment.BaseFragment
import selsano.view.ui.onboarding.signup.fragment.SignUpFragmentDirections
import selsano.view.util.OmegaCenterIconButton
import selsano.view.util.hideKeyboard
import selsano.view.util.isValidEmail
import selsano.view.util.lifecycleActivity
import selsano.view.util.setEnterKeyCallback
import selsano.view.util.trimmedText

class LoginFragment : BaseFragment() {
    /**
     * Scoped to this fragment, so the errorMessage observed here and the LiveData returned by each
     * login call come from the same view model instance.
     */
    private val viewModel: LoginViewModel by viewModels()
    /**
     * Stays null until setListeners runs, so an activity result arriving earlier is passed only to
     * super.
     */
    private var callbackManager: CallbackManager? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View
        = inflater.inflate(R.layout.fragment_login, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        logScreen("giris-yap")

        setSoftInputModeResize()
        hideBottomNav()
        setListeners()
        observeError()

        // This runs after the listeners and the error observer are set up, so the fragment is
        // fully wired even when it leaves at once for a stored user.
        if (viewModel.getLoggedInUser() != null) {
            navigateProfile()
        }
    }


    private fun navigateProfile() {
        findNavController().navigate(R.id.profileFragment)
    }

    private fun setListeners() {
        // The SDK is initialised before the CallbackManager is created and registered on the
        // LoginButton below.
        FacebookSdk.sdkInitialize(this.lifecycleActivity)

        callbackManager = CallbackManager.Factory.create()
        val loginButton = requireView().findViewById<LoginButton>(R.id.facebook_login_button)
        loginButton.registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
            override fun onSuccess(loginResult: LoginResult) {
                // After the SDK login succeeds, a Graph "me" request reads the profile with the
                // new token; a response without a JSON body ends the callback with no backend
                // call.
                val request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken()) { _, response ->
                    val jsonObject = response?.jsonObject ?: return@newMeRequest

                    // Each field falls back to an empty string when the response lacks it, so a
                    // user who withheld email is sent to the backend with email "".
                    var fb_id = ""
                    if (jsonObject.has("id")) fb_id = jsonObject.getString("id")

                    var first_name = ""
                    if (jsonObject.has("first_name")) first_name = jsonObject.getString("first_name")

                    var last_name = ""
                    if (jsonObject.has("last_name")) last_name = jsonObject.getString("last_name")

                    var email = ""
                    if (jsonObject.has("email")) email = jsonObject.getString("email")


                    // The dialog is closed either in onChanged below or by observeError when the
                    // backend reports a failure.
                    showProgressDialog()
                    // Bound to viewLifecycleOwner, so the observer is removed when the view is
                    // destroyed.
                    viewModel.facebookLogin(fb_id,email,first_name,last_name).observe(
                        viewLifecycleOwner, object : Observer<Boolean> {
                        override fun onChanged(success: Boolean) {
                            hideProgressDialog()
                            val etEmail =
                                requireView().findViewById<TextInputEditText>(R.id.etEmail)

                            etEmail.hideKeyboard()
                            findNavController().navigate(SignUpFragmentDirections.toHomeFragment())
                        }
                    })
                }

                val parameters = Bundle()
                // Limits the Graph response to these fields; only id, names and email are read
                // above.
                parameters.putString("fields", "id,first_name,last_name,link,email,picture")
                request.parameters = parameters
                request.executeAsync()
            }

            override fun onCancel() {
            }

            override fun onError(exception: FacebookException) {

            }
        })

        // Pressing Enter in the password field goes through the same click handler and validation
        // as the login button.
        requireView().findViewById<TextInputEditText>(R.id.etPassword).setEnterKeyCallback {
            requireView().findViewById<Button>(R.id.btnLogin).callOnClick()
        }
        requireView().findViewById<Button>(R.id.btnLogin).setOnClickListener {
            login()
        }

        requireView().findViewById<OmegaCenterIconButton>(R.id.btnFacebook).setOnClickListener {
            facebookLogin()
        }

        requireView().findViewById<ImageView>(R.id.imgCloseLogin).setOnClickListener {
            lifecycleActivity?.onBackPressed()
        }

        requireView().findViewById<TextView>(R.id.tvForgotPassword).setOnClickListener {
            // popBackStack(id, false) returns true and leaves that screen on top when it is
            // already in the back stack; only otherwise is a new copy pushed, so the stack never
            // holds two of it.
            if (!findNavController().popBackStack(R.id.forgotPasswordFragment, false))
                findNavController().navigate(LoginFragmentDirections.toForgotPasswordFragment())
        }

        requireView().findViewById<TextView>(R.id.tvSignUp).setOnClickListener {
            if (!findNavController().popBackStack(R.id.signUpFragment, false))
                findNavController().navigate(LoginFragmentDirections.toSignUpFragment())
        }


    }

    // The custom Facebook button forwards its click to the SDK's LoginButton
    private fun facebookLogin(){
        // Permissions and the host fragment are set before the simulated click, so the SDK asks
        // for email and delivers its result to this fragment's onActivityResult.
        requireView().findViewById<LoginButton>(R.id.facebook_login_button).setPermissions(listOf("email", "public_profile"))
        requireView().findViewById<LoginButton>(R.id.facebook_login_button).setFragment(this)
        requireView().findViewById<LoginButton>(R.id.facebook_login_button).performClick()
    }

    private fun login() {
        val email = requireView().findViewById<TextInputEditText>(R.id.etEmail).trimmedText()
        // The checks run in order and only the first failure is shown, e.g. an invalid email with
        // an empty password reports only the email error.
        if (!email.isValidEmail())
            showError(getString(R.string.error_valid_email))
        else if (requireView().findViewById<TextInputEditText>(R.id.etPassword).trimmedText().isEmpty())
            showError(getString(R.string.error_empty_password))
        else {
            showProgressDialog()
            // Both fields are read again and trimmed, so the values sent match the ones validated.
            viewModel.login(requireView().findViewById<TextInputEditText>(R.id.etEmail).trimmedText(), requireView().findViewById<TextInputEditText>(R.id.etPassword).trimmedText()).observe(
                viewLifecycleOwner, object : Observer<Boolean> {
                    override fun onChanged(success: Boolean) {
                        hideProgressDialog()
                        val etEmail =
                            requireView().findViewById<TextInputEditText>(R.id.etEmail)

                        etEmail.hideKeyboard()
                        findNavController().navigate(SignUpFragmentDirections.toHomeFragment())

                        // Runs only on success, after navigation is requested, recording a login
                        // event and a boolean attribute on the current user.
                        Insider.Instance.tagEvent("login").build()
                        Insider.Instance.currentUser.setCustomAttributeWithBoolean("login",true)
                    }
                })
        }
    }

    // Hands the Facebook login result back to the SDK callback
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Passes the result to the Facebook SDK first, which triggers the FacebookCallback
        // registered in setListeners.
        callbackManager?.onActivityResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * One observer serves both login paths; each posted error closes the progress dialog and shows
     * the message.
     */
    private fun observeError() = with(viewModel.errorMessage) {
        observe(viewLifecycleOwner, object : Observer<String?> {
            override fun onChanged(errorMessage: String?) {
                hideProgressDialog()
                showError(errorMessage)
            }
        })
    }
}
