/*
 * Exposes the app-wide actions to the live and search screens by delegating to
 * MainNavigationGraphDirections.
 */
package selsano.view.ui.actor.fragment

import androidx.navigation.NavDirections
import selsano.view.MainNavigationGraphDirections

class ActorFragmentDirections private constructor() {
    companion object {
        fun toLiveFragment(): NavDirections = MainNavigationGraphDirections.toLiveFragment()

        fun toSearchFragment(): NavDirections = MainNavigationGraphDirections.toSearchFragment()
    }
}
