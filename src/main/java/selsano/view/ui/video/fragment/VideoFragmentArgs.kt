/*
 * Carries the video screen's navigation arguments. toBundle writes each property under a fixed
 * string key and fromBundle reads the same keys back, so the two must stay in step. Reading is
 * strict: every key except duration must be present. Content and the three arrays may hold null,
 * but video must be non-null. Content and Video go through a runtime check that picks the
 * Parcelable or Serializable path and throws UnsupportedOperationException when neither applies.
 */
package selsano.view.ui.video.fragment

import android.os.Bundle
import android.os.Parcelable

import androidx.navigation.NavArgs

import java.io.Serializable

import selsano.view.data.model.internal.common.Content
import selsano.view.data.model.internal.common.Video

/**
 * The array properties are arrays, so the generated equals and hashCode compare them by reference,
 * not by contents.
 */
data class VideoFragmentArgs(
    val content: Content?,
    val video: Video,
    val episodes: Array<Video>?,
    val specialClips: Array<Video>?,
    val trailers: Array<Video>?,
    val duration: Int = 0
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        // The branch depends only on Content's class, so it takes the same path on every call. A
        // null content is still written, which keeps the key present for fromBundle.
        if (Parcelable::class.java.isAssignableFrom(Content::class.java)) {
            result.putParcelable("content", this.content as Parcelable?)
        } else {
            if (!Serializable::class.java.isAssignableFrom(Content::class.java)) {
                throw UnsupportedOperationException(Content::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
            }

            result.putSerializable("content", this.content as Serializable?)
        }

        if (Parcelable::class.java.isAssignableFrom(Video::class.java)) {
            result.putParcelable("video", this.video as Parcelable)
        } else {
            if (!Serializable::class.java.isAssignableFrom(Video::class.java)) {
                throw UnsupportedOperationException(Video::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
            }

            result.putSerializable("video", this.video as Serializable)
        }

        // Passing Array<Video> here requires Video to be Parcelable. A null array is still stored
        // under its key, which satisfies the presence check on read.
        result.putParcelableArray("episodes", this.episodes)
        result.putParcelableArray("specialClips", this.specialClips)
        result.putParcelableArray("trailers", this.trailers)
        result.putInt("duration", this.duration)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): VideoFragmentArgs {
            // This is set before any read so that custom Parcelable values unparcel with the app's
            // class loader.
            bundle.classLoader = VideoFragmentArgs::class.java.classLoader
            val __content: Content?
            if (!bundle.containsKey("content")) {
                throw IllegalArgumentException("Required argument \"content\" is missing and does not have an android:defaultValue")
            } else {
                if (!Parcelable::class.java.isAssignableFrom(Content::class.java) && !Serializable::class.java.isAssignableFrom(
                        Content::class.java
                    )
                ) {
                    throw UnsupportedOperationException(Content::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
                }

                // The untyped get covers both write paths, and a stored null yields a null
                // content.
                __content = bundle.get("content") as Content?
            }

            val __video: Video?
            if (!bundle.containsKey("video")) {
                throw IllegalArgumentException("Required argument \"video\" is missing and does not have an android:defaultValue")
            } else {
                if (!Parcelable::class.java.isAssignableFrom(Video::class.java) && !Serializable::class.java.isAssignableFrom(
                        Video::class.java
                    )
                ) {
                    throw UnsupportedOperationException(Video::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
                }

                __video = bundle.get("video") as Video?
                if (__video == null) {
                    throw IllegalArgumentException("Argument \"video\" is marked as non-null but was passed a null value.")
                }
            }

            val __episodes: Array<Video>?
            if (!bundle.containsKey("episodes")) {
                throw IllegalArgumentException("Required argument \"episodes\" is missing and does not have an android:defaultValue")
            } else {
                // getParcelableArray returns a Parcelable array, which is rebuilt element by
                // element into Array<Video>. A non-Video element throws ClassCastException.
                __episodes =
                    bundle.getParcelableArray("episodes")?.map { it as Video }?.toTypedArray()
            }

            val __specialClips: Array<Video>?
            if (!bundle.containsKey("specialClips")) {
                throw IllegalArgumentException("Required argument \"specialClips\" is missing and does not have an android:defaultValue")
            } else {
                __specialClips =
                    bundle.getParcelableArray("specialClips")?.map { it as Video }?.toTypedArray()
            }

            val __trailers: Array<Video>?
            if (!bundle.containsKey("trailers")) {
                throw IllegalArgumentException("Required argument \"trailers\" is missing and does not have an android:defaultValue")
            } else {
                __trailers =
                    bundle.getParcelableArray("trailers")?.map { it as Video }?.toTypedArray()
            }

            // Duration is the only optional key. A bundle without it yields 0, the same as the
            // constructor default.
            val __duration: Int = if (bundle.containsKey("duration")) {
                bundle.getInt("duration")
            } else {
                0
            }

            return VideoFragmentArgs(__content, __video, __episodes, __specialClips, __trailers, __duration)
        }
    }
}
