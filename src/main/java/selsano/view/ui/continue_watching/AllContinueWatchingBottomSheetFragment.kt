/*
 * A bottom sheet offering Cancel and Delete that reports the chosen option to a listener as the
 * string "Cancel" or "Delete". The listener is attached only through newInstance and kept in a
 * plain field, not in the arguments. If the system recreates this fragment, the field is not
 * restored, and the safe calls then make taps do nothing.
 */
package selsano.view.ui.continue_watching

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatTextView

import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import selsano.view.R

class AllContinueWatchingBottomSheetFragment : BottomSheetDialogFragment() {

  private var mListener: ItemClickListener? = null

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                            savedInstanceState: Bundle?): View? {
    return inflater.inflate(
      R.layout.layout_bottom_sheet_options, container,
      false
    )
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    setUpView()
  }

  private fun setUpView() {
    requireView().apply {
      findViewById<AppCompatTextView>(R.id.tvCancel).setOnClickListener {
        // Cancel does not close the sheet itself; the listener is responsible for dismissing it.
        mListener?.onItemClick("Cancel")
      }
      findViewById<AppCompatTextView>(R.id.tvDeleteItem).setOnClickListener {
        // The sheet is dismissed before the listener runs. Allowing state loss lets the dismiss go
        // through even after the host has saved its state.
        dismissAllowingStateLoss()
        mListener?.onItemClick("Delete")
      }
    }
  }

  companion object {
    @JvmStatic
    fun newInstance(
        bundle: Bundle,
        listener: ItemClickListener
    ): AllContinueWatchingBottomSheetFragment {
      val newFragment = AllContinueWatchingBottomSheetFragment()
      newFragment.mListener = listener
      newFragment.arguments = bundle
      return newFragment
    }
  }

  interface ItemClickListener {
    /**
     * Receivers match on these exact strings, so renaming one here breaks their handling.
     */
    fun onItemClick(type: String)
  }
}
