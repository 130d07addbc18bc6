/*
 * Turns login requests into UserRepository calls and reports each outcome on two channels. Success
 * posts true to a LiveData created for that call, and failure posts the repository's message to
 * the shared errorMessage event.
 */
package selsano.view.ui.onboarding.login.fragment

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.useinsider.insider.Insider
import com.useinsider.insider.InsiderIdentifiers
import selsano.view.data.model.request.user.FaceLoginRequest
import selsano.view.data.model.request.user.LoginRequest
import selsano.view.data.repository.UserRepository
import selsano.view.util.SingleLiveEvent

class LoginViewModel(application: Application) : AndroidViewModel(application) {

    private val userRepository = UserRepository.newInstance(application)
    /**
     * A single event stream shared by both login calls; the fragment observes it once for all
     * failures.
     */
    val errorMessage: SingleLiveEvent<String> = SingleLiveEvent()

    /**
     * The returned LiveData emits true only on success; on failure it never emits, and the message
     * goes to errorMessage instead. postValue lets the repository callbacks post from any thread.
     */
    fun login(emailAddress: String, password: String) : LiveData<Boolean> {
        val data = MutableLiveData<Boolean>()
        userRepository.login(LoginRequest(emailAddress, password), {
            errorMessage.postValue(it)
        }, {
            data.postValue(true)

            // Identifies the signed-in user to the Insider SDK by email, user id and a fullName
            // custom identifier before logging them in there.
            val userIdentifiers = InsiderIdentifiers()
            userIdentifiers.addEmail(it.email)
                .addUserID(it.id)
                .addCustomIdentifier("fullName",it.fullName)
            Insider.Instance.currentUser.login(userIdentifiers)
        })
        return data
    }

    fun facebookLogin(fb_id: String, emailAddress: String, first_name: String, last_name: String) : LiveData<Boolean> {
        val data = MutableLiveData<Boolean>()
        userRepository.facebookLogin(FaceLoginRequest(fb_id, emailAddress,first_name,last_name), {
            errorMessage.postValue(it)
        }, {
            // The Facebook path only posts success; unlike login it does not identify the user to
            // Insider.
            data.postValue(true)
        })
        return data
    }

    /**
     * Delegates to the repository; the fragment treats a non-null result as an existing session
     * and skips this screen.
     */
    fun getLoggedInUser() = userRepository.getLoggedInUser()
}
