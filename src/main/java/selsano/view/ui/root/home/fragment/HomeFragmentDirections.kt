/*
 * Builds the navigation directions that lead away from the home screen. Each companion factory
 * wraps its arguments in a private NavDirections data class. That class's getActionId names the
 * navigation action, and its getArguments packs the values into a new Bundle under fixed string
 * keys. Destinations with no arguments use ActionOnlyNavDirections, which carries only the action
 * id. NavController.navigate accepts any of these objects and reads both the id and the Bundle, so
 * each key must match the name the receiving destination reads.
 */
package selsano.view.ui.root.home.fragment

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import java.io.Serializable
import selsano.view.R
import selsano.view.data.model.internal.common.Content
import selsano.view.data.model.internal.common.Video
import selsano.view.data.model.internal.detail.ContentInfo
import selsano.view.data.model.internal.home.TrailerContainer
import selsano.view.data.model.internal.news.News
import selsano.view.data.model.internal.photogallery.PhotoGallery

/**
 * The private constructor prevents instances, so the companion functions are the only entry
 * points.
 */
class HomeFragmentDirections private constructor() {
  /**
   * Data class equality compares arrays by reference. Two ToTrailersFragment values built from
   * separate arrays holding the same trailers are therefore not equal.
   */
  private data class ToTrailersFragment(
    val trailers: Array<TrailerContainer>,
    val selectedTrailerContainerIndex: Int
  ) : NavDirections {
    /**
     * A fresh Bundle is built on every call. The selected index is not checked against the array,
     * so index 3 with two trailers is passed through unchanged.
     */
    override fun getArguments(): Bundle {
      val result = Bundle()
      result.putParcelableArray("trailers", this.trailers)
      result.putInt("selectedTrailerContainerIndex", this.selectedTrailerContainerIndex)
      return result
    }

    override fun getActionId(): Int = R.id.toTrailersFragment
  }

