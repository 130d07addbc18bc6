/*
 * Pairs a list-dialog option label with the callback run on selection.
 */
package selsano.view.data.model.internal.common

data class ListDialogOptionModel(
    val optionLabel: String,
    val selectedCallback: () -> Unit
)
