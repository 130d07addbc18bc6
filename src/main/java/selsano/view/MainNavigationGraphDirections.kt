/*
 * Builds argument-free NavDirections for the global actions toSearchFragment and toLiveFragment.
 * The private constructor leaves the companion functions as the only entry.
 */
package selsano.view

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

class MainNavigationGraphDirections private constructor() {
  companion object {
    public fun toSearchFragment(): NavDirections = ActionOnlyNavDirections(R.id.toSearchFragment)

    public fun toLiveFragment(): NavDirections = ActionOnlyNavDirections(R.id.toLiveFragment)
  }
}
