/*
 * Removes one remaining-video entry, identified by content id, duration and part number, for the
 * logged-in user through UserRepository. A success string is posted to result, and an error
 * message to errorMessage.
 */
package selsano.view.ui.continue_watching

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import selsano.view.data.model.request.user.UserRemainingRemoveRequest
import selsano.view.data.repository.UserRepository
import selsano.view.util.SingleLiveEvent

class AllContinueWatchingViewModel(application: Application) : AndroidViewModel(application) {
    private val userRepository: UserRepository = UserRepository.newInstance(application)

    val result = MutableLiveData<String>()
    val errorMessage = SingleLiveEvent<String>()

    fun deleteUserRemainingVideo(contentId: String, duration: Int, partNumber: Int) {
        // The request is built only when a user is logged in, and a missing email becomes an empty
        // user name.
        val userRemainingRemoveRequest: UserRemainingRemoveRequest? = userRepository.getLoggedInUser()?.let{
            UserRemainingRemoveRequest(
                userName = it.email.orEmpty(),
                contentId = contentId,
                duration = duration,
                partNumber = partNumber
            )
        }

        // With no logged-in user the elvis returns from the method early, so the repository is
        // never called and neither LiveData is updated.
        userRepository.removeUserRemainingVideo(
            userRemainingRemoveRequest = userRemainingRemoveRequest ?: return,
            onError = ({ errorMessage.postValue(it) }),
            onSuccess = ({ result.postValue(it) })
        )
    }
}
