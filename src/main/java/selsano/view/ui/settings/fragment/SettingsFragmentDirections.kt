/*
 * Gives the settings screen the main graph's directions to the live and search fragments. The
 * private constructor leaves only the companion functions usable.
 */
package selsano.view.ui.settings.fragment

import androidx.navigation.NavDirections

import selsano.view.MainNavigationGraphDirections

class SettingsFragmentDirections private constructor() {
    companion object {
        fun toLiveFragment() = MainNavigationGraphDirections.toLiveFragment()

        fun toSearchFragment() = MainNavigationGraphDirections.toSearchFragment()
    }
}
