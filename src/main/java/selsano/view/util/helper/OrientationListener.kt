/*
 * Watches device tilt while the fragment is resumed and reports turns into portrait or landscape
 * to optional callbacks. start adds a lifecycle observer that enables the sensor listener on
 * resume and disables it on pause, so readings only arrive between those events.
 * onOrientationChanged matches each reading in degrees against angle bands, and currentRotation
 * remembers the last band so a callback runs once per change rather than on every reading.
 */
package selsano.view.util.helper

import android.view.OrientationEventListener
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver

class OrientationListener(
    private val fragment: Fragment,
    private val onPortraitOrientationCallback: (() -> Unit)? = null,
    private val onLandscapeOrientationCallback: (() -> Unit)? = null
) : OrientationEventListener(fragment.requireContext()) {

    /**
     * Last band entered, one of the four constants below; 0 matches none of them, so the first
     * reading inside any band counts as a change.
     */
    private var currentRotation = 0

    private val ORIENTATION_PORTRAIT = 1
    private val ORIENTATION_LANDSCAPE = 2
    private val ORIENTATION_REVERSE_PORTRAIT = 3
    private val ORIENTATION_REVERSE_LANDSCAPE = 4

    fun start() {
        fragment.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) {
                enable()
            }
            if (event == Lifecycle.Event.ON_PAUSE) {
                disable()
            }
        })
    }

    override fun onOrientationChanged(orientation: Int) {
        // Lying flat gives no orientation; the state stays as it was.
        if (orientation == ORIENTATION_UNKNOWN) return
        //Portrait Mode
        if (orientation !in 35..325 && currentRotation != ORIENTATION_PORTRAIT) {
            currentRotation = ORIENTATION_PORTRAIT
            onPortraitOrientationCallback?.invoke()
            return
        }
        //Ters Portrait Mode
        if (orientation in 146..214 && currentRotation != ORIENTATION_REVERSE_PORTRAIT) {
            currentRotation = ORIENTATION_REVERSE_PORTRAIT
            return
        }
        //Ters Landscape Mode
        if (orientation in 56..124 && currentRotation != ORIENTATION_REVERSE_LANDSCAPE) {
            currentRotation = ORIENTATION_REVERSE_LANDSCAPE
            return
        }
        //Landscape Mode
        if (orientation in 236..304 && currentRotation != ORIENTATION_LANDSCAPE) {
            currentRotation = ORIENTATION_LANDSCAPE
            onLandscapeOrientationCallback?.invoke()
        }
    }

}
