/*
 * Holds four optional content lists, and each one defaults to null rather than empty.
 */
package selsano.view.data.model.internal.common

data class AllContentsData(
    val series: List<Content>? = null,
    val archiveSeries: List<Content>? = null,
    val programs: List<Content>? = null,
    val archivePrograms: List<Content>? = null
)
