/*
 * Builds the navigation actions that leave the all-continue-watching screen. A private data class
 * carries the video-playback arguments, packs them into a Bundle in getArguments and names the
 * graph action in getActionId. Callers never construct it directly: they get it as a plain
 * NavDirections from the companion factory. The two other companion methods hand back the main
 * graph's global live and search actions unchanged.
 */
package selsano.view.ui.continue_watching

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import java.io.Serializable
import selsano.view.MainNavigationGraphDirections
import selsano.view.R
import selsano.view.data.model.internal.common.Content
import selsano.view.data.model.internal.common.Video

class AllContinueWatchingFragmentDirections private constructor() {
  private data class ActionAllContinueWatchingFragmentToVideoFragment(
    public val content: Content?,
    public val video: Video,
    public val episodes: Array<Video>?,
    public val specialClips: Array<Video>?,
    public val trailers: Array<Video>?,
    public val duration: Int = 0
  ) : NavDirections {
    /**
     * Content and video are stored according to the interface their declared class implements,
     * checked at runtime with Parcelable tried first; a class with neither makes this throw
     * UnsupportedOperationException.
     */
    public override fun getArguments(): Bundle {
      val result = Bundle()
      // The test looks at the class, not the value, so a null content still goes through
      // putParcelable and is stored as null under "content".
      if (Parcelable::class.java.isAssignableFrom(Content::class.java)) {
        result.putParcelable("content", this.content as Parcelable?)
      } else if (Serializable::class.java.isAssignableFrom(Content::class.java)) {
        result.putSerializable("content", this.content as Serializable?)
      } else {
        throw UnsupportedOperationException(Content::class.java.name +
            " must implement Parcelable or Serializable or must be an Enum.")
      }
      if (Parcelable::class.java.isAssignableFrom(Video::class.java)) {
        result.putParcelable("video", this.video as Parcelable?)
      } else if (Serializable::class.java.isAssignableFrom(Video::class.java)) {
        result.putSerializable("video", this.video as Serializable?)
      } else {
        throw UnsupportedOperationException(Video::class.java.name +
            " must implement Parcelable or Serializable or must be an Enum.")
      }
      // A null array is stored as null under its key, so the receiving side must allow missing
      // episodes, specialClips or trailers.
      result.putParcelableArray("episodes", this.episodes)
      result.putParcelableArray("specialClips", this.specialClips)
      result.putParcelableArray("trailers", this.trailers)
      // Duration is 0 when the caller leaves it out of the factory call.
      result.putInt("duration", this.duration)
      return result
    }

    public override fun getActionId(): Int = R.id.action_allContinueWatchingFragment_to_videoFragment
  }

  public companion object {
    public fun actionAllContinueWatchingFragmentToVideoFragment(
      content: Content?,
      video: Video,
      episodes: Array<Video>?,
      specialClips: Array<Video>?,
      trailers: Array<Video>?,
      duration: Int = 0
    ): NavDirections = ActionAllContinueWatchingFragmentToVideoFragment(content, video, episodes,
        specialClips, trailers, duration)

    /**
     * These delegate to the main graph's global actions, so the action ids and arguments come from
     * MainNavigationGraphDirections.
     */
    public fun toLiveFragment(): NavDirections = MainNavigationGraphDirections.toLiveFragment()

    public fun toSearchFragment(): NavDirections = MainNavigationGraphDirections.toSearchFragment()
  }
}
