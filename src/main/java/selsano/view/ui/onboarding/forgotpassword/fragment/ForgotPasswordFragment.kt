/*
 * Asks the backend to send a password-reset email for the address the user types. Setup on view
 * creation runs in a fixed order: log the screen, set resize input mode, hide the bottom
 * navigation, wire the three buttons, then observe errors. Sending validates the email locally
 * first. It then shows a progress dialog and observes the view model's result. Both the success
 * path and the error path hide the dialog. Every route back to login first tries to pop to an
 * existing loginFragment.
 */
package selsano.view.ui.onboarding.forgotpassword.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import com.google.android.material.textfield.TextInputEditText
import selsano.view.R
import selsano.view.ui.base.fragment.BaseFragment
import selsano.view.util.isValidEmail
import selsano.view.util.trimmedText

class ForgotPasswordFragment : BaseFragment() {

  private val viewModel: ForgotPasswordViewModel by viewModels()

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
      savedInstanceState: Bundle?): View? {
    return inflater.inflate(R.layout.fragment_forgotpassword, container, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    logScreen("sifremi-unuttum")
    setSoftInputModeResize()
    hideBottomNav()
    setListeners()
    observeError()
  }

  private fun setListeners() {
    view!!.findViewById<Button>(R.id.btnSend).setOnClickListener {
      sendForgotPasswordEmail()
    }
    view!!.findViewById<TextView>(R.id.tvContinueWithoutLogin).setOnClickListener {
      // The inclusive pop removes loginFragment as well, so skipping login leaves the whole login
      // flow.
      findNavController().popBackStack(R.id.loginFragment, true)
    }
    view!!.findViewById<TextView>(R.id.tvLogin).setOnClickListener {
      // popBackStack returns false when loginFragment is not on the back stack, and only then is a
      // new login screen pushed.
      if (!findNavController().popBackStack(R.id.loginFragment, false)) {
        findNavController().navigate(ForgotPasswordFragmentDirections.toLoginFragment())
      }
    }
  }

  private fun sendForgotPasswordEmail() {
    val email = view!!.findViewById<TextInputEditText>(R.id.etEmail).trimmedText()
    if (!email.isValidEmail()) {
      showError(getString(R.string.error_valid_email))
    } else {
      showProgressDialog()
      viewModel.forgotPassword(view!!.findViewById<TextInputEditText>(R.id.etEmail).trimmedText())
        .observe(viewLifecycleOwner) {
          hideProgressDialog()
          showSuccessMessage(getString(R.string.forgotpassword_success_message))
          if (!findNavController().popBackStack(R.id.loginFragment, false)) {
            findNavController().navigate(ForgotPasswordFragmentDirections.toLoginFragment())
          }
        }
    }
  }

  private fun observeError() {
    // Registered once per view, this observer also closes the progress dialog opened by a failed
    // send.
    viewModel.errorMessage.observe(viewLifecycleOwner) {
      hideProgressDialog()
      showError(it)
    }
  }
}
