/*
 * Carries the four navigation arguments of the news screen and converts them to and from a Bundle
 * under the keys news, container, newsUrl and containerUrl. toBundle writes every key, null values
 * included, so a bundle it produced passes the presence checks in fromBundle. News and Content are
 * stored as Parcelable if their classes implement it, otherwise as Serializable, and a class that
 * is neither makes both directions throw UnsupportedOperationException.
 */
package selsano.view.ui.news.fragment

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import java.io.Serializable
import selsano.view.data.model.internal.common.Content
import selsano.view.data.model.internal.news.News

/**
 * All four values are nullable; which of them are non-null decides how the news screen loads.
 */
data class NewsFragmentArgs(
    val news: News?,
    val container: Content?,
    val newsUrl: String?,
    val containerUrl: String?,
) : NavArgs {

    @Suppress("UNCHECKED_CAST")
    fun toBundle(): Bundle {
        val result = Bundle()

        // The check is made on the class, not on the value, so a null news is still written as a
        // null entry under its key.
        if (Parcelable::class.java.isAssignableFrom(News::class.java)) {
            result.putParcelable("news", news as Parcelable?)
        } else if (Serializable::class.java.isAssignableFrom(News::class.java)) {
            result.putSerializable("news", news as Serializable?)
        } else {
            throw UnsupportedOperationException(News::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
        }

        if (Parcelable::class.java.isAssignableFrom(Content::class.java)) {
            result.putParcelable("container", container as Parcelable?)
        } else if (Serializable::class.java.isAssignableFrom(Content::class.java)) {
            result.putSerializable("container", container as Serializable?)
        } else {
            throw UnsupportedOperationException(Content::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
        }

        // putString stores null values too, so the key is present even when there is no URL.
        result.putString("newsUrl", newsUrl)

        result.putString("containerUrl", containerUrl)

        return result
    }

    companion object {

        @JvmStatic
        fun fromBundle(bundle: Bundle): NewsFragmentArgs {
            // The class loader is set before reading so that News and Content can be rebuilt from
            // the bundle.
            bundle.classLoader = NewsFragmentArgs::class.java.classLoader

            val news: News?

            if (!bundle.containsKey("news")) {
                // Every key is required but its value may be null; only a missing key throws.
                throw IllegalArgumentException("Required argument \"news\" is missing and does not have an android:defaultValue")
            } else {
                // Fails for a class that is neither Parcelable nor Serializable, before any value
                // is read.
                if (!Parcelable::class.java.isAssignableFrom(News::class.java) &&
                    !Serializable::class.java.isAssignableFrom(News::class.java)
                ) {
                    throw UnsupportedOperationException(News::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
                }

                // bundle.get returns whichever form was stored, and the nullable cast lets a
                // stored null through.
                news = bundle.get("news") as News?
            }

            val container: Content?

            if (!bundle.containsKey("container")) {
                throw IllegalArgumentException("Required argument \"container\" is missing and does not have an android:defaultValue")
            } else {
                if (!Parcelable::class.java.isAssignableFrom(Content::class.java) &&
                    !Serializable::class.java.isAssignableFrom(Content::class.java)
                ) {
                    throw UnsupportedOperationException(Content::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
                }

                container = bundle.get("container") as Content?
            }

            val newsUrl: String?

            if (!bundle.containsKey("newsUrl")) {
                throw IllegalArgumentException("Required argument \"newsUrl\" is missing and does not have an android:defaultValue")
            } else {
                // getString returns null for a stored null, which is how ready mode passes no URL.
                newsUrl = bundle.getString("newsUrl")
            }

            val containerUrl: String?

            if (!bundle.containsKey("containerUrl")) {
                throw IllegalArgumentException("Required argument \"containerUrl\" is missing and does not have an android:defaultValue")
            } else {
                containerUrl = bundle.getString("containerUrl")
            }

            // Argument order matches the constructor: item, container, then the two URLs.
            return NewsFragmentArgs(news, container, newsUrl, containerUrl)
        }
    }
}
