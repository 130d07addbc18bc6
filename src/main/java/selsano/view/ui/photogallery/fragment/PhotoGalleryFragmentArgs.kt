/*
 * Turns the photo gallery screen's two navigation arguments into a Bundle and back. Both keys must
 * be present in fromBundle, even though either value may be null, and a missing key throws
 * IllegalArgumentException. Whether PhotoGallery can be stored is checked by reflection at
 * runtime. toBundle always writes both keys, so its output passes fromBundle.
 */
package selsano.view.ui.photogallery.fragment

import android.os.Bundle
import android.os.Parcelable

import androidx.navigation.NavArgs

import java.io.Serializable

import selsano.view.data.model.internal.photogallery.PhotoGallery

data class PhotoGalleryFragmentArgs(
    val photoGallery: PhotoGallery?,
    val photoGalleryUrl: String?
) : NavArgs {
    @Suppress("CanBeVal", "UNCHECKED_CAST")
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): PhotoGalleryFragmentArgs {
            // Sets the bundle's class loader to the app's own loader so that a Parcelable or
            // Serializable PhotoGallery can be rebuilt when read.
            bundle.classLoader = PhotoGalleryFragmentArgs::class.java.classLoader
            val __photoGallery : PhotoGallery?
            if (bundle.containsKey("photoGallery")) {
                if (Parcelable::class.java.isAssignableFrom(PhotoGallery::class.java) || 
                    Serializable::class.java.isAssignableFrom(PhotoGallery::class.java)) {
                    // The untyped get works for either storage form, and a stored null gives a
                    // null argument.
                    __photoGallery = bundle.get("photoGallery") as PhotoGallery?
                } else {
                    throw UnsupportedOperationException(PhotoGallery::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"photoGallery\" is missing and does not have an android:defaultValue")
            }
            val __photoGalleryUrl : String?
            if (bundle.containsKey("photoGalleryUrl")) {
                // A key stored with a null value is accepted and gives a null URL.
                __photoGalleryUrl = bundle.getString("photoGalleryUrl")
            } else {
                throw IllegalArgumentException("Required argument \"photoGalleryUrl\" is missing and does not have an android:defaultValue")
            }
            return PhotoGalleryFragmentArgs(__photoGallery, __photoGalleryUrl)
        }
    }
    fun toBundle(): Bundle {
        val __result = Bundle()
        // Parcelable is checked before Serializable, so a type that implements both is written as
        // a Parcelable.
        if (Parcelable::class.java.isAssignableFrom(PhotoGallery::class.java)) {
            __result.putParcelable("photoGallery", this.photoGallery as Parcelable?)
        } else if (Serializable::class.java.isAssignableFrom(PhotoGallery::class.java)) {
            __result.putSerializable("photoGallery", this.photoGallery as Serializable?)
        } else {
            throw UnsupportedOperationException(PhotoGallery::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
        }
        // Putting a null string still stores the key, which keeps the containsKey check in
        // fromBundle passing.
        __result.putString("photoGalleryUrl", this.photoGalleryUrl)
        return __result
    }
}
