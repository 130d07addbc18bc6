/*
 * Offers the navigation actions available from the video screen. The private constructor leaves
 * only the companion factories. One factory builds a local action that carries a Content under the
 * key content, and the other two delegate to the main graph's global actions.
 */
package selsano.view.ui.video.fragment

import android.os.Bundle
import android.os.Parcelable

import androidx.navigation.NavDirections

import java.io.Serializable

import selsano.view.MainNavigationGraphDirections
import selsano.view.R
import selsano.view.data.model.internal.common.Content

class VideoFragmentDirections private constructor() {
    /**
     * Kept private so callers see only the NavDirections interface returned by the factory.
     */
    private data class ToContentDetailFragment(val content: Content) : NavDirections {
        override fun getActionId(): Int = R.id.toContentDetailFragment

        override fun getArguments(): Bundle {
            val result = Bundle()
            // This makes the same runtime choice as VideoFragmentArgs, but content is non-null
            // here, so the casts drop the nullable marker.
            if (Parcelable::class.java.isAssignableFrom(Content::class.java)) {
                result.putParcelable("content", this.content as Parcelable)
            } else {
                if (!Serializable::class.java.isAssignableFrom(Content::class.java)) {
                    throw UnsupportedOperationException(Content::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
                }

                result.putSerializable("content", this.content as Serializable)
            }

            return result
        }
    }

    companion object {
        fun toContentDetailFragment(content: Content): NavDirections =
            ToContentDetailFragment(content)

        fun toLiveFragment() = MainNavigationGraphDirections.toLiveFragment()

        fun toSearchFragment() = MainNavigationGraphDirections.toSearchFragment()
    }
}
