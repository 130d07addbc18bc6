/*
 * Wraps a data object that holds the single boolean isOk result.
 */
package selsano.view.data.model.response.contest

data class ChoiceResponse(
    val data: Data
)
