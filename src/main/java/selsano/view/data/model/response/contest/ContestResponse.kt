/*
 * Top-level reply whose data field carries the contest questions.
 */
package selsano.view.data.model.response.contest

data class ContestResponse(
    val data: ContestData
)
