/*
 * Bridges the settings screen to UserRepository and SelsaNoRepository. User reads, logout and the
 * image path are passed straight through. editProfile and the four text getters each create a
 * fresh LiveData, start the request and return at once; the value arrives later.
 */
package selsano.view.ui.settings.fragment

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import selsano.view.data.model.internal.user.User
import selsano.view.data.model.request.user.EditProfileRequest
import selsano.view.data.repository.SelsaNoRepository
import selsano.view.data.repository.UserRepository
import selsano.view.util.SingleLiveEvent

/**
 * Settings: the stored user, profile edits, the local profile image, logging out and the four
 * info texts. Every failure goes to [getErrorMessage]; the returned LiveData only carry results.
 */
class SettingsViewModel(application: Application) : AndroidViewModel(application) {

    private val userRepository = UserRepository.newInstance(application)
    private val selsaNoRepository = SelsaNoRepository.newInstance()
    /**
     * One instance is shared by all requests, so a single observer of getErrorMessage sees
     * failures from every call. It accepts null, so a failure without a message posts null.
     */
    private val errorMessage = SingleLiveEvent<String?>()

    fun getErrorMessage(): LiveData<String?> = errorMessage

    fun getLoggedInUser(): User? = userRepository.getLoggedInUser()

    fun logOut() = userRepository.logOut()

    /** Local only: the stored user's image path is rewritten, nothing is sent. */
    fun saveProfileImage(profileImagePath: String) = userRepository.saveProfileImage(profileImagePath)

    /**
     * Each call creates its own LiveData, which only gets the result of that request; failures
     * never reach it.
     */
    fun editProfile(editProfileRequest: EditProfileRequest): LiveData<Boolean> {
        val result = MutableLiveData<Boolean>()
        userRepository.editProfile(editProfileRequest, { errorMessage.postValue(it) }, EditProfileResultCallback(result))
        return result
    }

    fun getAdText(): LiveData<String> = loadText(AdTextLoader(selsaNoRepository))

    fun getTagText(): LiveData<String> = loadText(TagTextLoader(selsaNoRepository))

    fun getAudienceRepresentativeText(): LiveData<String> =
        loadText(AudienceRepresentativeTextLoader(selsaNoRepository))

    fun getContactText(): LiveData<String> = loadText(ContactTextLoader(selsaNoRepository))

    /**
     * loader takes an error lambda and then a result lambda. Each of the four loader classes is a
     * function object of that shape, built with selsaNoRepository.
     */
    private fun loadText(loader: ((String) -> Unit, (String) -> Unit) -> Unit): LiveData<String> {
        val text = MutableLiveData<String>()
        // The error lambda never writes to text, so on failure only errorMessage receives a value.
        loader({ errorMessage.postValue(it) }, TextResultCallback(text))
        return text
    }
}
