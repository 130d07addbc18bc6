/*
 * Builds the navigation actions that leave the news screen. Search and live destinations are
 * delegated to the main graph's shared directions. The content-detail action is a private data
 * class that carries one Content under the "content" key.
 */
package selsano.view.ui.news.fragment

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import java.io.Serializable
import selsano.view.MainNavigationGraphDirections
import selsano.view.R
import selsano.view.data.model.internal.common.Content

class NewsFragmentDirections private constructor() {
  companion object {
    public fun toSearchFragment(): NavDirections = MainNavigationGraphDirections.toSearchFragment()

    public fun toLiveFragment(): NavDirections = MainNavigationGraphDirections.toLiveFragment()

    /**
     * Wraps the content in a fresh ToContentDetailFragment, so it reaches the detail screen
     * through getArguments.
     */
    public fun toContentDetailFragment(content: Content): NavDirections =
        ToContentDetailFragment(content)

    private data class ToContentDetailFragment(
      public val content: Content
    ) : NavDirections {
      override public fun getActionId(): Int =
          R.id.toContentDetailFragment

      override public fun getArguments(): Bundle {
          val result = Bundle()
          // Picks the Bundle encoding at runtime from Content's class: Parcelable is checked
          // first, Serializable second. If Content implements neither, the call throws instead of
          // navigating with no argument.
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
  }
}
