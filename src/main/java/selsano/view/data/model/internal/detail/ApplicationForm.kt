/*
 * Builds display data for an application form from a series-detail query result.
 */
package selsano.view.data.model.internal.detail

import unnamed.SeriesDetailQuery

data class ApplicationForm(
    val title: String?,
    val imageUrl: String?,
    val url: String,
) {
    companion object {
        fun create(item: SeriesDetailQuery.Form): ApplicationForm {
            // Only the first file supplies the image; url prefixes a fixed site origin to the
            // form's path.
            return ApplicationForm(
                title = item.Title(),
                imageUrl = item.Files()?.getOrNull(0)?.Url(),
                url = "https://www.broadcaster.example" + item.Url(),
            )
        }
    }
}
