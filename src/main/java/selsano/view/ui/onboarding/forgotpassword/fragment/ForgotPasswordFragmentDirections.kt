/*
 * Lists the forgot-password screen's navigation actions. Search and live come from the main graph.
 * Login is an action with no arguments.
 */
package selsano.view.ui.onboarding.forgotpassword.fragment

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import selsano.view.MainNavigationGraphDirections
import selsano.view.R

class ForgotPasswordFragmentDirections private constructor() {
  companion object {
    public fun toSearchFragment(): NavDirections =
        MainNavigationGraphDirections.toSearchFragment()

    public fun toLiveFragment(): NavDirections = MainNavigationGraphDirections.toLiveFragment()

    public fun toLoginFragment(): NavDirections = ActionOnlyNavDirections(R.id.toLoginFragment)
  }
}
