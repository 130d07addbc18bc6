package selsano.view.ui.settings.fragment

import androidx.lifecycle.MutableLiveData

/**
 * Turns a Boolean completion callback into a LiveData update, safe to call off the main thread.
 */
internal class EditProfileResultCallback(
    private val result: MutableLiveData<Boolean>
) : (Boolean) -> Unit {

    // The reported value is posted as it is.
    override fun invoke(isSuccessful: Boolean) {
        result.postValue(isSuccessful)
    }
}
