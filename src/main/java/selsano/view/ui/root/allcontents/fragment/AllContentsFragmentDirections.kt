/*
 * Builds the navigation actions that lead out of the all-contents screen. The live and search
 * actions are forwarded to the main graph's shared actions. The detail action wraps a Content in a
 * private NavDirections whose Bundle holds it under the "content" key.
 */
package selsano.view.ui.root.allcontents.fragment

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import java.io.Serializable
import selsano.view.MainNavigationGraphDirections
import selsano.view.R
import selsano.view.data.model.internal.common.Content

class AllContentsFragmentDirections private constructor() {
  private data class ToContentDetailFragment(
    val content: Content
  ) : NavDirections {
    override fun getActionId(): Int = R.id.toContentDetailFragment

    override fun getArguments(): Bundle {
      val result = Bundle()
      // The check runs on Content's class at runtime, so a Content that is neither Parcelable nor
      // Serializable compiles but throws UnsupportedOperationException only when the arguments are
      // read.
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
    fun toLiveFragment(): NavDirections = MainNavigationGraphDirections.toLiveFragment()

    fun toSearchFragment(): NavDirections = MainNavigationGraphDirections.toSearchFragment()

    fun toContentDetailFragment(content: Content): NavDirections =
        ToContentDetailFragment(content)
  }
}
