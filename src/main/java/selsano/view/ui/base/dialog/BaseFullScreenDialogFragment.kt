/*
 * Base for full-screen dialogs: subclasses supply a layout and may override onBackPressed.
 * onCreate sets the style, onCreateView inflates the layout, and onCreateDialog routes the Back
 * key.
 */
package selsano.view.ui.base.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.fragment.app.DialogFragment
import selsano.view.R

/**
 * A dialog that fills the screen with the layout of [getLayoutResId]; Back goes to [onBackPressed].
 */
abstract class BaseFullScreenDialogFragment : DialogFragment() {

    @LayoutRes
    abstract fun getLayoutResId(): Int

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style has to be set here, before onCreateDialog builds the dialog, or it does not
        // apply.
        setStyle(STYLE_NORMAL, R.style.FullScreenDialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(getLayoutResId(), container, false)

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        super.onCreateDialog(savedInstanceState).apply {
            // Back is consumed on both ACTION_DOWN and ACTION_UP, so the dialog's default Back
            // handling never runs, and onBackPressed fires once per press, on release. Other keys
            // return false.
            setOnKeyListener { _, keyCode, event ->
                if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
                    onBackPressed()
                    true
                } else keyCode == KeyEvent.KEYCODE_BACK
            }
        }

    /**
     * Override this to intercept Back; the default just dismisses.
     */
    open fun onBackPressed() {
        dismiss()
    }
}
