/*
 * Holds the profile screen's navigation argument, the tab index to open first. It writes that
 * argument to a Bundle and reads it back under the key "initialTabIndex".
 */
package selsano.view.ui.root.profile.fragment

import android.os.Bundle
import androidx.navigation.NavArgs

data class ProfileFragmentArgs(
    val initialTabIndex: Int = 0
) : NavArgs {
    @Suppress("CAST_NEVER_SUCCEEDS")
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putInt("initialTabIndex", this.initialTabIndex)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): ProfileFragmentArgs {
            bundle.setClassLoader(ProfileFragmentArgs::class.java.classLoader)
            val __initialTabIndex : Int
            // A missing key falls back to 0, matching the constructor default, so a screen opened
            // without arguments starts at tab index 0.
            if (bundle.containsKey("initialTabIndex")) {
                __initialTabIndex = bundle.getInt("initialTabIndex")
            } else {
                __initialTabIndex = 0
            }
            return ProfileFragmentArgs(__initialTabIndex)
        }
    }
}
