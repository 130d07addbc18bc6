/*
 * Wraps the repository's ad-text fetch as a function that takes an error callback first and then a
 * success callback.
 */
package selsano.view.ui.settings.fragment

import selsano.view.data.repository.SelsaNoRepository

internal class AdTextLoader(
    private val repository: SelsaNoRepository
) : (((String) -> Unit), ((String) -> Unit)) -> Unit {

    override fun invoke(
        onError: (String) -> Unit,
        onSuccess: (String) -> Unit
    ) {
        // The success callback is passed through unchanged. A null error message reaches onError
        // as an empty string.
        repository.getAdText({ onError(it.orEmpty()) }, onSuccess)
    }
}
