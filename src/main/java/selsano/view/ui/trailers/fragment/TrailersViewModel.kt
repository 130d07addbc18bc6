/*
 * Passes each watched trailer id on to SharedPreferencesManager.
 */
package selsano.view.ui.trailers.fragment

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import selsano.view.data.local.SharedPreferencesManager

/**
 * Remembers which trailers were watched, so the story circles can show the watched counts.
 */
class TrailersViewModel(private val app: Application) : AndroidViewModel(app) {

    fun putWatchedTrailerId(trailerId: String) {
        // A new manager is made on every call from the Application, so no Activity is held.
        SharedPreferencesManager.newInstance(app).putWatchedTrailerId(trailerId)
    }
}
