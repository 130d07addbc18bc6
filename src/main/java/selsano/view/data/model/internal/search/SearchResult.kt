/*
 * Turns one search response item into an immutable SearchResult. The create factory returns null
 * for items lacking an id or a content type. It picks an image file by content type and passes the
 * first HLS playlist among the media files through Def.getMediaUrl. Every other field is copied
 * across unchanged.
 */
package selsano.view.data.model.internal.search

import selsano.view.data.model.response.search.SearchContentType
import selsano.view.data.model.response.search.SearchItemResponse
import selsano.view.data.remote.Def

data class SearchResult(
    val id: String,
    val url: String?,
    val containerUrl: String?,
    val title: String?,
    val imageUrl: String?,
    val day: String?,
    val time: String?,
    val label: String?,
    val selfPath: String?,
    val serieTitle: String?,
    val viewCount: Int?,
    val duration: Int?,
    val contentType: SearchContentType,
    val videoUrl: String?,
) {
    companion object {
        fun create(searchItemResponse: SearchItemResponse): SearchResult? {
            // These null checks give no partial result, and they let the compiler smart-cast id
            // and contentType to non-null types for the constructor below.
            if (searchItemResponse.id == null) return null
            if (searchItemResponse.contentType == null) return null

            // Containers and movies use the third file as their image, other items the first
            val imageUrl =
                if (searchItemResponse.contentType == SearchContentType.SerieContainer || searchItemResponse.contentType == SearchContentType.TVShowContainer
                    || searchItemResponse.contentType == SearchContentType.MovieContainer
                    || searchItemResponse.contentType == SearchContentType.Movie
                ) {
                    // getOrNull keeps a short files list from throwing: with only two files, index
                    // 2 yields null, and that null id goes to Def.getImageUrl.
                    Def.getImageUrl(
                        searchItemResponse.files?.getOrNull(2)?.id
                    )
                } else {
                    Def.getImageUrl(
                        searchItemResponse.files?.getOrNull(0)?.id
                    )
                }

            var videoUrl: String? = null
            for (mediaFile in searchItemResponse.mediaFiles.orEmpty()) {
                // Null entries and non-.m3u8 urls are skipped, and only the first match is kept.
                // If nothing matches, videoUrl stays null.
                if (mediaFile?.url != null && mediaFile.url.endsWith(".m3u8")) {
                    videoUrl = Def.getMediaUrl(mediaFile.url)
                    break
                }
            }
            return SearchResult(
                id = searchItemResponse.id,
                url = searchItemResponse.contentUrl,
                containerUrl = searchItemResponse.containerUrl,
                title = searchItemResponse.title,
                imageUrl = imageUrl,
                day = searchItemResponse.day,
                time = searchItemResponse.time,
                label = searchItemResponse.label,
                selfPath = searchItemResponse.selfPath,
                serieTitle = searchItemResponse.serieTitle,
                viewCount = searchItemResponse.viewCount,
                duration = searchItemResponse.duration,
                contentType = searchItemResponse.contentType,
                videoUrl = videoUrl
            )
        }
    }
}
