/*
 * Drives the email sign-up screen and a Facebook sign-in shortcut through two view models. Form
 * input is checked here in a fixed order before SignUpViewModel sends it, and a positive result
 * returns the user to login. Errors from either view model reach an observer that also hides the
 * progress dialog. Facebook sign-in runs through the SDK LoginButton, a Graph request for the
 * profile and LoginViewModel, then navigates home. All observers use viewLifecycleOwner, so they
 * stop when the view is destroyed.
 */
package selsano.view.ui.onboarding.signup.fragment

import android.content.Intent
import android.os.Bundle
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.login.LoginResult
import com.facebook.login.widget.LoginButton
import com.google.android.material.textfield.TextInputEditText
import com.useinsider.insider.Insider
import selsano.view.R
import selsano.view.ui.base.fragment.BaseFragment
import selsano.view.ui.common.dialog.WebViewDialogFragment
import selsano.view.ui.onboarding.login.fragment.LoginViewModel
import selsano.view.util.OmegaCenterIconButton
import selsano.view.util.isValidEmail
import selsano.view.util.lifecycleActivity
import selsano.view.util.setEnterKeyCallback
import selsano.view.util.trimmedText
import selsano.view.util.extension.getCompatColor

class SignUpFragment : BaseFragment() {

    private val viewModel: SignUpViewModel by viewModels()
    /**
     * viewModels() scopes this to the fragment, so it is a separate instance from the one the
     * login screen holds; only the Facebook path uses it.
     */
    private val loginViewModel: LoginViewModel by viewModels()
    /**
     * One instance per fragment, shared by the LoginButton registration in setListeners and by
     * onActivityResult.
     */
    private val callbackManager = CallbackManager.Factory.create()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_signup, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        logScreen("kayit-ol")
        setSoftInputModeResize()
        hideBottomNav()
        // Each of these steps calls requireView, so they can only run from here, after the view
        // exists.
        setViews()
        setListeners()
        observeError()
    }

    private fun setViews() {
        setLegalStatementTextView()
    }

    private fun setListeners() {
        // Enter on the password field goes through the sign-up button's own listener, so both
        // paths run the same validation and analytics tag.
        requireView().findViewById<TextInputEditText>(R.id.etPassword).setEnterKeyCallback {
            requireView().findViewById<Button>(R.id.btnSignUp).callOnClick()
        }

        requireView().findViewById<Button>(R.id.btnSignUp).setOnClickListener {
            signUp()
            // The tag is sent on every tap, even when signUp stops at a validation error.
            Insider.Instance.tagEvent("signup_started").build()
        }

        // The whole label opens the statements, not only the coloured part set in
        // setLegalStatementTextView.
        requireView().findViewById<TextView>(R.id.tvCheckBoxLegalStatement).setOnClickListener {
            showLegalStatements()
        }

        // As on the login screen: the SDK's result comes to this callback, which logs in to the
        // backend with the Facebook user's data.
        requireView().findViewById<LoginButton>(R.id.facebook_login_button_signup).registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
            override fun onSuccess(loginResult: LoginResult) {
                // Fetches the listed profile fields with the new token; if the JSON is null, the
                // callback returns before any progress dialog is shown.
                GraphRequest.newMeRequest(loginResult.accessToken) { json, _ ->
                    json ?: return@newMeRequest
                    showProgressDialog()
                    loginViewModel.facebookLogin(json.optString("id"), json.optString("email"), json.optString("first_name"), json.optString("last_name"))
                        .observe(viewLifecycleOwner) {
                            hideProgressDialog()
                            findNavController().navigate(SignUpFragmentDirections.toHomeFragment())
                        }
                }.apply { parameters = Bundle().apply { putString("fields", "id,first_name,last_name,link,email,picture") } }.executeAsync()
            }

            override fun onCancel() {}

            override fun onError(exception: FacebookException) {}
        })
        // Registered once per view rather than once per attempt, so repeated logins do not stack
        // observers.
        loginViewModel.errorMessage.observe(viewLifecycleOwner) {
            hideProgressDialog()
            showError(it)
        }

        // Sets the permissions on the SDK button and forwards the click to it; setFragment makes
        // the SDK start its login from this fragment, so the result comes back to onActivityResult
        // here.
        requireView().findViewById<OmegaCenterIconButton>(R.id.btnLoginWithFacebook).setOnClickListener {
            requireView().findViewById<LoginButton>(R.id.facebook_login_button_signup).setPermissions(listOf("email", "public_profile"))
            requireView().findViewById<LoginButton>(R.id.facebook_login_button_signup).setFragment(this)
            requireView().findViewById<LoginButton>(R.id.facebook_login_button_signup).performClick()
        }

        requireView().findViewById<ImageView>(R.id.imgCloseSignUp).setOnClickListener {
            lifecycleActivity?.onBackPressed()
        }
        requireView().findViewById<TextView>(R.id.tvLogin).setOnClickListener {
            navigateToLogin()
        }
    }

    private fun showLegalStatements() {
        // The dialog is hidden either by the text observer or by observeError if the request
        // fails; each tap starts a new request with its own LiveData.
        showProgressDialog()

        viewModel.getLegalStatementsText().observe(viewLifecycleOwner) { htmlText ->
            hideProgressDialog()
            logScreen("üyelik-kosullari")
            WebViewDialogFragment.newInstance(htmlText, null).show(parentFragmentManager)
        }
    }

    private fun setLegalStatementTextView() {
        val linkSubstring = getString(R.string.signup_legalstatement_terms_label)
        val fullText = getString(R.string.signup_legalstatement_full_text, linkSubstring)

        val legalStatementText = SpannableString(fullText)
        // Example: if the label is 12 characters long and starts at index 20 of the full text, the
        // coloured span covers indices 20 up to 32, exclusive.
        val linkStart = fullText.indexOf(linkSubstring)
        val linkEnd = linkStart + linkSubstring.length
        legalStatementText.setSpan(
            ForegroundColorSpan(requireContext().getCompatColor(R.color.cornflowerBlue)),
            linkStart,
            linkEnd,
            0
        )

        requireView().findViewById<TextView>(R.id.tvCheckBoxLegalStatement).text = legalStatementText
    }

    private fun signUp() {
        // Only the first failing check is reported, in this order: email, empty password,
        // mismatch, unchecked box. The mismatch check compares trimmed text, so spaces at the
        // start or end of either field are ignored.
        when {
            !requireView().findViewById<TextInputEditText>(R.id.etEmail).trimmedText().isValidEmail() -> {
                showError(getString(R.string.error_valid_email))
            }
            requireView().findViewById<TextInputEditText>(R.id.etPassword).trimmedText().isEmpty() -> {
                showError(getString(R.string.error_empty_password))
            }
            requireView().findViewById<TextInputEditText>(R.id.etPassword).trimmedText() != requireView().findViewById<TextInputEditText>(R.id.etPassword2).trimmedText() -> {
                showError(getString(R.string.error_passwords_not_match))
            }
            !requireView().findViewById<CheckBox>(R.id.checkBoxLegalStatement).isChecked -> {
                showError(getString(R.string.error_accept_agreement))
            }
            else -> {
                showProgressDialog()
                // The returned LiveData only ever receives true, so this observer runs only on
                // success; failures arrive through observeError.
                viewModel.signUp(requireView().findViewById<TextInputEditText>(R.id.etEmail).trimmedText(),
                    requireView().findViewById<TextInputEditText>(R.id.etPassword).trimmedText(),
                    requireView().findViewById<TextInputEditText>(R.id.etPassword2).trimmedText()).observe(viewLifecycleOwner) {
                    hideProgressDialog()
                    showSuccessMessage(getString(R.string.signup_success_message))
                    Insider.Instance.tagEvent("signup_success").build()
                    navigateToLogin()
                }
            }
        }
    }

    /**
     * Both the sign-up request and the legal-statement request post to this same errorMessage, so
     * this one observer handles failures from either.
     */
    private fun observeError() = viewModel.errorMessage.observe(viewLifecycleOwner) {
        hideProgressDialog()
        showError(it)
    }

    // Hands the Facebook login result back to the SDK callback
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        callbackManager.onActivityResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
    }

    private fun navigateToLogin() {
        // popBackStack returns true when loginFragment is on the stack, and pops back to it while
        // keeping it; only otherwise is a new login destination pushed through the action.
        if (!findNavController().popBackStack(R.id.loginFragment, false)) {
            findNavController().navigate(SignUpFragmentDirections.toLoginFragment())
        }
    }

    private fun navigateToBeforeLogin() {
        findNavController().popBackStack(R.id.loginFragment, true)
    }
}
