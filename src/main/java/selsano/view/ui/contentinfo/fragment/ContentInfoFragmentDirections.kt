/*
 * Exposes the navigation actions reachable from the content info screen; both delegate to the
 * graph-wide actions in MainNavigationGraphDirections.
 */
package selsano.view.ui.contentinfo.fragment

import androidx.navigation.NavDirections

import selsano.view.MainNavigationGraphDirections

class ContentInfoFragmentDirections private constructor() {
  companion object {

    fun toLiveFragment(): NavDirections = MainNavigationGraphDirections.toLiveFragment()

    fun toSearchFragment(): NavDirections = MainNavigationGraphDirections.toSearchFragment()
  }
}
