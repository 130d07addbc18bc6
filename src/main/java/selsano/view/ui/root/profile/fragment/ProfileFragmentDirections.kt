/*
 * Builds the navigation requests the profile screen can issue, each pairing a destination action
 * id with the arguments that destination reads. The companion factories are the only way in: two
 * of them wrap their inputs in private data classes, whose getArguments packs the values into a
 * Bundle under fixed string keys when navigation asks for it. Each object argument is stored as
 * Parcelable or Serializable, chosen by checking the declared class at runtime. The settings, live
 * and search requests carry no arguments, and the last two reuse actions defined on the main
 * graph.
 */
package selsano.view.ui.root.profile.fragment

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import java.io.Serializable
import selsano.view.MainNavigationGraphDirections
import selsano.view.R
import selsano.view.data.model.internal.common.Content
import selsano.view.data.model.internal.common.Video

/**
 * The private constructor means no instance is ever made; callers use only the companion
 * functions.
 */
class ProfileFragmentDirections private constructor() {
    private data class ToContentDetailFragment(
        val content: Content
    ) : NavDirections {
        override fun getActionId(): Int = R.id.toContentDetailFragment

        @Suppress("CAST_NEVER_SUCCEEDS")
        override fun getArguments(): Bundle {
            val result = Bundle()
            // The check looks at the declared Content class, not the runtime object, and tries
            // Parcelable first, so a class implementing both interfaces is stored as Parcelable.
            if (Parcelable::class.java.isAssignableFrom(Content::class.java)) {
                result.putParcelable("content", this.content as Parcelable)
            } else if (Serializable::class.java.isAssignableFrom(Content::class.java)) {
                result.putSerializable("content", this.content as Serializable)
            } else {
                // This fails when getArguments is called, not when the direction object is built.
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

        @Suppress("CAST_NEVER_SUCCEEDS")
        override fun getArguments(): Bundle {
            val result = Bundle()
            if (Parcelable::class.java.isAssignableFrom(Content::class.java)) {
                // Content is nullable here; a null value passes the nullable cast and is stored as
                // null under "content".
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
            // Video arrays go straight in as Parcelable arrays, and a null array is stored as
            // null.
            result.putParcelableArray("episodes", this.episodes)
            result.putParcelableArray("specialClips", this.specialClips)
            result.putParcelableArray("trailers", this.trailers)
            // When the caller omits duration, the receiver gets 0.
            result.putInt("duration", this.duration)
            return result
        }
    }

    companion object {
        fun toContentDetailFragment(content: Content): NavDirections = ToContentDetailFragment(content)

        fun toVideoFragment(
            content: Content?,
            video: Video,
            episodes: Array<Video>?,
            specialClips: Array<Video>?,
            trailers: Array<Video>?,
            duration: Int = 0
        ): NavDirections = ToVideoFragment(
            content,
            video,
            episodes,
            specialClips,
            trailers, duration
        )

        /**
         * An action-only direction returns an empty Bundle, so the settings screen gets no
         * arguments.
         */
        fun toSettingsFragment(): NavDirections = ActionOnlyNavDirections(R.id.toSettingsFragment)

        fun toLiveFragment(): NavDirections = MainNavigationGraphDirections.toLiveFragment()

        fun toSearchFragment(): NavDirections = MainNavigationGraphDirections.toSearchFragment()
    }
}
