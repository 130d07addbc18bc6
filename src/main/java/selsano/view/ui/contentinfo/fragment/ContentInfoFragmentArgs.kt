/*
 * Carries the single required ContentInfo navigation argument to and from a Bundle under the key
 * "contentInfo". toBundle stores it as Parcelable or Serializable, depending on what the type
 * implements at runtime. fromBundle reads it back and rejects a missing or null value.
 */
package selsano.view.ui.contentinfo.fragment

import android.os.Bundle
import android.os.Parcelable

import androidx.navigation.NavArgs

import java.io.Serializable

import selsano.view.data.model.internal.detail.ContentInfo

data class ContentInfoFragmentArgs(
  val contentInfo: ContentInfo
) : NavArgs {
  fun toBundle(): Bundle {
    val result = Bundle()
    // Parcelable is tried first, so a type implementing both is stored as Parcelable.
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

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): ContentInfoFragmentArgs {
      // Setting the class loader lets the Bundle unmarshal ContentInfo with the app's own classes.
      bundle.classLoader = ContentInfoFragmentArgs::class.java.classLoader
      val __contentInfo : ContentInfo?
      if (bundle.containsKey("contentInfo")) {
        if (Parcelable::class.java.isAssignableFrom(ContentInfo::class.java) ||
            Serializable::class.java.isAssignableFrom(ContentInfo::class.java)) {
          __contentInfo = bundle.get("contentInfo") as ContentInfo?
        } else {
          throw UnsupportedOperationException(ContentInfo::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        // A key that is present but holds null is rejected, just as a missing key is.
        if (__contentInfo == null) {
          throw IllegalArgumentException("Argument \"contentInfo\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"contentInfo\" is missing and does not have an android:defaultValue")
      }
      return ContentInfoFragmentArgs(__contentInfo)
    }
  }
}
