/*
 * Builds the navigation requests that leave the content detail screen. Each private data class
 * pairs one action id with its arguments and packs them into a Bundle under fixed string keys only
 * when getArguments is called. Callers never build these classes directly; they go through the
 * companion factory functions and hand the returned NavDirections to a navigation controller. The
 * live and search routes are passed on to MainNavigationGraphDirections instead of being defined
 * here.
 */
package selsano.view.ui.contentdetail.fragment

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import java.io.Serializable
import selsano.view.MainNavigationGraphDirections
import selsano.view.R
import selsano.view.data.model.internal.actor.Actor
import selsano.view.data.model.internal.common.Content
import selsano.view.data.model.internal.common.Video
import selsano.view.data.model.internal.detail.ContentInfo
import selsano.view.data.model.internal.news.News
import selsano.view.data.model.internal.photogallery.PhotoGallery

/**
 * The private constructor means no instance exists; the class serves only as a namespace for its
 * companion object.
 */
public class ContentDetailFragmentDirections private constructor() {
  /**
   * Carries a non-null ContentInfo, so the "contentInfo" key always holds an object.
   */
  private data class ToContentInfoFragment(
    val contentInfo: ContentInfo
  ) : NavDirections {
    override fun getActionId(): Int = R.id.toContentInfoFragment

    override fun getArguments(): Bundle {
        val result = Bundle()
        // The check looks at the declared class, not at the runtime object, so the same branch is
        // taken on every call. Parcelable is tested first, so a type that implements both
        // interfaces is stored as a Parcelable.
        if (Parcelable::class.java.isAssignableFrom(ContentInfo::class.java)) {
            result.putParcelable("contentInfo", this.contentInfo as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(ContentInfo::class.java)) {
            result.putSerializable("contentInfo", this.contentInfo as Serializable)
        } else {
            // This is only thrown when getArguments runs, that is, at navigation time, not when
            // the directions object is built.
            throw UnsupportedOperationException(ContentInfo::class.java.name +
                    " must implement Parcelable or Serializable or must be an Enum.")
        }
        return result
      }
  }

  /**
   * Same packing scheme as ToContentInfoFragment, with a single non-null Actor under the key
   * "actor".
   */
  private data class ToActorFragment(
    val actor: Actor
  ) : NavDirections {
    override fun getActionId(): Int = R.id.toActorFragment

    override fun getArguments(): Bundle {
        val result = Bundle()
        if (Parcelable::class.java.isAssignableFrom(Actor::class.java)) {
            result.putParcelable("actor", this.actor as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(Actor::class.java)) {
            result.putSerializable("actor", this.actor as Serializable)
        } else {
            throw UnsupportedOperationException(Actor::class.java.name +
                    " must implement Parcelable or Serializable or must be an Enum.")
        }
        return result
      }
  }

  /**
   * Every field is nullable, so a caller can pass an already loaded News and container or just
   * their URLs. Nothing here checks that at least one of them is set.
   */
  private data class ToNewsFragment(
    val news: News?,
    val container: Content?,
    val newsUrl: String?,
    val containerUrl: String?
  ) : NavDirections {
    override fun getActionId(): Int = R.id.toNewsFragment

    override fun getArguments(): Bundle {
        val result = Bundle()
        if (Parcelable::class.java.isAssignableFrom(News::class.java)) {
            // The cast to a nullable type lets a null news through, so the "news" key is still
            // written, holding null.
            result.putParcelable("news", this.news as Parcelable?)
        } else if (Serializable::class.java.isAssignableFrom(News::class.java)) {
            result.putSerializable("news", this.news as Serializable?)
        } else {
            throw UnsupportedOperationException(News::class.java.name +
                    " must implement Parcelable or Serializable or must be an Enum.")
        }
        // The container is checked separately from the news, so each of the two types may use a
        // different put method.
        if (Parcelable::class.java.isAssignableFrom(Content::class.java)) {
            result.putParcelable("container", this.container as Parcelable?)
        } else if (Serializable::class.java.isAssignableFrom(Content::class.java)) {
            result.putSerializable("container", this.container as Serializable?)
        } else {
            throw UnsupportedOperationException(Content::class.java.name +
                    " must implement Parcelable or Serializable or must be an Enum.")
        }
        // putString also writes null values, so both URL keys are always present in the Bundle.
        result.putString("newsUrl", this.newsUrl)
        result.putString("containerUrl", this.containerUrl)
        return result
      }
  }

  /**
   * Carries either a loaded gallery or its URL, with both allowed to be null.
   */
  private data class ToPhotoGalleryFragment(
    val photoGallery: PhotoGallery?,
    val photoGalleryUrl: String?
  ) : NavDirections {
    override fun getActionId(): Int = R.id.toPhotoGalleryFragment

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
  }

  /**
   * Only video is required. If duration is left out, it defaults to 0 both here and in the
   * factory.
   */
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
        // The three lists go in through putParcelableArray, which relies on Video being
        // Parcelable. A null array is stored as a null value under its key, not left out.
        result.putParcelableArray("episodes", this.episodes)
        result.putParcelableArray("specialClips", this.specialClips)
        result.putParcelableArray("trailers", this.trailers)
        // The duration is written on every call, so a receiver reading "duration" gets 0 whenever
        // the caller left it out.
        result.putInt("duration", this.duration)
        return result
      }
  }

  /**
   * These factories are the public entry points. Each one copies its arguments into a private data
   * class, so two calls with equal arguments produce equal directions objects.
   */
  public companion object {
    public fun toContentInfoFragment(contentInfo: ContentInfo): NavDirections =
        ToContentInfoFragment(contentInfo)

    public fun toActorFragment(actor: Actor): NavDirections = ToActorFragment(actor)

    public fun toNewsFragment(
      news: News?,
      container: Content?,
      newsUrl: String?,
      containerUrl: String?
    ): NavDirections = ToNewsFragment(news, container, newsUrl, containerUrl)

    public fun toPhotoGalleryFragment(photoGallery: PhotoGallery?, photoGalleryUrl: String?):
        NavDirections = ToPhotoGalleryFragment(photoGallery, photoGalleryUrl)

    public fun toVideoFragment(
      content: Content?,
      video: Video,
      episodes: Array<Video>?,
      specialClips: Array<Video>?,
      trailers: Array<Video>?,
      duration: Int = 0
    ): NavDirections = ToVideoFragment(content, video, episodes, specialClips, trailers, duration)

    /**
     * Passes through to the global action, so the returned directions carry the action id that
     * MainNavigationGraphDirections defines, not one that belongs to this screen.
     */
    public fun toLiveFragment(): NavDirections = MainNavigationGraphDirections.toLiveFragment()

    public fun toSearchFragment(): NavDirections = MainNavigationGraphDirections.toSearchFragment()
  }
}
