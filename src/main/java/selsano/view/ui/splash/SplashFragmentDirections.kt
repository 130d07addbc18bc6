/*
 * Offers NavDirections factories for leaving the splash screen: a plain action to home and two
 * global routes delegated to MainNavigationGraphDirections.
 */
package selsano.view.ui.splash

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import selsano.view.MainNavigationGraphDirections
import selsano.view.R

/**
 * The private constructor leaves only the companion functions usable.
 */
class SplashFragmentDirections private constructor() {
  companion object {
    fun actionSplashFragmentToHomeFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_splashFragment_to_homeFragment)

    fun toLiveFragment(): NavDirections =
        MainNavigationGraphDirections.toLiveFragment()

    fun toSearchFragment(): NavDirections =
        MainNavigationGraphDirections.toSearchFragment()
  }
}
