package selsano.view.ui.onboarding.login.fragment

import android.os.Bundle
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
import selsano.view.R
import selsano.view.ui.base.fragment.BaseFragment
import selsano.view.ui.onboarding.signup.fragment.SignUpFragmentDirections
import selsano.view.util.hideKeyboard

/**
 * Registers the Facebook login on the SDK's hidden [button], shared by the login and sign-up
 * screens: the SDK's result (handed to the returned CallbackManager from onActivityResult) is
 * completed with the "me" request and sent to the backend through [viewModel]; on success the
 * screen goes home. Errors arrive through viewModel.errorMessage.
 */
internal fun BaseFragment.registerFacebookLogin(button: LoginButton, viewModel: LoginViewModel): CallbackManager {
    // The SDK's LoginManager (behind registerCallback) needs the SDK started; the sign-up screen
    // does not start it itself.
    @Suppress("DEPRECATION")
    if (!FacebookSdk.isInitialized()) FacebookSdk.sdkInitialize(requireContext().applicationContext)
    val callbackManager = CallbackManager.Factory.create()
    button.registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
        override fun onSuccess(loginResult: LoginResult) {
            val request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken()) { _, response ->
                val jsonObject = response?.jsonObject ?: return@newMeRequest

                val fbId = jsonObject.optString("id")
                val firstName = jsonObject.optString("first_name")
                val lastName = jsonObject.optString("last_name")
                val email = jsonObject.optString("email")

                showProgressDialog()
                viewModel.facebookLogin(fbId, email, firstName, lastName).observe(viewLifecycleOwner) {
                    hideProgressDialog()
                    requireView().findViewById<TextInputEditText>(R.id.etEmail).hideKeyboard()
                    findNavController().navigate(SignUpFragmentDirections.toHomeFragment())
                }
            }

            val parameters = Bundle()
            parameters.putString("fields", "id,first_name,last_name,link,email,picture")
            request.parameters = parameters
            request.executeAsync()
        }

        override fun onCancel() {
        }

        override fun onError(exception: FacebookException) {
        }
    })
    return callbackManager
}
