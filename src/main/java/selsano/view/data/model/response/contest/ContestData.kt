/*
 * Holds the list of questions that ContestResponse.data carries.
 */
package selsano.view.data.model.response.contest

data class ContestData(
    val questions: List<ContestQuestion>
)
