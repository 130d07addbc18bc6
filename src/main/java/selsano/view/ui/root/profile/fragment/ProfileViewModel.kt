/*
 * Loads a logged-in user's profile and lets the user follow or unfollow content, passing results
 * to the UI through LiveData. getProfileData either fetches followed contents, saved videos and
 * notifications through the repository's API calls inside viewModelScope, or rebuilds the profile
 * from locally stored lists. Both paths post one ProfileData to profileData. API errors go to
 * errorMessage, and a missing user is reported through noUser.
 */
package selsano.view.ui.root.profile.fragment

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import selsano.view.data.model.internal.common.Content
import selsano.view.data.model.internal.common.Video
import selsano.view.data.model.internal.profile.Notification
import selsano.view.data.model.internal.profile.ProfileData
import selsano.view.data.model.internal.user.User
import selsano.view.data.model.request.user.UserWithContentIdRequest
import selsano.view.data.repository.UserRepository
import selsano.view.util.SingleLiveEvent
import selsano.view.util.suspendCoroutineAsync
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

class ProfileViewModel(application: Application) : AndroidViewModel(application) {

    private val userRepository: UserRepository = UserRepository.newInstance(application)
    /**
     * Only this class writes profile data; observers get the read-only profileData view of it.
     */
    private val _profileData = MutableLiveData<ProfileData>()
    val profileData: LiveData<ProfileData> = _profileData
    val noUser = SingleLiveEvent<Boolean>()
    val errorMessage = SingleLiveEvent<String>()

    /**
     * updateFromApi chooses between network and local data. Both need a logged-in user; without
     * one, noUser gets true and nothing is loaded.
     */
    fun getProfileData(updateFromApi: Boolean) {
        val user = userRepository.getLoggedInUser()

        if(null == user) {
            noUser.postValue(true)
        } else {
            if(updateFromApi) {
                viewModelScope.launch {
                    // Any failed request reports its error and cancels the whole load
                    val followedContentsJob = suspendCoroutineAsync { continuation: Continuation<List<Content>> ->
                        userRepository.getFollowedContentsFromApi(user.email, {
                            errorMessage.postValue(it)
                            cancel()
                        }, {
                            continuation.resume(it)
                        })
                    }

                    val savedVideosJob = suspendCoroutineAsync { continuation: Continuation<List<Video>> ->
                        userRepository.getSavedVideosFromApi(user.email, {
                            errorMessage.postValue(it)
                            cancel()
                        }, {
                            continuation.resume(it)
                        })
                    }

                    val notificationsJob = suspendCoroutineAsync { continuation: Continuation<List<Notification>> ->
                        userRepository.getNotifications(user.email ?: "", {
                            errorMessage.postValue(it)
                            cancel()
                        }, {
                            continuation.resume(it)
                        })
                    }

                    // All three requests are set up before the first await, so the profile is
                    // posted only after each of them has resumed with its list.
                    _profileData.postValue(ProfileData(
                        followedContents = followedContentsJob.await(),
                        savedVideos = savedVideosJob.await(),
                        notifications = notificationsJob.await()
                    ))
                }
            } else {
                // Reads locally stored data. Notifications are loaded only from the API, so the
                // last ones shown are kept and the tabs stay as they were.
                _profileData.postValue(ProfileData(
                    followedContents = userRepository.getFollowedContents(),
                    savedVideos = userRepository.getSavedVideos(),
                    notifications = _profileData.value?.notifications
                ))
            }
        }
    }

    /**
     * toFollow is true when isFollowed is false or null, so the call unfollows only content
     * already marked as followed. content.id must not be null, or the !! throws before any request
     * is made.
     */
    fun followContent(userEmail: String, content: Content) : LiveData<Boolean> {
        // A new LiveData is made for each call, so an observer sees only the outcome of this one
        // request: the success value, or false on error.
        val followedContentChanged = MutableLiveData<Boolean>()
        // These callbacks use setValue, which LiveData allows only on the main thread, whereas
        // getProfileData uses postValue.
        userRepository.follow(
            userWithContentIdRequest = UserWithContentIdRequest(userEmail, content.id!!),
            contentTitle = content.title,
            contentUrl = content.url,
            contentImages = content.images,
            toFollow = content.isFollowed != true,
            onError = {
                followedContentChanged.value = false
                errorMessage.value = it
                           },
            onSuccess = {
                followedContentChanged.value = it
            })

        return followedContentChanged
    }

    /**
     * Returns null when no user is logged in, the same check getProfileData relies on.
     */
    fun getLoggedInUser(): User? = userRepository.getLoggedInUser()
}
