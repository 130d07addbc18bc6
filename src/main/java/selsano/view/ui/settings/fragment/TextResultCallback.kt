/*
 * Posts each received text to the LiveData. postValue works from any thread, and when posts come
 * quickly only the last one is delivered.
 */
package selsano.view.ui.settings.fragment

import androidx.lifecycle.MutableLiveData

internal class TextResultCallback(
    private val result: MutableLiveData<String>
) : (String) -> Unit {

    override fun invoke(text: String) {
        result.postValue(text)
    }
}
