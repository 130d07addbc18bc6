/*
 * Gives the identifier and display title for one choice of a ContestQuestion.
 */
package selsano.view.data.model.response.contest

data class ContestQuestionChoices(
    val id: String,
    val title: String
)
