/*
 * Wraps the repository's audience-representative text fetch as a function that takes an error
 * callback first and then a success callback.
 */
package selsano.view.ui.settings.fragment

import selsano.view.data.repository.SelsaNoRepository

internal class AudienceRepresentativeTextLoader(
    private val repository: SelsaNoRepository
) : (((String) -> Unit), ((String) -> Unit)) -> Unit {

    override fun invoke(
        onError: (String) -> Unit,
        onSuccess: (String) -> Unit
    ) {
        // A null error message reaches onError as an empty string, and onSuccess is handed over
        // directly.
        repository.getAudienceRepresentativeText({ onError(it.orEmpty()) }, onSuccess)
    }
}
