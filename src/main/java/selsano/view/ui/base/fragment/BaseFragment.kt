/*
 * Base class for the app's fragments that adds shared screen setup and dialogs. Each new view
 * resets the screen: it hides the activity's progress, sets the keyboard to pan mode and shows the
 * bottom navigation. Subclasses that need other settings must change them after calling super. The
 * bottom-nav and progress helpers go through the host activity, while the fragment owns the
 * progress and message dialogs itself.
 */
package selsano.view.ui.base.fragment

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
import android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import selsano.view.R
import selsano.view.ui.MainActivity
import selsano.view.util.extension.createMessageDialog
import selsano.view.util.lifecycleActivity
import selsano.view.util.extension.createProgressDialog
import selsano.view.util.manager.GtmManager

abstract class BaseFragment : Fragment() {
    /**
     * Built on first use, so a fragment that never calls show or hide never creates one. Because
     * it uses requireContext, that first use must happen while the fragment is attached.
     */
    private val progressDialog : AlertDialog by lazy {
        requireContext().createProgressDialog()
    }

    /**
     * Runs for every new view, including when a fragment comes back from the back stack, so these
     * defaults are applied again each time.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        hideProgress()
        setSoftInputModePan()
        showBottomNav()
    }

    protected fun setSoftInputModeResize() {
        requireActivity().window.setSoftInputMode(SOFT_INPUT_ADJUST_RESIZE)
    }

    protected fun setSoftInputModePan() {
        requireActivity().window.setSoftInputMode(SOFT_INPUT_ADJUST_PAN)
    }
    /**
     * The cast throws ClassCastException unless the host is MainActivity, and the other three host
     * helpers below rely on the same cast.
     */
    protected fun showBottomNav() {
        (lifecycleActivity as MainActivity).showBottomNav()
    }
    protected fun hideBottomNav() {
        (lifecycleActivity as MainActivity).hideBottomNav()
    }

    protected fun showProgress() {
        (lifecycleActivity as MainActivity).showProgress()
    }

    fun hideProgress() {
        (lifecycleActivity as MainActivity).hideProgress()
    }

    fun showProgressDialog() {
        progressDialog.show()
    }

    fun hideProgressDialog() {
        progressDialog.dismiss()
    }

    fun showMessage(message : String?) {
        val builder = android.app.AlertDialog.Builder(requireActivity())
        builder.setTitle("Kanal D")
        builder.setMessage(message)
        builder.setPositiveButton("Tamam", null)
        builder.show()
    }

    /**
     * A null message is shown as empty text. The title and button come from string resources,
     * whereas showMessage uses fixed literals.
     */
    fun showError(message: String?) {
        requireContext().createMessageDialog(
            message = message.orEmpty(),
            positiveButtonText = getString(R.string.okay),
            title = getString(R.string.error)
        ).show()
    }

    fun showSuccessMessage(message: String?) {
        requireContext().createMessageDialog(
            message = message.orEmpty(),
            positiveButtonText = getString(R.string.okay),
            title = getString(R.string.success)
        ).show()
    }

    /**
     * Nulls are dropped before joining, so logScreen("Home", null, "Detail") logs "Home-Detail".
     */
    fun logScreen(vararg params: String?) {
        val screenName = params.filterNotNull().joinToString("-")
        GtmManager.logScreen(
            context = requireContext(),
            screenName = screenName
        )
    }
}
