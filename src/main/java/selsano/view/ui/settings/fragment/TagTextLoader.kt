/*
 * Wraps the repository's tag-text fetch as a function that takes an error callback first and then
 * a success callback.
 */
package selsano.view.ui.settings.fragment

import selsano.view.data.repository.SelsaNoRepository

internal class TagTextLoader(
    private val repository: SelsaNoRepository
) : (((String) -> Unit), ((String) -> Unit)) -> Unit {

    override fun invoke(
        onError: (String) -> Unit,
        onSuccess: (String) -> Unit
    ) {
        // A null error message reaches onError as an empty string, and onSuccess is passed
        // through.
        repository.getTagText({ onError(it.orEmpty()) }, onSuccess)
    }
}
