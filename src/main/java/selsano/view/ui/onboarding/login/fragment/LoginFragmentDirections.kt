/*
 * Builds the navigation actions used from the login screen. Three are argument-free actions that
 * carry only an action id, and the live and search actions reuse the main graph's global
 * directions.
 */
package selsano.view.ui.onboarding.login.fragment

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import selsano.view.MainNavigationGraphDirections
import selsano.view.R

class LoginFragmentDirections private constructor() {
    companion object {
        fun toSignUpFragment(): NavDirections =
            ActionOnlyNavDirections(R.id.toSignUpFragment)
        fun toForgotPasswordFragment(): NavDirections =
            ActionOnlyNavDirections(R.id.toForgotPasswordFragment)
        fun toHomeFragment(): NavDirections =
            ActionOnlyNavDirections(R.id.toHomeFragment)
        fun toLiveFragment(): NavDirections = MainNavigationGraphDirections.toLiveFragment()
        fun toSearchFragment(): NavDirections = MainNavigationGraphDirections.toSearchFragment()
    }
}
