/*
 * Builds the navigation actions LiveFragment uses: one to the content detail screen that carries a
 * Content argument under the key "content", and two that just hand back the main graph's own
 * actions to the live and search screens.
 */
package selsano.view.ui.live.fragment

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import java.io.Serializable
import selsano.view.MainNavigationGraphDirections
import selsano.view.R
import selsano.view.data.model.internal.common.Content

class LiveFragmentDirections private constructor() {
  private data class ToContentDetailFragment(
    val content: Content
  ) : NavDirections {
    override fun getActionId(): Int = R.id.toContentDetailFragment

    override fun getArguments(): Bundle {
      val result = Bundle()
      // Content's type is checked at run time, Parcelable first, then Serializable; a Content that
      // is neither throws here when the arguments are built, not when toContentDetailFragment
      // creates the action.
      if (Parcelable::class.java.isAssignableFrom(Content::class.java)) {
        result.putParcelable("content", this.content as Parcelable)
      } else if (Serializable::class.java.isAssignableFrom(Content::class.java)) {
        result.putSerializable("content", this.content as Serializable)
      } else {
        throw UnsupportedOperationException(Content::class.java.name +
            " must implement Parcelable or Serializable or must be an Enum.")
      }
      return result
    }
  }

  companion object {
    fun toContentDetailFragment(content: Content): NavDirections = ToContentDetailFragment(content)

    fun toLiveFragment(): NavDirections = MainNavigationGraphDirections.toLiveFragment()

    fun toSearchFragment(): NavDirections = MainNavigationGraphDirections.toSearchFragment()
  }
}