  private data class ToContentDetailFragment(
    val content: Content
  ) : NavDirections {
    override fun getArguments(): Bundle {
      val result = Bundle()
      // The check runs against the declared class, not the instance, so every call takes the same
      // branch. If Content were neither Parcelable nor Serializable, the exception would surface
      // when getArguments runs, not when the factory is called.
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

    override fun getActionId(): Int = R.id.toContentDetailFragment
  }

  /**
   * duration defaults to 0, matching the default on the companion factory.
   */
  private data class ToVideoFragment(
    val content: Content?,
    val video: Video,
    val episodes: Array<Video>?,
    val specialClips: Array<Video>?,
    val trailers: Array<Video>?,
    val duration: Int = 0
  ) : NavDirections {
    override fun getArguments(): Bundle {
      val result = Bundle()
      if (Parcelable::class.java.isAssignableFrom(Content::class.java)) {
        // The nullable cast lets a null content be stored as a null entry under "content" instead
        // of failing the cast. The key is always present.
        result.putParcelable("content", this.content as Parcelable?)
      } else if (Serializable::class.java.isAssignableFrom(Content::class.java)) {
        result.putSerializable("content", this.content as Serializable?)
      } else {
        throw UnsupportedOperationException(Content::class.java.name +
            " must implement Parcelable or Serializable or must be an Enum.")
      }
      // Unlike content, video is non-null, so a missing video is rejected at compile time rather
      // than reaching the Bundle.
      if (Parcelable::class.java.isAssignableFrom(Video::class.java)) {
        result.putParcelable("video", this.video as Parcelable)
      } else if (Serializable::class.java.isAssignableFrom(Video::class.java)) {
        result.putSerializable("video", this.video as Serializable)
      } else {
        throw UnsupportedOperationException(Video::class.java.name +
            " must implement Parcelable or Serializable or must be an Enum.")
      }
      // Each of the three Video arrays may be null, and a null array is stored under its key as
      // null. An empty array is stored as an empty array, so the receiver can tell the two cases
      // apart.
      result.putParcelableArray("episodes", this.episodes)
      result.putParcelableArray("specialClips", this.specialClips)
      result.putParcelableArray("trailers", this.trailers)
      result.putInt("duration", this.duration)
      return result
    }

    override fun getActionId(): Int = R.id.toVideoFragment
  }

  private data class ToNewsFragment(
    val news: News?,
    val container: Content?,
    val newsUrl: String?,
    val containerUrl: String?
  ) : NavDirections {
    /**
     * All four values are nullable, and nothing here requires that either the News object or its
     * URL be supplied. A call with four nulls still yields a Bundle with four null entries.
     */
    override fun getArguments(): Bundle {
      val result = Bundle()
      if (Parcelable::class.java.isAssignableFrom(News::class.java)) {
        result.putParcelable("news", this.news as Parcelable?)
      } else if (Serializable::class.java.isAssignableFrom(News::class.java)) {
        result.putSerializable("news", this.news as Serializable?)
      } else {
        throw UnsupportedOperationException(News::class.java.name +
            " must implement Parcelable or Serializable or must be an Enum.")
      }
      // The container uses the same Content class check as the other builders, under its own key
      // "container".
      if (Parcelable::class.java.isAssignableFrom(Content::class.java)) {
        result.putParcelable("container", this.container as Parcelable?)
      } else if (Serializable::class.java.isAssignableFrom(Content::class.java)) {
        result.putSerializable("container", this.container as Serializable?)
      } else {
        throw UnsupportedOperationException(Content::class.java.name +
            " must implement Parcelable or Serializable or must be an Enum.")
      }
      result.putString("newsUrl", this.newsUrl)
      result.putString("containerUrl", this.containerUrl)
      return result
    }

    override fun getActionId(): Int = R.id.toNewsFragment
  }

  private data class ToPhotoGalleryFragment(
    val photoGallery: PhotoGallery?,
    val photoGalleryUrl: String?
  ) : NavDirections {
    /**
     * The gallery object and its URL are independent and both optional. The Bundle always holds
     * both keys, possibly with null values.
     */
    override fun getArguments(): Bundle {
      val result = Bundle()
      if (Parcelable::class.java.isAssignableFrom(PhotoGallery::class.java)) {
        result.putParcelable("photoGallery", this.photoGallery as Parcelable?)
      } else if (Serializable::class.java.isAssignableFrom(PhotoGallery::class.java)) {
        result.putSerializable("photoGallery", this.photoGallery as Serializable?)
      } else {
        throw UnsupportedOperationException(PhotoGallery::class.java.name +
            " must implement Parcelable or Serializable or must be an Enum.")
      }
      result.putString("photoGalleryUrl", this.photoGalleryUrl)
      return result
    }

    override fun getActionId(): Int = R.id.toPhotoGalleryFragment
  }

  private data class ToProfileFragment(
    val initialTabIndex: Int = 0
  ) : NavDirections {
    /**
     * With the default, the Bundle carries initialTabIndex 0, so the key is present even when the
     * caller gives no index.
     */
    override fun getArguments(): Bundle {
      val result = Bundle()
      result.putInt("initialTabIndex", this.initialTabIndex)
      return result
    }

    override fun getActionId(): Int = R.id.toProfileFragment
  }

  private data class ToContentInfoFragment(
    val contentInfo: ContentInfo
  ) : NavDirections {
    override fun getArguments(): Bundle {
      val result = Bundle()
      // ContentInfo is non-null here, so only the class-based Parcelable or Serializable choice
      // can cause a failure.
      if (Parcelable::class.java.isAssignableFrom(ContentInfo::class.java)) {
        result.putParcelable("contentInfo", this.contentInfo as Parcelable)
      } else if (Serializable::class.java.isAssignableFrom(ContentInfo::class.java)) {
        result.putSerializable("contentInfo", this.contentInfo as Serializable)
      } else {
        throw UnsupportedOperationException(ContentInfo::class.java.name +
            " must implement Parcelable or Serializable or must be an Enum.")
      }
      return result
    }

    override fun getActionId(): Int = R.id.toContentInfoFragment
  }

  /**
   * Each factory returns the NavDirections interface, so callers never see the private classes.
   * The argument defaults are repeated here so callers can omit them.
   */
  companion object {
    public fun toTrailersFragment(trailers: Array<TrailerContainer>,
        selectedTrailerContainerIndex: Int): NavDirections = ToTrailersFragment(trailers,
            selectedTrailerContainerIndex)

    public fun toContentDetailFragment(content: Content): NavDirections =
        ToContentDetailFragment(content)

    public fun toVideoFragment(
      content: Content?,
      video: Video,
      episodes: Array<Video>?,
      specialClips: Array<Video>?,
      trailers: Array<Video>?,
      duration: Int = 0
    ): NavDirections = ToVideoFragment(content, video, episodes, specialClips, trailers, duration)

    /**
     * The Bundle from ActionOnlyNavDirections is empty, so the live destination gets only the
     * action id.
     */
    public fun toLiveFragment(): NavDirections = ActionOnlyNavDirections(R.id.toLiveFragment)

    public fun toNewsFragment(
      news: News?,
      container: Content?,
      newsUrl: String?,
      containerUrl: String?
    ): NavDirections = ToNewsFragment(news, container, newsUrl, containerUrl)

    public fun toPhotoGalleryFragment(photoGallery: PhotoGallery?, photoGalleryUrl: String?):
        NavDirections = ToPhotoGalleryFragment(photoGallery, photoGalleryUrl)

    public fun toProfileFragment(initialTabIndex: Int = 0): NavDirections =
        ToProfileFragment(initialTabIndex)

    /**
     * Like the live route, this carries no arguments, only the search action id.
     */
    public fun toSearchFragment(): NavDirections = ActionOnlyNavDirections(R.id.toSearchFragment)

    public fun toContentInfoFragment(contentInfo: ContentInfo): NavDirections =
        ToContentInfoFragment(contentInfo)

    /**
     * This route also has no arguments, so no private class is needed for it.
     */
    public fun toAllContinueWatchingFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.toAllContinueWatchingFragment)
  }
}
