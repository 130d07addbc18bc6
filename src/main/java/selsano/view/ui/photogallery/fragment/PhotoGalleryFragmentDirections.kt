/*
 * Gives the photo gallery screen the global search and live navigation actions by delegating to
 * the main graph's directions.
 */
package selsano.view.ui.photogallery.fragment

import androidx.navigation.NavDirections

import selsano.view.MainNavigationGraphDirections

class PhotoGalleryFragmentDirections private constructor() {
    companion object {
        fun toSearchFragment(): NavDirections = MainNavigationGraphDirections.toSearchFragment()

        fun toLiveFragment(): NavDirections = MainNavigationGraphDirections.toLiveFragment()
    }
}
