/*
 * Groups one day's schedule entries under its display name and date text.
 */
package selsano.view.data.model.internal.tv_guide

data class EpgByDay(
    val dayName: String,
    val dateText: String,
    val epgContents: List<EpgContent>
)
