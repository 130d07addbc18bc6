/*
 * Payload of ChoiceResponse, holding only the boolean isOk flag.
 */
package selsano.view.data.model.response.contest

data class Data(
    val isOk: Boolean
)
