/*
 * Builds the navigation actions that leave the search screen, each pairing an action id with an
 * argument Bundle. The companion's factory functions wrap their parameters in private
 * NavDirections data classes. The Bundle is only assembled when getArguments is called, which
 * picks, for each argument type, whether to store it as Parcelable or Serializable. The live and
 * search routes are passed through to MainNavigationGraphDirections rather than defined here.
 */
package selsano.view.ui.search.fragment

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import java.io.Serializable
import selsano.view.MainNavigationGraphDirections
import selsano.view.R
import selsano.view.data.model.internal.common.Content
import selsano.view.data.model.internal.common.Video

/**
 * The constructor is private, so the class serves only as a namespace reached through its
 * companion.
 */
class SearchFragmentDirections private constructor() {
  companion object {
    fun toContentDetailFragment(content: Content): NavDirections =
        ToContentDetailFragment(content)

    /**
     * duration defaults to 0 and is stored as given under "duration"; the three arrays may be null
     * and are passed through unchanged.
     */
    fun toVideoFragment(
      content: Content?,
      video: Video,
      episodes: Array<Video>?,
      specialClips: Array<Video>?,
      trailers: Array<Video>?,
      duration: Int = 0
    ): NavDirections = ToVideoFragment(content, video, episodes, specialClips, trailers, duration)

    fun toLiveFragment(): NavDirections = MainNavigationGraphDirections.toLiveFragment()

    fun toSearchFragment(): NavDirections = MainNavigationGraphDirections.toSearchFragment()
  }

  /**
   * Being a data class, two instances holding equal content compare equal.
   */
  private data class ToContentDetailFragment(
    val content: Content
  ) : NavDirections {
    override fun getActionId(): Int = R.id.toContentDetailFragment

    override fun getArguments(): Bundle {
        val result = Bundle()
        // The check is made on the declared class, not on the instance, so every call takes the
        // same branch; Parcelable is chosen when a type implements both interfaces.
        if (Parcelable::class.java.isAssignableFrom(Content::class.java)) {
          result.putParcelable("content", this.content as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(Content::class.java)) {
          result.putSerializable("content", this.content as Serializable)
        } else {
          // Reached only when Content implements neither interface, so the failure surfaces when
          // getArguments is called, not when the directions object is built.
          throw UnsupportedOperationException(Content::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        return result
      }
  }

  private data class ToVideoFragment(
    val content: Content?,
    val video: Video,
    val episodes: Array<Video>?,
    val specialClips: Array<Video>?,
    val trailers: Array<Video>?,
    val duration: Int = 0
  ) : NavDirections {
    override fun getActionId(): Int = R.id.toVideoFragment

    override fun getArguments(): Bundle {
        val result = Bundle()
        if (Parcelable::class.java.isAssignableFrom(Content::class.java)) {
          // The nullable casts let a null content through, so null is stored under "content"
          // instead of an exception being thrown.
          result.putParcelable("content", this.content as Parcelable?)
        } else if (Serializable::class.java.isAssignableFrom(Content::class.java)) {
          result.putSerializable("content", this.content as Serializable?)
        } else {
          throw UnsupportedOperationException(Content::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        if (Parcelable::class.java.isAssignableFrom(Video::class.java)) {
          result.putParcelable("video", this.video as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(Video::class.java)) {
          result.putSerializable("video", this.video as Serializable)
        } else {
          throw UnsupportedOperationException(Video::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        // A null array is stored as a null value under its key.
        result.putParcelableArray("episodes", this.episodes)
        result.putParcelableArray("specialClips", this.specialClips)
        result.putParcelableArray("trailers", this.trailers)
        result.putInt("duration", this.duration)
        return result
      }
  }
}
