/*
 * Splash-screen view model that, on creation, clears visited contents, asks the REST service
 * whether this build's version code needs a forced update, and preloads the logged-in user's
 * followed contents and saved videos plus, when ads are enabled, ad data. Results reach the screen
 * only through LiveData: a ForceUpdate, error strings, and a navigation event. The update check
 * runs apart from the coroutine, so navigation does not wait for it.
 */
package selsano.view.ui.splash

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import selsano.view.BuildConfig
import selsano.view.data.model.internal.common.ScreenAds
import selsano.view.data.model.response.ForceUpdate
import selsano.view.data.remote.rest.DuhnetRestApiManager
import selsano.view.data.repository.SplashRepository
import selsano.view.data.repository.UserRepository
import selsano.view.util.AdUtils
import selsano.view.util.SingleLiveEvent
import selsano.view.util.suspendCoroutineAsync

import kotlin.coroutines.resume

import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class SplashViewModel(application: Application) : AndroidViewModel(application) {

    private val splashRepository = SplashRepository.newInstance()
    private val userRepository = UserRepository.newInstance(application)
    private val mutableNeedForceUpdate = MutableLiveData<ForceUpdate>()
    val needForceUpdate: LiveData<ForceUpdate> = mutableNeedForceUpdate
    val errorMessage = SingleLiveEvent<String>()
    val navigateToMainEvent = SingleLiveEvent<Boolean>()

    init {
        userRepository.removeVisitedContents()

        // The version code is sent as a string, and the safe callback hands failures to the first
        // lambda as error text.
        DuhnetRestApiManager.getRestApiService().getNeedForceUpdate(BuildConfig.VERSION_CODE.toString())
                .enqueue(splashRepository.getSafeApiCallback({ errorMessage.postValue(it) }) {
                    if (it.isSuccessful) {
                        it.body()?.let {
                            // A ForceUpdate is posted only when an update is available, so
                            // observers see nothing otherwise.
                            if (it.updateAvailable) {
                                mutableNeedForceUpdate.postValue(it)
                            }
                        }
                    } else {
                        // A response that is not successful reports its HTTP status message as the
                        // error.
                        errorMessage.postValue(it.message())
                    }
                })

        // Running in viewModelScope ties these loads to the view model's lifetime.
        viewModelScope.launch {
            val user = userRepository.getLoggedInUser()
            // Load contents
            val loadContentsDeferred = if (user == null) null else suspendCoroutineAsync<Boolean> { cont ->
                userRepository.getFollowedContentsFromApi(user.email,
                        onError = {
                            errorMessage.postValue(it)
                            cancel()
                        }) {
                    // Only completion matters here; the Boolean result is never read.
                    cont.resume(true)
                }
            }
            // Load saved videos
            val loadSavedVideosDeferred = if (user == null) null else suspendCoroutineAsync<Boolean> { cont ->
                userRepository.getSavedVideosFromApi(user.email, onError = {
                    errorMessage.postValue(it)
                    cancel()
                }) {
                    cont.resume(true)
                }
            }
            // Load ads
            val loadAdsDeferred = if (!BuildConfig.SHOW_ADS) null else suspendCoroutineAsync<Boolean> { cont ->
                // getAppAdData fills AdUtils itself and reports when it is done.
                splashRepository.getAppAdData { cont.resume(true) }
            }

            // Wait for all
            loadContentsDeferred?.await()
            // Deferreds that are null, from no logged-in user or ads turned off, are skipped by
            // the safe call.
            loadSavedVideosDeferred?.await()
            loadAdsDeferred?.await()

            // With no logged-in user and ads off, this is posted without waiting on any load.
            navigateToMainEvent.postValue(true)
        }
    }
}
