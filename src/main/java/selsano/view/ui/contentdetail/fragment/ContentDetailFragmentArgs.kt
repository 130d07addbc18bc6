/*
 * Carries one required Content argument for navigation: toBundle stores it under the "content" key
 * as a Parcelable or Serializable, and fromBundle reads it back, throwing when the key is absent
 * or null.
 */
package selsano.view.ui.contentdetail.fragment

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import java.io.Serializable
import selsano.view.data.model.internal.common.Content

data class ContentDetailFragmentArgs(
    val content: Content
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        // The check uses the declared class, so Content's type decides the branch, not the runtime
        // value; Parcelable is tried before Serializable.
        if (Parcelable::class.java.isAssignableFrom(Content::class.java)) {
            result.putParcelable("content", this.content as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(Content::class.java)) {
            result.putSerializable("content", this.content as Serializable)
        } else {
            throw UnsupportedOperationException("${Content::class.java.name} must implement Parcelable or Serializable or must be an Enum.")
        }
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): ContentDetailFragmentArgs {
            // The class loader is set before reading so the stored Content can be rebuilt with
            // this app's classes.
            bundle.classLoader = ContentDetailFragmentArgs::class.java.classLoader
            val __content : Content?
            if (bundle.containsKey("content")) {
                if (Parcelable::class.java.isAssignableFrom(Content::class.java) || Serializable::class.java.isAssignableFrom(Content::class.java)) {
                    __content = bundle.get("content") as Content?
                } else {
                    throw UnsupportedOperationException("${Content::class.java.name} must implement Parcelable or Serializable or must be an Enum.")
                }
                // A key that is present but holds null is rejected, because the content property
                // is non-null.
                if (__content == null) {
                    throw IllegalArgumentException("Argument \"content\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"content\" is missing and does not have an android:defaultValue")
            }
            return ContentDetailFragmentArgs(__content)
        }
    }
}
