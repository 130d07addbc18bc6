/*
 * Carries a trailer list and a selected index into the trailers screen through a Bundle. toBundle
 * writes both values under fixed keys, and fromBundle reads them back under the same keys.
 * fromBundle throws IllegalArgumentException if either key is missing or the trailer array is
 * null.
 */
package selsano.view.ui.trailers.fragment

import android.os.Bundle
import androidx.navigation.NavArgs
import selsano.view.data.model.internal.home.TrailerContainer

data class TrailersFragmentArgs(
  val trailers: Array<TrailerContainer>,
  val selectedTrailerContainerIndex: Int
) : NavArgs {
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putParcelableArray("trailers", this.trailers)
    result.putInt("selectedTrailerContainerIndex", this.selectedTrailerContainerIndex)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): TrailersFragmentArgs {
      // The class loader is set before any read so the stored parcelables can be rebuilt as
      // TrailerContainer objects.
      bundle.classLoader = TrailersFragmentArgs::class.java.classLoader
      val __trailers : Array<TrailerContainer>?
      if (bundle.containsKey("trailers")) {
        val __array = bundle.getParcelableArray("trailers")
        if (__array != null ) {
          // getParcelableArray returns a Parcelable array, so each element is cast into a typed
          // array; an element of another type throws ClassCastException.
          __trailers = Array(__array.size) { __array[it] as TrailerContainer}
        } else {
          __trailers = null
        }
      } else {
        throw IllegalArgumentException("Required argument \"trailers\" is missing and does not have an android:defaultValue")
      }
      if (__trailers == null) {
        throw IllegalArgumentException("Argument \"trailers\" is marked as non-null but was passed a null value.")
      }
      val __selectedTrailerContainerIndex : Int
      if (bundle.containsKey("selectedTrailerContainerIndex")) {
        __selectedTrailerContainerIndex = bundle.getInt("selectedTrailerContainerIndex")
      } else {
        throw IllegalArgumentException("Required argument \"selectedTrailerContainerIndex\" is missing and does not have an android:defaultValue")
      }
      return TrailersFragmentArgs(__trailers, __selectedTrailerContainerIndex)
    }
  }
}
