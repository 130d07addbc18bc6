/*
 * Shows an HTML string in a full-screen dialog with a title bar and a close button. newInstance
 * puts the HTML and the optional title into the fragment arguments. onViewCreated reads them back
 * to fill the title and load the WebView with spacing_16 padding. The close button dismisses the
 * dialog, while back first walks back through the WebView's own history.
 */
package selsano.view.ui.common.dialog

import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentManager
import selsano.view.R
import selsano.view.ui.base.dialog.BaseFullScreenDialogFragment
import selsano.view.util.extension.setupAndLoadHtml

class WebViewDialogFragment : BaseFullScreenDialogFragment() {

    /**
     * Both come from the arguments set by newInstance, so a dialog recreated by the system keeps
     * them.
     */
    private val html: String get() = requireArguments().getString("html").orEmpty()
    private val title: String? get() = requireArguments().getString("title")

    override fun getLayoutResId(): Int = R.layout.dialogfragment_webview

    companion object {

        /**
         * A null title is stored as is, and the title view then shows no text.
         */
        fun newInstance(html: String, title: String?): WebViewDialogFragment {
            val fragment = WebViewDialogFragment()
            fragment.arguments = bundleOf("html" to html, "title" to title)
            return fragment
        }

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setViews()
        setListeners()
    }

    private fun setViews() {
        requireView().findViewById<TextView>(R.id.tvTitle).text = title
        val padding = resources.getDimensionPixelSize(R.dimen.spacing_16)
        requireView().findViewById<WebView>(R.id.webView).setupAndLoadHtml(html, padding)
    }

    private fun setListeners() {
        requireView().findViewById<ImageView>(R.id.imgBtnClose).setOnClickListener {
            dismiss()
        }
    }

    /**
     * The tag is the class's simple name, so every instance of this dialog is added under the same
     * tag.
     */
    fun show(fragmentManager: FragmentManager) {
        super.show(fragmentManager, javaClass.simpleName)
    }

    override fun onBackPressed() {
        // Back only dismisses once the WebView has no earlier page, such as after the first load
        // or after going back to it.
        if (requireView().findViewById<WebView>(R.id.webView).canGoBack()){
            requireView().findViewById<WebView>(R.id.webView).goBack()
        }else{
            dismiss()
        }
    }
}
