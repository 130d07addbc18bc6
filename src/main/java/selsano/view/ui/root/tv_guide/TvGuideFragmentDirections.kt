/*
 * Navigation directions from the TV guide screen. A content-detail direction packs its Content
 * into a Bundle under the "content" key, choosing Parcelable or Serializable at runtime. The other
 * two factories return a plain action and a delegated global action.
 */
package selsano.view.ui.root.tv_guide

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import java.io.Serializable
import selsano.view.MainNavigationGraphDirections
import selsano.view.R
import selsano.view.data.model.internal.common.Content

/**
 * The private constructor leaves the companion factories as the only way to get directions.
 */
class TvGuideFragmentDirections private constructor() {
  private data class ToContentDetailFragment(
      val content: Content
  ) : NavDirections {
    override fun getActionId(): Int = R.id.toContentDetailFragment

    override fun getArguments(): Bundle {
      val result = Bundle()
      // Parcelable is checked first, so a Content implementing both is stored as Parcelable.
      if (Parcelable::class.java.isAssignableFrom(Content::class.java)) {
        result.putParcelable("content", this.content as Parcelable)
      } else if (Serializable::class.java.isAssignableFrom(Content::class.java)) {
        result.putSerializable("content", this.content as Serializable)
      } else {
        // Thrown from getArguments, so it fails when the navigation happens, not when the
        // direction is built.
        throw UnsupportedOperationException(Content::class.java.getName() +
            " must implement Parcelable or Serializable or must be an Enum.")
      }
      return result
    }
  }

  companion object {
    /**
     * Delegates to the graph-wide search action instead of defining its own.
     */
    fun toSearchFragment(): NavDirections =
        MainNavigationGraphDirections.toSearchFragment()

    fun toLiveFragment(): NavDirections = ActionOnlyNavDirections(R.id.toLiveFragment)

    fun toContentDetailFragment(content: Content): NavDirections = ToContentDetailFragment(
        content)
  }
}
