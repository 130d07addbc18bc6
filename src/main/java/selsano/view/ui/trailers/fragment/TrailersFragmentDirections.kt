/*
 * Builds the navigation actions available from the trailers screen. The video player action packs
 * its arguments into a Bundle, while the live and search actions reuse the main graph's shared
 * actions. Callers reach these only through the companion functions, since the outer constructor
 * and the action class are private.
 */
package selsano.view.ui.trailers.fragment

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import java.io.Serializable
import selsano.view.MainNavigationGraphDirections
import selsano.view.R
import selsano.view.data.model.internal.common.Content
import selsano.view.data.model.internal.common.Video

class TrailersFragmentDirections private constructor() {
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
      // The Parcelable check comes before the Serializable check. It tests the class rather than
      // the value, so a null content is still stored under its key as null.
      if (Parcelable::class.java.isAssignableFrom(Content::class.java)) {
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
      // The three optional arrays are written even when null, so the key exists and the receiver
      // reads null rather than a missing argument.
      result.putParcelableArray("episodes", this.episodes)
      result.putParcelableArray("specialClips", this.specialClips)
      result.putParcelableArray("trailers", this.trailers)
      // duration is 0 when the caller omits it and is written every time.
      result.putInt("duration", this.duration)
      return result
    }
  }

  companion object {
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
}
